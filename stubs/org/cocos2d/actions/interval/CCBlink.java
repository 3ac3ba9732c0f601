// Stand-in for cocos2d-android (not the real engine): shows and hides a node a number of times, then restores its visibility.
package org.cocos2d.actions.interval;

import org.cocos2d.nodes.CCNode;

public class CCBlink extends CCIntervalAction {
	private final int times;
	private boolean wasVisible;

	protected CCBlink(float t, int times) {
		super(t);
		this.times = times;
	}

	public static CCBlink action(float t, int times) {
		return new CCBlink(t, times);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		wasVisible = node.getVisible();
	}

	@Override
	public void update(float t) {
		if (t >= 1 || times <= 0) {
			target.setVisible(wasVisible);
			return;
		}
		float slice = 1.0f / times;
		target.setVisible(t % slice > slice / 2);
	}
}
