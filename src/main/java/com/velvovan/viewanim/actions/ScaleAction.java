/*
 * Scales a view uniformly about its center from one factor to another and invokes the callback
 * when the animation ends. The end scale stays drawn afterwards.
 */
package com.velvovan.viewanim.actions;

import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

import com.velvovan.viewanim.ActionType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ScaleAction extends ViewAction 
{
	protected float		  mScaleTo;
	
	public static ScaleAction action(long durationMillis, float from, float to) {
		return new ScaleAction(durationMillis, from, to);	
	}
	
	protected ScaleAction(long durationMillis, float from, float to) {
		
		long duration = durationMillis;
		if (durationMillis == 0)
		{
			duration = 1; //--- a zero duration is replaced by 1 ms ---//
		}
		
		mScaleTo   = to;
		
		mActionCmd = ActionType.SCALE;
		// The same from and to values apply to both axes, and the pivot is half the view's own
		// width and height, which is its center. For example, from 1 to 2 doubles the width and
		// height, and the view grows equally on every side.
		mAnimation = new ScaleAnimation(from, to, from, to, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
							ScaleAnimation.RELATIVE_TO_SELF, 0.5f);

		mAnimation.setDuration(duration);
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
					
					// Logs each end at info level under the tag ScaleAction before advancing the
					// queue.
					Log.i("ScaleAction","Animation End");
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

		// fillBefore applies the from scale before the animation starts; fillAfter keeps the to
		// scale drawn once it ends.
		mAnimation.setFillBefore(true);
		mAnimation.setFillAfter(true);
		v.startAnimation(mAnimation);
	}

}
