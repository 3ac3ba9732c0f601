// Stand-in for cocos2d-android (not the real engine): runs its actions side by side; lasts as long as the longest.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSpawn extends CCIntervalAction {
	private final CCFiniteTimeAction[] actions;
	private boolean[] finished;

	protected CCSpawn(CCFiniteTimeAction[] list) {
		super(longest(list));
		actions = list;
		finished = new boolean[list.length];
	}

	private static float longest(CCFiniteTimeAction[] list) {
		float d = 0;
		for (CCFiniteTimeAction a : list) d = Math.max(d, a.getDuration());
		return d;
	}

	public static CCSpawn actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] list = new CCFiniteTimeAction[rest.length + 1];
		list[0] = first;
		System.arraycopy(rest, 0, list, 1, rest.length);
		return new CCSpawn(list);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		finished = new boolean[actions.length];
		for (CCFiniteTimeAction a : actions) a.startWithTarget(node);
	}

	@Override
	public void update(float t) {
		float now = t * duration;
		for (int i = 0; i < actions.length && target != null; i++) {
			if (finished[i]) continue;
			float d = actions[i].getDuration();
			if (t >= 1 || now >= d) {
				finished[i] = true;
				actions[i].update(1);
				actions[i].stop();
			} else {
				actions[i].update(d <= 0 ? 1 : now / d);
			}
		}
	}

	@Override
	public void stop() {
		for (int i = 0; i < actions.length; i++) {
			if (!finished[i]) actions[i].stop();
		}
		super.stop();
	}
}
