// Stand-in for cocos2d-android (not the real engine): moves a node by an offset over time.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMoveBy extends CCMoveTo {
	protected CCMoveBy(float t, CGPoint pos) {
		super(t, pos);
	}

	public static CCMoveBy action(float t, CGPoint pos) {
		return new CCMoveBy(t, pos);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		delta = CGPoint.make(endPosition.x, endPosition.y);
	}
}
