/*
 * Fades one view in or out over a fixed duration with alpha animations, and a shared listener sets
 * visibility: visible when the fade-in starts, invisible when the fade-out ends.
 */
package com.solvinex.android.gentlealarmtrial;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class ViewAnimation { 
    private Animation mAnimOn; 
    private Animation mAnimOff; 
    private View mView;
    
    ViewAnimation(View v, int millis) {
    	mView = v;
    	mAnimOn = new AlphaAnimation(0.0f, 1.0f); 
    	mAnimOn.setDuration(millis); 
    	// With no fill before or after, the view returns to its own alpha once an animation ends,
    	// so the visibility set by the listener decides whether it stays shown.
    	mAnimOn.setFillBefore(false); 
    	mAnimOn.setFillAfter(false); 
    	mAnimOn.setAnimationListener(mListener);
        mAnimOff = new AlphaAnimation(1.0f, 0.0f); 
        mAnimOff.setDuration(millis); 
        mAnimOff.setFillBefore(false); 
        mAnimOff.setFillAfter(false); 
        mAnimOff.setAnimationListener(mListener);
    }
    
    void fadeOn() { mView.startAnimation(mAnimOn); }
    
    void fadeOff() { mView.startAnimation(mAnimOff); }
    
    /**
     * Field initializers run before the constructor body, so this listener already exists when the
     * constructor attaches it to both animations.
     */
    private Animation.AnimationListener mListener = new Animation.AnimationListener() {
		@Override
		public void onAnimationEnd(Animation a) { 
			if (mAnimOff.equals(a) && mView != null) mView.setVisibility(View.INVISIBLE);
		}
		@Override
		public void onAnimationRepeat(Animation a) {}
		@Override
		public void onAnimationStart(Animation a) {
			if (mAnimOn.equals(a) && mView != null) mView.setVisibility(View.VISIBLE);
		}
    };
    
}
