// Stand-in for cocos2d-android (not the real engine): calls target.selector() (found by name up the class chain, any visibility) when the action
// is reached; a null target or selector does nothing.
package org.cocos2d.actions.instant;

import java.lang.reflect.Method;

import org.cocos2d.actions.CCScheduler;
import org.cocos2d.nodes.CCNode;

public class CCCallFunc extends CCInstantAction {
	protected Object targetCallback;
	protected String selector;

	protected CCCallFunc(Object t, String s) {
		targetCallback = t;
		selector = s;
	}

	public static CCCallFunc action(Object target, String selector) {
		return new CCCallFunc(target, selector);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		execute();
	}

	public void execute() {
		if (targetCallback == null || selector == null) return;
		Method m = CCScheduler.findMethod(targetCallback.getClass(), selector);
		if (m == null) throw new IllegalArgumentException("no method " + selector + "() in " + targetCallback.getClass());
		CCScheduler.invoke(m, targetCallback);
	}
}
