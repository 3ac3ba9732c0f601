/*
 * Sets a view visible or invisible after an optional delay, then reports completion, all from one
 * runnable posted to the view.
 */
package com.velvovan.viewanim.actions;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class VisibilityAction extends ViewAction
{
	protected boolean mShouldSetVisible;
	public static VisibilityAction action(long durationMillis, boolean visible) {
		return new VisibilityAction(durationMillis, visible);
	}
	
	protected VisibilityAction( long durationMillis, boolean visible ) 
	{
		mTimerDelay = durationMillis;
		mShouldSetVisible = visible;
	}
	
	@Override
	public void applyOnView(final View v, final Object callbackTarget, final Method callback) {
		
		super.applyOnView(v, callbackTarget, callback);

		final View   cView   = v;
		final Object cTarget = callbackTarget;
		final Method cMethod = callback;
		
		Runnable r = new Runnable() {
			public void run() {
				
				// Clearing also drops any end state kept by fillAfter from earlier move, scale,
				// rotate or alpha actions, so the view is drawn at its laid-out position and
				// appearance.
				cView.clearAnimation(); // --- drop the view's current animation before changing visibility
				if (mShouldSetVisible)
				{
					cView.setVisibility(View.VISIBLE);
				}
				else 
				{
					// INVISIBLE hides the view but, unlike GONE, keeps its space in the layout.
					cView.setVisibility(View.INVISIBLE);
				}
				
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
		};
		
		// A delay of zero or below posts the runnable for the next pass of the message loop.
		if (mTimerDelay > 0)
		{
			v.postDelayed(r, mTimerDelay);
		}		
		else {
			v.post( r );
		}
	}
}
