// Stand-in for cocos2d-android (not the real engine): calls target.selector(node) with the node that runs the action; a null target or selector
// does nothing.
package org.cocos2d.actions.instant;

import java.lang.reflect.Method;

import org.cocos2d.actions.CCScheduler;

public class CCCallFuncN extends CCCallFunc {
	protected CCCallFuncN(Object t, String s) {
		super(t, s);
	}

	public static CCCallFuncN action(Object target, String selector) {
		return new CCCallFuncN(target, selector);
	}

	@Override
	public void execute() {
		if (targetCallback == null || selector == null) return;
		Method m = CCScheduler.findMethod(targetCallback.getClass(), selector, Object.class);
		if (m == null) throw new IllegalArgumentException("no method " + selector + "(Object) in " + targetCallback.getClass());
		CCScheduler.invoke(m, targetCallback, target);
	}
}
