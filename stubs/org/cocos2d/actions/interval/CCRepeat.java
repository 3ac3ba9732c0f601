// Stand-in for cocos2d-android (not the real engine): runs an action a given number of times.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeat extends CCIntervalAction {
	private final CCFiniteTimeAction other;
	private final int times;
	private int count;

	protected CCRepeat(CCFiniteTimeAction action, int times) {
		super(action.getDuration() * times);
		other = action;
		this.times = times;
	}

	public static CCRepeat action(CCFiniteTimeAction action, int times) {
		return new CCRepeat(action, times);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		count = 0;
		other.startWithTarget(node);
	}

	@Override
	public void update(float t) {
		float total = t * times;
		while (count < times && (t >= 1 || count + 1 <= total) && target != null) {
			other.update(1);
			other.stop();
			count++;
			if (count < times) other.startWithTarget(target);
		}
		if (count < times && target != null) other.update(total - count);
	}

	@Override
	public boolean isDone() {
		return count >= times;
	}

	@Override
	public void stop() {
		if (count < times) other.stop();
		super.stop();
	}
}
