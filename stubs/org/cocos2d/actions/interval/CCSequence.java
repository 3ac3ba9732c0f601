// Stand-in for cocos2d-android (not the real engine): runs its actions one after another; each is
// started when the one before it has finished (zero-length ones, like CCCallFunc, run once at their place).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction {
	private final CCFiniteTimeAction[] actions;
	private int current;
	private boolean currentStarted;
	private float currentStart;

	protected CCSequence(CCFiniteTimeAction[] list) {
		super(total(list));
		actions = list;
	}

	private static float total(CCFiniteTimeAction[] list) {
		float d = 0;
		for (CCFiniteTimeAction a : list) d += a.getDuration();
		return d;
	}

	public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] list = new CCFiniteTimeAction[rest.length + 1];
		list[0] = first;
		System.arraycopy(rest, 0, list, 1, rest.length);
		return new CCSequence(list);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		current = 0;
		currentStarted = false;
		currentStart = 0;
	}

	@Override
	public void update(float t) {
		float now = t * duration;
		while (current < actions.length && target != null) {
			CCFiniteTimeAction a = actions[current];
			if (!currentStarted) {
				currentStarted = true;
				a.startWithTarget(target);
			}
			float d = a.getDuration();
			if (t >= 1 || now >= currentStart + d) {
				a.update(1);
				a.stop();
				current++;
				currentStarted = false;
				currentStart += d;
			} else {
				a.update(d <= 0 ? 1 : (now - currentStart) / d);
				break;
			}
		}
	}

	@Override
	public void stop() {
		if (currentStarted && current < actions.length) actions[current].stop();
		super.stop();
	}
}
