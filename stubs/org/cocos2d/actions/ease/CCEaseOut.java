// Stand-in for cocos2d-android (not the real engine): slow end (rate 2).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseOut extends CCEaseAction {
	protected CCEaseOut(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseOut action(CCIntervalAction action) {
		return new CCEaseOut(action);
	}

	@Override
	protected float ease(float t) {
		// Always the square root here; cocos2d's CCEaseOut.action takes a rate and eases by
		// t^(1/rate).
		return (float) Math.sqrt(t);
	}
}
