package com.velvovan.iPhoneToAndroid;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A method call by name, kept to be run later (NSObject.uiThreadCheck posts it to the UI thread).
 * A Class as target means a static method of that class.
 */
public class NSInvocationOperation implements Runnable {

	private Object mTarget;
	private String mSelector;
	private Class<?>[] mParamTypes;
	private Object[] mArgs;

	public NSInvocationOperation(Object target, String selector, Class<?>[] paramTypes, Object[] args) {
		mTarget = target;
		mSelector = selector;
		mParamTypes = paramTypes;
		mArgs = args;
	}

	@Override
	public void run() {
		// A Class target invokes a static method with a null receiver. A null target throws
		// NullPointerException.
		Class<?> targetClass = (mTarget instanceof Class) ? (Class<?>) mTarget : mTarget.getClass();
		Object receiver = (mTarget instanceof Class) ? null : mTarget;
		try {
			// getMethod finds only public methods, inherited ones included, whose parameter types
			// match exactly.
			Method method = targetClass.getMethod(mSelector, mParamTypes);
			method.invoke(receiver, mArgs);
		} catch (InvocationTargetException e) {
			// The invoked method's own exception is unwrapped and rethrown unchecked.
			throw new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
