// Stand-in for cocos2d-android (not the real engine): overshoots a little, then settles.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseBackOut extends CCEaseAction {
	protected CCEaseBackOut(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseBackOut action(CCIntervalAction action) {
		return new CCEaseBackOut(action);
	}

	@Override
	protected float ease(float t) {
		final float s = 1.70158f;
		t = t - 1;
		return t * t * ((s + 1) * t + s) + 1;
	}
}
