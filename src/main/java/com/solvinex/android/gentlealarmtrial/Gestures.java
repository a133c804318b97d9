/*
 * Turns touches on one view into the app's gesture callbacks. The constructor creates a
 * GestureDetector with this object as listener, adds a double-tap listener and attaches
 * mTouchListener through enable. onDown records the view size and the start point. mTouchListener
 * then handles at most one event per 100 ms: it turns vertical drags in the left 15% of the width
 * into steps from -20 to 20 and reports movement as a touch level, and it passes every event on to
 * the detector.
 */
package com.solvinex.android.gentlealarmtrial;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class Gestures extends GestureDetector.SimpleOnGestureListener {
	public interface OnGestureEvent {
		public void onVerticalMove( int move );
		public void onHorizontalFling( boolean leftToRight );
	}
	public interface OnTapEvent {
		public void onSingleTap();
		public void onDoubleTap();
		public void onLongPress();
		public void onTouch( int level );
		public boolean excludeLeftEdge();
	}
	private GestureDetector mGestureDetector;
	private OnGestureEvent mGestureEvent; // callback reference
	private OnTapEvent mTapEventCallback;          // callback reference
	/**
	 * The detector reports a confirmed single tap only after ruling out a double tap.
	 */
	private GestureDetector.OnDoubleTapListener mDoubleTapListener
		= new GestureDetector.OnDoubleTapListener() {
	    public boolean onSingleTapConfirmed(MotionEvent e) {
	    	Log.v( Gestures.class, "onSingleTapConfirmed");
	    	if( mTapEventCallback != null ) mTapEventCallback.onSingleTap();
			return true;
		}
		public boolean onDoubleTapEvent(MotionEvent e) {
			return true; // ignore Event; just return...
		}
		public boolean onDoubleTap(MotionEvent e) {
			// Long press is switched off so that holding the second tap does not also fire
			// onLongPress; the touch listener switches it back on at the start of the next event.
			mGestureDetector.setIsLongpressEnabled( false );  // prevent Long Tap 
			Log.v( Gestures.class, "onDoubleTap");
			if( mTapEventCallback != null ) mTapEventCallback.onDoubleTap();
			return true;
		}
	};

	private View.OnTouchListener mTouchListener = new View.OnTouchListener() {
	    public boolean onTouch(View v, MotionEvent event) {

		    mGestureDetector.setIsLongpressEnabled( true );
			
			boolean res;
			// mHeight is 0 until onDown has run, and this branch avoids dividing by it below.
			if( !mEnabled || mHeight == Integer.valueOf( 0 )){
				res = mGestureDetector.onTouchEvent(event);	
			} else {
			    long msTime = event.getEventTime();
			    // Events closer than 100 ms to the last handled one skip all tracking and leave
			    // the stored point unchanged.
			    if ( msTime - mTouchTime > 100 ){
					mTouchTime = msTime;
			    	Log.v( Gestures.class, "onTouch" );
					
					if( event.getAction() == MotionEvent.ACTION_MOVE ){
						Log.v( Gestures.class, "onTouch move" );
						// Motion Event from the LEFT Edge ?
						if( event.getX() / mWidth < 0.15 ){
							int y = (int) event.getY();
							// Integer math, positive when the finger moves up; for example mHeight
							// 1000 and a move from y 600 to 400 gives 200*50/1000 = 10.
							int shift = Math.round((mTouchY - y)*50 / mHeight );
							shift = Math.min( 20, Math.max( -20, shift ));
							Log.v( Gestures.class, "onTouch move " + mTouchY + " " + y );
							if( mGestureEvent != null ){
								mGestureEvent.onVerticalMove( shift);
							}
							// update starting point
							mTouchY = y;
						}
						// Distance from the last stored point summed over x and y; after a
						// left-edge move mTouchY already equals y, so only x counts. For example
						// 30 px across and 10 px down reports 20.
						int offset = Math.abs((int) event.getX() - mTouchX) + Math.abs((int) event.getY() - mTouchY);
						if (mTapEventCallback != null) mTapEventCallback.onTouch( offset / 2 );
					}
					// The stored point is updated on every handled event, not only on moves.
					mTouchX = (int) event.getX();
					mTouchY = (int) event.getY();
				}
			    
				res = mGestureDetector.onTouchEvent(event);	
			} 
			return res;
		}
	};

	private View mViewTouch;
	private int mTouchX;
	private int mTouchY;
	private long mTouchTime;
	private int mHeight;
	private int mWidth;
	private boolean mEnabled;

	Gestures( Context context, View viewTouch ){
		Log.v( getClass(), "constructor");

		mGestureDetector = new GestureDetector( context, this );
		mGestureDetector.setOnDoubleTapListener( mDoubleTapListener );
		mViewTouch = viewTouch;
		enable( true );
	}

	public void setOnGestureEventListener( OnGestureEvent callback ){
		mGestureEvent = callback;
	}
	public void setOnTapEventListener( OnTapEvent callback ){
		mTapEventCallback = callback;
	}
	@Override
	public boolean onDown(MotionEvent e) { 
		Log.v( getClass(), "onDown");
		boolean res;
		if( !mEnabled ){
			res = false;
		} else {
			// Size is read again on each touch-down, so layout changes are picked up before the
			// ratios below use it.
			mWidth = mViewTouch.getWidth();
			mHeight = mViewTouch.getHeight();
			mTouchX = (int) e.getX();
			mTouchY = (int) e.getY();
			mTouchTime = e.getEventTime();
			// Touch-down reports full level 100 unless the callback excludes the left edge and the
			// touch is in the leftmost 15%; with a width of 480, x up to 72 is skipped.
			if (mTapEventCallback != null 
					&& (!mTapEventCallback.excludeLeftEdge() || 
							(float) mTouchX / mWidth > 0.15 )){
				mTapEventCallback.onTouch( 100 );
			}
			res = true;
		}
		return res;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		Log.v( getClass(), "onLongPress");
		if( mTapEventCallback != null )	mTapEventCallback.onLongPress();
	}
	
	public void enable( boolean enable ){
		mEnabled = enable;
		// Removing the listener stops all gesture handling for this view, since only
		// mTouchListener feeds the detector.
		mViewTouch.setOnTouchListener( enable ? mTouchListener : null );
	}
}
