/*
 * After an optional delay, calls a user-named public method on a target object, then tells the
 * queue it is done. Both calls happen in one runnable posted to the view's message queue.
 */
package com.velvovan.viewanim.actions;

import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CallBackAction extends ViewAction
{
	protected Object  mTarget;
	protected Method  mMethod;
	
	public static CallBackAction action(long durationMillis, Object target, String methodName, Class<?> [] argTypes) 
	{
		return new CallBackAction(durationMillis, target, methodName, argTypes);
	}
	
	protected CallBackAction(long durationMillis, Object target, String methodName, Class<?> [] argTypes) 
	{
		mTimerDelay = durationMillis;
		mTarget = target;

		try {
			// getMethod finds only public methods, inherited ones included. Because invoke later
			// passes no arguments, the method found must take none.
			mMethod = mTarget.getClass().getMethod(methodName, argTypes);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
	}
	
	@Override
	public void applyOnView(View v, final Object callbackTarget, final Method callback) {
		super.applyOnView(v, callbackTarget, callback);
		
		final Object cTarget = callbackTarget;
		final Method cMethod = callback;
		
		Runnable r = new Runnable() {
			public void run() {
				try {
					// If the user method throws, invoke wraps the exception in
					// InvocationTargetException and the queue callback on the next line is
					// skipped.
					mMethod.invoke(mTarget, ((Object[])null));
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
		
		// Zero posts the runnable for the next pass of the view's message loop; any other value
		// waits that many milliseconds first.
		if (mTimerDelay == 0)
		{
			v.post( r );
		}		
		else {
			v.postDelayed( r, mTimerDelay );
		}
	}
}
