// Stand-in for cocos2d-android (not the real engine): scales a node to a factor over time.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCScaleTo extends CCIntervalAction {
	protected float endScaleX, endScaleY;
	protected float startScaleX, startScaleY;
	protected float deltaX, deltaY;

	protected CCScaleTo(float t, float sx, float sy) {
		super(t);
		endScaleX = sx;
		endScaleY = sy;
	}

	public static CCScaleTo action(float t, float s) {
		return new CCScaleTo(t, s, s);
	}

	public static CCScaleTo action(float t, float sx, float sy) {
		return new CCScaleTo(t, sx, sy);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		startScaleX = node.getScaleX();
		startScaleY = node.getScaleY();
		deltaX = endScaleX - startScaleX;
		deltaY = endScaleY - startScaleY;
	}

	@Override
	public void update(float t) {
		target.setScaleX(startScaleX + deltaX * t);
		target.setScaleY(startScaleY + deltaY * t);
	}
}
