/*
 * Base for queued view actions. Subclasses override applyOnView to start their effect and later
 * invoke the given callback method on the callback target. stop cancels any animation or timer the
 * action holds.
 */
package com.velvovan.viewanim.actions;

import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;

import com.velvovan.viewanim.ActionType;

import java.lang.reflect.Method;
import java.util.Timer;

public class ViewAction {
	
	protected Animation   mAnimation;
	protected ActionType  mActionCmd;
	protected Object 	  mCallbackTarget;
	protected Method 	  mCallbackMethod;
	protected long 		  mTimerDelay;
	protected Timer 	  mActionTimer;
	/**
	 * new Handler() binds to the Looper of the thread that constructs the action, so actions must
	 * be built on a thread with a Looper, usually the UI thread.
	 */
	protected Handler     mUIThreadHandler 	= new Handler();
	
	protected ViewAction() {
		
	}
	
	public void applyOnView(View v, Object callbackTarget, Method callback) {
		
	}
	
	public Animation getAnimation() {
		return mAnimation;
	}
	
	public void stop() {
		
		if (mAnimation != null) {
		  mAnimation.cancel();
		}
	
		if (mActionTimer != null) {
		  mActionTimer.cancel();	
		}
		
		// After stop, getAnimation returns null.
		mAnimation		  = null;
		mActionTimer 	  = null;
	}
}
