/*
 * Keeps track of wake locks and keyguard locks in two fixed tables of five slots. A slot index
 * serves as the handle given back to callers, and -1 means no lock was taken. Each slot holds a
 * Lock with the time it was taken, which logLocks prints. All methods are synchronized, so the
 * slot tables and the pause counter are updated by one thread at a time. A separate counter makes
 * nested pause requests share one pause and one resume.
 */
package com.solvinex.android.gentlealarmtrial;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.bellator.pausemediator.Requester;

class WakeLock
{
	/** handle multiple wakelocks */
	class Lock
	{
		/**
		 * Either a KeyguardManager.KeyguardLock or a PowerManager.WakeLock, depending on which
		 * table holds it.
		 */
		Object mLock;
		String mTimeAquired;
		
		protected Lock( Object lock)
		{
			mLock	=	lock;
			mTimeAquired	=	Util.getLogTimeStr(System.currentTimeMillis());
		}		
	}
	
	/** lock handling for multiple wakelocks and keylocks */
	private static final int MAX_LOCKS	=	5;
	/**
	 * A null entry marks a free slot.
	 */
	private Lock				mWakeLocks[]	=	new Lock[ MAX_LOCKS];
	private Lock				mKeyLocks[]	=	new Lock[ MAX_LOCKS];
	/** pause mediator usage */
	private int					mCntPauseMediator	=	0;
	private Requester			mRequester;

	public WakeLock()
	{
		// init locks		
		for (int i	=	0; i < MAX_LOCKS; i++)
		{
			mWakeLocks[i]		=	null;
			mKeyLocks[i]		=	null;
		}
	}

	synchronized void logLocks()
	{
		for (int i	=	0; i < MAX_LOCKS; i++)
		{
			if ( mWakeLocks[i] != null)
				Log.v(getClass(), "[" + i + "] WAKE " +  mWakeLocks[i].mTimeAquired);
		}		
		
		for (int i	=	0; i < MAX_LOCKS; i++)
		{
			if ( mKeyLocks[i] != null)
				Log.v(getClass(), "[" + i + "] KEY " +  mKeyLocks[i].mTimeAquired);
		}		
	}

	/**
	 * Re-enables the keyguard held in slot id and frees the slot; ids out of range do nothing.
	 */
	synchronized int enableKeyguard( int id)
	{
		Log.d(getClass(), "enableKeyguard " + id);
		
		if ( (id >= 0) && (id < MAX_LOCKS))
		{
			// key locks are not used on kindle fire
			if ( VersionInfo.isKindleFire() == false)
			{
				logLocks();
				if ( mKeyLocks[id] != null)
				{
					try
					{
						((KeyguardManager.KeyguardLock)mKeyLocks[id].mLock).reenableKeyguard();	
					}
	   				catch (Exception ex)
	   				{
	    				Log.e(getClass(), "enableKeyguard ", ex);
	   				}
				}
				// The slot is freed even if re-enabling threw, so a failed release cannot block
				// it.
				mKeyLocks[id]	=	null;
			}
		}
		  				
		// Always returns -1 so that callers can store the result as their "no lock" handle.
		return -1;
	}

	synchronized int disableKeyguard( Context context)
	{
		Log.d(getClass(), "disableKeyguard");

		int id	=	0;
		if ( VersionInfo.isKindleFire() == false)
		{
    			// Takes the first free slot; if creating or disabling the keyguard lock throws, it
    			// returns -1 at once without trying any other slot.
    			for (id	=	0; id < MAX_LOCKS; id++)
    			{
    				if ( mKeyLocks[id] == null)
    				{
    					// disable 
    					try
    					{
      						KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
      						KeyguardManager.KeyguardLock keyguardLock = km.newKeyguardLock("GentleAlarmTrial");
       						// disable the system lock
      						keyguardLock.disableKeyguard();
       						mKeyLocks[id]	=	new Lock( keyguardLock);
       						logLocks();
      						return id;
    					}
    					catch (Exception ex)
    					{
    	    					Log.e(getClass(), "disableKeyguard ", ex);
    					}
       				return -1;
    				}
    			}
    			
    			// no free lock
    			Log.e(getClass(), "disableKeyguard no lock available", null);
    			logLocks();
    			return -1;
		}
		
		return -1;		
	}

