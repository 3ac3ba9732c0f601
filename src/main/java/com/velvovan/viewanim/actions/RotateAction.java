/*
 * Rotates a view from 0 degrees to a given angle with a RotateAnimation and invokes the callback
 * when the rotation ends. fillAfter keeps the final angle drawn afterwards.
 */
package com.velvovan.viewanim.actions;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import com.velvovan.viewanim.ActionType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class RotateAction extends ViewAction
{
	public static RotateAction action(long durationMillis,  float to) {
		return new RotateAction(durationMillis, to);
	}
	
	protected RotateAction(long durationMillis, float to) {
		
		long duration = durationMillis;
		if (durationMillis == 0)
		{
			duration = 1; //--- a zero duration is replaced by 1 ms ---//
		}
			
		mActionCmd = ActionType.ROTATE;
		// This constructor pivots on the view's top-left corner, not its center; a to of 90 gives
		// a quarter turn clockwise around that corner. Each start begins at 0 degrees, so a second
		// RotateAction does not continue from the angle an earlier one left drawn.
		mAnimation = new RotateAnimation(0, to);
		mAnimation.setDuration(duration);
	}

	@Override
	public void applyOnView(View v, final Object callbackTarget, 
            				final Method callback) {
	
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
			
					// The queue callback runs from the end listener, so the next action starts
					// only after the full turn.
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
