// Stand-in for cocos2d-android (not the real engine): multiplies a node's scale by a factor over time.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleBy extends CCScaleTo {
	protected CCScaleBy(float t, float s) {
		super(t, s, s);
	}

	public static CCScaleBy action(float t, float s) {
		return new CCScaleBy(t, s);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		deltaX = startScaleX * endScaleX - startScaleX;
		deltaY = startScaleY * endScaleY - startScaleY;
	}
}
