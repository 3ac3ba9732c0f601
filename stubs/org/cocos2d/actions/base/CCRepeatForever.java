// Stand-in for cocos2d-android (not the real engine): runs an interval action again and again.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
	private final CCIntervalAction other;

	protected CCRepeatForever(CCIntervalAction action) {
		other = action;
	}

	public static CCRepeatForever action(CCIntervalAction action) {
		return new CCRepeatForever(action);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		other.startWithTarget(node);
	}

	@Override
	public void step(float dt) {
		other.step(dt);
		if (other.isDone() && target != null) {
			float over = other.getElapsed() - other.getDuration();
			other.startWithTarget(target);
			if (over > 0 && other.getDuration() > 0) other.step(over % other.getDuration());
		}
	}

	@Override
	public void stop() {
		other.stop();
		super.stop();
	}

	@Override
	public boolean isDone() {
		return false;
	}
}
