// Stand-in for cocos2d-android (not the real engine): bounces at the start.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBounceIn extends CCEaseAction {
	protected CCEaseBounceIn(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseBounceIn action(CCIntervalAction action) {
		return new CCEaseBounceIn(action);
	}

	@Override
	protected float ease(float t) {
		return t >= 1 ? 1 : 1 - bounceOut(1 - t);
	}
}
