// Stand-in for cocos2d-android (not the real engine): a scene change with an effect; here the
// director simply shows the incoming scene (no effect is drawn).
package org.cocos2d.transitions;

import org.cocos2d.layers.CCScene;

public class CCTransitionScene extends CCScene {
	protected final CCScene inScene;

	/**
	 * The duration t is ignored here; cocos2d plays the change over t seconds.
	 */
	protected CCTransitionScene(float t, CCScene s) {
		inScene = s;
	}

	public CCScene getInScene() {
		return inScene;
	}
}
