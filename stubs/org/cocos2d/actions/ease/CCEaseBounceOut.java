// Stand-in for cocos2d-android (not the real engine): bounces at the end.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBounceOut extends CCEaseAction {
	protected CCEaseBounceOut(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseBounceOut action(CCIntervalAction action) {
		return new CCEaseBounceOut(action);
	}

	@Override
	protected float ease(float t) {
		return t >= 1 ? 1 : bounceOut(t);
	}
}
