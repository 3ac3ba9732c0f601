// Stand-in for cocos2d-android (not the real engine): fades a node out from 255 to 0.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCFadeOut extends CCFadeTo {
	protected CCFadeOut(float t) {
		super(t, 0);
	}

	public static CCFadeOut action(float t) {
		return new CCFadeOut(t);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		fromOpacity = 255;
	}
}
