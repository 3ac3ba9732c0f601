/*
 * After a delay, sets the view enabled or disabled and then reports completion. A Timer waits off
 * the UI thread. The state change and the callback are posted to the handler the action created at
 * construction, so they run on that handler's thread.
 */
package com.velvovan.viewanim.actions;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

public class EnableAction extends ViewAction
{
	protected boolean mShouldSetEnabled;
	public static EnableAction action(long durationMillis, boolean enabled) {
		return new EnableAction(durationMillis, enabled);
	}
	
	protected EnableAction( long durationMillis, boolean enabled ) 
	{
		mTimerDelay = durationMillis;
		mShouldSetEnabled = enabled;
	}
	
	@Override
	public void applyOnView(final View v, final Object callbackTarget, 
            final Method callback) 
	{	
		super.applyOnView(v, callbackTarget, callback);
		
		final Object cTarget = callbackTarget;
		final Method cMethod = callback;
		final View   cView   = v;
					  
		// ViewAction.stop can cancel this timer before it fires; in that case neither the state
		// change nor the callback happens.
		mActionTimer = new Timer();
		
		mActionTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				
				// The timer is done after this one run; the view is changed on the UI thread.
				mActionTimer.cancel();
				mUIThreadHandler.post(new Runnable() {
					public void run() {
						// The view is changed before the callback runs, so the next queued action
						// starts with the new enabled state.
						cView.setEnabled( mShouldSetEnabled );
						
						try {
							
							cMethod.invoke(cTarget, ((Object[])null));
							
						} catch (IllegalArgumentException e) {
							
							e.printStackTrace();
							
						} catch (IllegalAccessException e) {
							
							e.printStackTrace();
							
						} catch (InvocationTargetException e) {
							
							e.printStackTrace();
							
						}
					}
				});
				
			}
		}, mTimerDelay);
	}
}
