// Stand-in for cocos2d-android (not the real engine): turns a node by an angle (degrees, clockwise) over time.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCRotateBy extends CCIntervalAction {
	private final float angle;
	private float startAngle;

	protected CCRotateBy(float t, float a) {
		super(t);
		angle = a;
	}

	public static CCRotateBy action(float t, float a) {
		return new CCRotateBy(t, a);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		startAngle = node.getRotation();
	}

	@Override
	public void update(float t) {
		target.setRotation(startAngle + angle * t);
	}
}
