// Stand-in for cocos2d-android (not the real engine): a scene transition (shown without its effect).
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;

public class CCJumpZoomTransition extends CCTransitionScene {
	protected CCJumpZoomTransition(float t, CCScene s) {
		super(t, s);
	}

	public static CCJumpZoomTransition transition(float t, CCScene s) {
		return new CCJumpZoomTransition(t, s);
	}
}