	/**
	 * Takes the first free slot, creates a wake lock with the given PowerManager level plus
	 * ACQUIRE_CAUSES_WAKEUP so the screen turns on, and returns the slot index, or -1 when all
	 * five are taken.
	 */
	synchronized int acquireWakeLock( final Context context, final int wakeLockMode)
	{
		Log.d(getClass(), "acquireWakeLock");
    		int id	=	0;
    		for (id	=	0; id < MAX_LOCKS; id++)
    		{
    			if ( mWakeLocks[id] == null)
    			{
    				PowerManager pm	=	(PowerManager)context.getSystemService(Context.POWER_SERVICE);
    				PowerManager.WakeLock wakeLock	=	pm.newWakeLock(  wakeLockMode | PowerManager.ACQUIRE_CAUSES_WAKEUP, 
    						"GentleAlarmTrial");
    				// Without reference counting, a single release frees the lock however often it
    				// was acquired.
    				wakeLock.setReferenceCounted( false);
    				wakeLock.acquire();
    				mWakeLocks[id]	=	new Lock( wakeLock);
    				logLocks();
    				return id;
    			}
    		}
    		
    		Log.e(getClass(), null, new RuntimeException("acquireWakeLock no lock available"));
    		logLocks();
    	  	return -1;
	}

	synchronized int releaseWakeLock( int id)
	{
		Log.d(getClass(), "releaseWakeLock " + id);
		
		if ( (id >= 0) && (id < MAX_LOCKS))
		{
			logLocks();
			if ( mWakeLocks[id] != null)
			{
				try
				{
					((PowerManager.WakeLock)mWakeLocks[id].mLock).release();
				}
    				catch (Exception ex)
    				{
       				Log.e(getClass(), "releaseWakeLock", ex);
    				}
			}
			// Cleared even when release threw; like enableKeyguard it returns -1 for the caller to
			// store.
			mWakeLocks[id]	=	null;
		}
		  				
		return -1;
	}

	synchronized void pauseMediatorPause( final Context context)
	{
		Log.d(getClass(), "pauseMediatorPause " + mCntPauseMediator);
		
   		// Only the first of nested pause calls registers the Requester receiver, asks for a pause
   		// and sends the suspend intent to the external app; later calls only raise the count.
   		if ( mCntPauseMediator == 0)
   		{
   			// first time
   			Log.d(getClass(), "PauseMediator: request pause");
   			
			mRequester  =	  new Requester();
			context.registerReceiver( mRequester, Requester.getIntentFilter());
			Requester.requestPause( context);
			
			// widget locker
			Log.d(getClass(), "widget locker SUSPEND");
			Intent intent = new Intent("com.teslacoilsw.widgetlocker.SUSPEND");
			intent.setPackage("com.teslacoilsw.widgetlocker");
			context.startService(intent);
		}
		
   		mCntPauseMediator++;		
	}
	
	synchronized void pauseMediatorResume( final Context context)
	{
		Log.d(getClass(), "pauseMediatorResume " + mCntPauseMediator);
		
		// The count never goes below zero, and a resume with the count already at zero still sends
		// the resume requests again.
		if ( mCntPauseMediator > 0)
			mCntPauseMediator--;		
   		if ( mCntPauseMediator == 0)
   		{
   			Log.d(getClass(), "PauseMediator: resume");
   			
   			// resume widget locker
   			Log.d(getClass(), "widget locker RESUME");
			Intent intent = new Intent("com.teslacoilsw.widgetlocker.RESUME");
			intent.setPackage("com.teslacoilsw.widgetlocker");
			context.startService(intent);

   			Requester.resume( context);
   			// Unregistering fails if the receiver was never registered, so errors are only logged
   			// and the field is always cleared.
   			if ( mRequester != null)
   			{
   				try
   				{
   					context.unregisterReceiver(mRequester);		
   				}
   				catch (Throwable tr)
   				{
   					Log.e(getClass(), "enableKeyguard couldn't unregister requester", tr);
   				}
   				mRequester	=	null;
   			}
   		}		
	}	
}
