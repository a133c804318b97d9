/*
 * Runs a Runnable on its own thread, optionally behind an indeterminate ProgressDialog, then posts
 * a done or abort callback through a Handler. The setters return this for chaining and are meant
 * to be called before start(). When the work finishes, run() calls onDone unless the task was
 * cancelled first. abort(), which a cancelable dialog also calls, sets the cancelled flag and
 * posts onAbort if setOnAbort was called, or onDone otherwise. kill() sets the flag and closes the
 * dialog without posting anything.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

public class ThreadHandler extends Thread {
    private Runnable mDoInBackground;
    private Runnable mOnDone;
    private Runnable mOnAbort;
    private boolean mCanceled;
    /**
     * Records that setOnAbort was called, even with null, so abort() never falls back to onDone
     * after it.
     */
    private boolean mOnAbortSet;
    
    /* background thread */
    
    public ThreadHandler(final Runnable doInBackground) {
    	Log.i(getClass(), "ThreadHandler");
    	mDoInBackground = doInBackground;
    	mCanceled = false;
    	// The Handler binds to the constructing thread's Looper, so the posted callbacks run on
    	// that thread and not on the worker thread.
    	mHandler = new Handler();
    	mOnDone = null;
    	mOnAbort = null;
    	mOnAbortSet = false;
    }

    public ThreadHandler setOnDone(final Runnable onDone) {
    	mOnDone = onDone;
    	return this;
    }
    
    public ThreadHandler setOnAbort(final Runnable onAbort) {
    	mOnAbortSet = true;
    	mOnAbort = onAbort;
    	return this;
    }
    
    /* progress dialog */
    
	private Handler mHandler;
    private ProgressDialog mProgressDialog;
    
    public ThreadHandler showProgressDialog(final Context context,final String msg, final boolean canceleable) {
    	if (canceleable) {
    		// Cancelling this dialog (back key or outside touch) routes into abort().
    		mProgressDialog = ProgressDialog.show(context,"",msg,true,true,new DialogInterface.OnCancelListener() {
    			@Override public void onCancel(DialogInterface dialog) {
    	    		abort(); // call ThreadHandler to abort
    			} });
    	} else {
    		mProgressDialog = ProgressDialog.show(context,"",msg,true);
    	}
    	return this;
	}

    /* run thread */
    
    @Override
    public void run() {
    	Log.i(getClass(), "run");
    	mDoInBackground.run();
    	// A kill or abort made while the work ran sets mCanceled, so the done callback is not also
    	// posted.
    	if (!mCanceled) onDone();
    }
    
    /* handle progress */
    
    public void kill() {
    	Log.w(getClass(), "kill");
    	mCanceled = true;
    	dismissProgressDialog();
    }
    
    public void abort() {
    	Log.w(getClass(), "aborted");
    	mCanceled = true;
    	// After setOnAbort(null), nothing is posted here and onDone is skipped.
    	if (mOnAbortSet) onAbort();
    	else onDone();
    }
    
    public void onDone() {
    	Log.i(getClass(), "onDone");
    	dismissProgressDialog();
    	if (mOnDone!=null) mHandler.post(mOnDone);
    }

    private void onAbort() {
    	Log.i(getClass(), "onAbort");
    	dismissProgressDialog();
    	if (mOnAbort!=null) mHandler.post(mOnAbort);
    }
    
    private void dismissProgressDialog() {
		// Errors from dismissing are swallowed. Clearing the field makes later calls do nothing.
		try {
			if (mProgressDialog!=null) {
				if (mProgressDialog.isShowing()) mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (Throwable t) {
		}
    }
}
