/*
 * Waits a fixed number of milliseconds without touching the view, then reports completion through
 * the callback.
 */
package com.velvovan.viewanim.actions;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class DelayAction extends ViewAction {
	
	public static DelayAction action(long durationMillis) {
		return new DelayAction(durationMillis);
	}
	
	protected DelayAction(long durationMillis) {
		
		mTimerDelay = durationMillis;
	}

	@Override
	public void applyOnView(final View v, final Object callbackTarget, 
			                final Method callback) {
		
		super.applyOnView(v, callbackTarget, callback);
		
		final Object cTarget = callbackTarget;
		final Method cMethod = callback;
	
		// A new Timer is made on each apply. Its schedule runs the task once after mTimerDelay ms
		// on the Timer's own background thread, so the callback runs there rather than on the UI
		// thread.
		mActionTimer = new Timer();
			
		mActionTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				try {
					
					cMethod.invoke(cTarget, ((Object[])null));
					// Cancelling ends the Timer thread once its single run is done; this step is
					// skipped if invoke throws.
					mActionTimer.cancel();
					
				} catch (IllegalArgumentException e) {
					
					e.printStackTrace();
					
				} catch (IllegalAccessException e) {
					
					e.printStackTrace();
					
				} catch (InvocationTargetException e) {
					
					e.printStackTrace();
					
				}
				
			}
			
		}, mTimerDelay);
	}
}
