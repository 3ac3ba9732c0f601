// Stand-in for cocos2d-android (not the real engine): changes the opacity (0..255) of a node that has one (sprites, labels, colour layers) over
// time; on other nodes it only takes the time.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.protocols.CCRGBAProtocol;

public class CCFadeTo extends CCIntervalAction {
	protected int toOpacity;
	protected int fromOpacity;

	protected CCFadeTo(float t, int opacity) {
		super(t);
		toOpacity = opacity;
	}

	public static CCFadeTo action(float t, int opacity) {
		return new CCFadeTo(t, opacity);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		if (node instanceof CCRGBAProtocol) fromOpacity = ((CCRGBAProtocol) node).getOpacity();
	}

	@Override
	public void update(float t) {
		// cocos2d casts here, so nodes without opacity throw.
		if (target instanceof CCRGBAProtocol) {
			((CCRGBAProtocol) target).setOpacity(Math.round(fromOpacity + (toOpacity - fromOpacity) * t));
		}
	}
}
