// Stand-in for cocos2d-android (not the real engine): waits.
package org.cocos2d.actions.interval;

public class CCDelayTime extends CCIntervalAction {
	protected CCDelayTime(float t) {
		super(t);
	}

	public static CCDelayTime action(float t) {
		return new CCDelayTime(t);
	}
}
