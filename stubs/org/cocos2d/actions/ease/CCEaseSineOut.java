// Stand-in for cocos2d-android (not the real engine): sine-shaped slow end.
package org.cocos2d.actions.ease;

import org.cocos2d.actions.interval.CCIntervalAction;

public class CCEaseSineOut extends CCEaseAction {
	protected CCEaseSineOut(CCIntervalAction action) {
		super(action);
	}

	public static CCEaseSineOut action(CCIntervalAction action) {
		return new CCEaseSineOut(action);
	}

	@Override
	protected float ease(float t) {
		return (float) Math.sin(t * Math.PI / 2);
	}
}
