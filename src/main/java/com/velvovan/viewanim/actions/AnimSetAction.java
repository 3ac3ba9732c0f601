/*
 * Combines several animation actions into one AnimationSet that plays them together on a view and
 * fires a single completion callback when the set ends. Only the children's Animation objects are
 * used, so the children's own applyOnView listeners and fill settings are never applied.
 */
package com.velvovan.viewanim.actions;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AnimSetAction extends ViewAction
{
	public static AnimSetAction action(long duration, ViewAction...actions) throws IllegalArgumentException {
		return new AnimSetAction(duration, actions);
	}
	
	protected AnimSetAction(long duration, ViewAction...actions) 
		    throws IllegalArgumentException {
		
		// Passing false lets each child keep its own interpolator, such as one given to a
		// MoveAction.
		mAnimation = new AnimationSet(false);
		mAnimation.setDuration(duration);
		
		for (int i = 0; i < actions.length; ++i) {
			
			// Any other action type, such as a delay or callback, makes the constructor throw and
			// the partly built set is discarded. Child durations are capped by the set: with a set
			// duration of 500, an 800 ms child is cut to 500, while a 300 ms child keeps 300.
			if (		(actions[i] instanceof ScaleAction)
					||  (actions[i] instanceof MoveAction) 
					||  (actions[i] instanceof AlphaAction)
					||  (actions[i] instanceof RotateAction))
			{
				// --- child animation may not run longer than the set ---//
				actions[i].getAnimation().setDuration(Math.min(actions[i].getAnimation().getDuration(), duration));
				((AnimationSet) mAnimation).addAnimation(actions[i].getAnimation());	
			}
			else 
			{
				throw new IllegalArgumentException();
			}
			
		}
	}
	
	@Override
	public void applyOnView(View v, final Object callbackTarget, final Method callback) 
	{
		super.applyOnView(v, callbackTarget, callback);
		
		final Object cTarget = callbackTarget;
		final Method cMethod = callback;
		
		mAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {

			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			
				try {
					
					// One callback covers the whole set, so the queue advances only after the set
					// ends, not after each child.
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

		mAnimation.setFillBefore(true);
		mAnimation.setFillAfter(true);
		v.startAnimation(mAnimation);
	}
}
