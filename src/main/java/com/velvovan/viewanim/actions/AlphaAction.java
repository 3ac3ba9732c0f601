/*
 * Wraps an AlphaAnimation that fades a view from one opacity to another over a set duration. When
 * the animation ends, the action reports completion by reflectively invoking the callback method
 * it was given.
 */
package com.velvovan.viewanim.actions;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.velvovan.viewanim.ActionType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class AlphaAction extends ViewAction
{
	//--- Construction ---//
	public static AlphaAction action(long durationMillis, float from, float to) {
		return new AlphaAction(durationMillis, from, to);	
	}
	
	protected AlphaAction(long durationMillis, float from, float to) {
		
		mActionCmd = ActionType.ALPHA;
		// Values run from 0, fully transparent, to 1, opaque; for example, from 1 to 0 fades the
		// view out.
		mAnimation = new AlphaAnimation(from, to);
		mAnimation.setDuration(durationMillis);
		
	}
	
	@Override
	public void applyOnView(View v, final Object callbackTarget, final Method callback) {
		
		super.applyOnView(v, callbackTarget, callback);
		
		final Object cTarget = callbackTarget;
		final Method cMethod = callback;
		
		// The listener is replaced on each apply, so only the callback from the latest applyOnView
		// is invoked.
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
		// fillAfter keeps the final opacity drawn after the animation ends instead of snapping
		// back to the start.
		mAnimation.setFillAfter(true);
		v.startAnimation(mAnimation);
	}
}
