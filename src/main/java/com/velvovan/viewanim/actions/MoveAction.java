/*
 * Slides a view by an offset using a TranslateAnimation and reports completion when the slide
 * ends. The factory methods take either a delta or a from/to pair, each with an optional
 * interpolator. Both forms build the same animation, which starts at the view's laid-out position.
 */
package com.velvovan.viewanim.actions;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;

import com.velvovan.viewanim.ActionType;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.cocos2d.types.CGPoint;

public class MoveAction extends ViewAction 
{		
	//--- construction ---//
	public static MoveAction action(long durationMillis, CGPoint delta) {
		return new MoveAction(durationMillis, delta, null);
	}
		
	public static MoveAction action(long durationMillis, CGPoint delta, 
			                            Interpolator interpolator) {
		return new MoveAction(durationMillis, delta, interpolator);
	}
	
	public static MoveAction action(long durationMillis, CGPoint from, 
			                            CGPoint to) {
		return new MoveAction(durationMillis, from, to, null);
	}
		
	public static MoveAction action(long durationMillis, CGPoint from, 
			                            CGPoint to, Interpolator interpolator) {
		return new MoveAction(durationMillis, from, to, interpolator);
	}
	
	protected MoveAction(long durationMillis, CGPoint delta, 
			                 Interpolator interpolator) {
		
		mActionCmd = ActionType.MOVE;
		// The start offset is 0,0, so motion always begins at the view's layout position; a
		// previous move held by fillAfter is not added in.
		mAnimation = new TranslateAnimation(0, delta.x, 0, delta.y);
		mAnimation.setDuration(durationMillis);
		
		if (interpolator != null) {
			mAnimation.setInterpolator(interpolator);
		}
	}
		
	protected MoveAction(long durationMillis, CGPoint from,
			                 CGPoint to, Interpolator interpolator) {
		
		mActionCmd = ActionType.MOVE;
		// Offset is to minus from, so from (0,0) and to (30,20) moves by (30,20), toward
		// to.
		mAnimation = new TranslateAnimation(0, to.x - from.x, 0, to.y - from.y);
		mAnimation.setDuration(durationMillis);
			
		if (interpolator != null) {
			mAnimation.setInterpolator(interpolator);
		}
	}
	
	//--- Apply action on view ---//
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
					
					// Invoking the queue's runFinished from the end listener starts the next
					// queued action.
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
		
		// fillAfter keeps the view drawn at its end offset after the slide. View animations do not
		// change layout, so the view's bounds and touch area stay at the original position.
		mAnimation.setFillBefore(false);
		mAnimation.setFillAfter(true);
		v.startAnimation(mAnimation);
	}
}
