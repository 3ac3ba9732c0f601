// Stand-in for cocos2d-android (not the real engine): slow start (rate 2).
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseIn extends CCEaseAction {
	protected CCEaseIn(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseIn action(CCIntervalAction action) {
		return new CCEaseIn(action);
	}

	@Override
	protected float ease(float t) {
		// Always t squared here; cocos2d's CCEaseIn.action also takes a rate and eases by t^rate.
		return t * t;
	}
}
