// Stand-in for cocos2d-android (not the real engine): moves a node to a position over time.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveTo extends CCIntervalAction {
	protected CGPoint endPosition;
	protected CGPoint startPosition;
	protected CGPoint delta;

	protected CCMoveTo(float t, CGPoint pos) {
		super(t);
		endPosition = CGPoint.make(pos.x, pos.y);
	}

	public static CCMoveTo action(float t, CGPoint pos) {
		return new CCMoveTo(t, pos);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		startPosition = node.getPosition();
		delta = CGPoint.ccpSub(endPosition, startPosition);
	}

	@Override
	public void update(float t) {
		target.setPosition(startPosition.x + delta.x * t, startPosition.y + delta.y * t);
	}
}
