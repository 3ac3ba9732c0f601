// Stand-in for cocos2d-android (not the real engine): a scene transition (shown without its effect).
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;

public class CCMoveInLTransition extends CCTransitionScene {
	protected CCMoveInLTransition(float t, CCScene s) {
		super(t, s);
	}

	public static CCMoveInLTransition transition(float t, CCScene s) {
		return new CCMoveInLTransition(t, s);
	}
}
