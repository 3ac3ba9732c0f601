// Stand-in for cocos2d-android (not the real engine): shifts a node's colour by a (possibly negative) delta over time.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.ccColor3B;

public class CCTintBy extends CCIntervalAction {
	private final ccColor3B delta;
	private ccColor3B from;

	protected CCTintBy(float t, ccColor3B c) {
		super(t);
		delta = new ccColor3B(c.r, c.g, c.b);
	}

	public static CCTintBy action(float t, ccColor3B c) {
		return new CCTintBy(t, c);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		if (node instanceof CCRGBAProtocol) {
			ccColor3B c = ((CCRGBAProtocol) node).getColor();
			from = new ccColor3B(c.r, c.g, c.b);
		}
	}

	@Override
	public void update(float t) {
		if (target instanceof CCRGBAProtocol && from != null) {
			((CCRGBAProtocol) target).setColor(new ccColor3B(Math.round(from.r + delta.r * t),
					Math.round(from.g + delta.g * t), Math.round(from.b + delta.b * t)));
		}
	}
}
