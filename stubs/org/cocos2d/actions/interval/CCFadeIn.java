// Stand-in for cocos2d-android (not the real engine): fades a node in from 0 to 255.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCFadeIn extends CCFadeTo {
	protected CCFadeIn(float t) {
		super(t, 255);
	}

	public static CCFadeIn action(float t) {
		return new CCFadeIn(t);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		fromOpacity = 0;
	}
}
