// Stand-in for cocos2d-android (not the real engine): holds the running actions and steps them each
// frame (CCDirector ticks it). An action steps only while its node is running and not paused; a
// finished or stopped action is removed.
package org.cocos2d.actions;

import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCActionManager {
	private static final CCActionManager sharedManager = new CCActionManager();

	private final CopyOnWriteArrayList<CCAction> actions = new CopyOnWriteArrayList<CCAction>();

	public static CCActionManager sharedManager() {
		return sharedManager;
	}

	public void addAction(CCAction action, CCNode target) {
		actions.remove(action);
		actions.add(action);
		action.startWithTarget(target);
	}

	public void removeAllActions() {
		actions.clear();
	}

	public void removeAllActions(CCNode target) {
		for (CCAction a : actions) {
			if (a.getOriginalTarget() == target) actions.remove(a);
		}
	}

	public void removeAction(CCAction action) {
		actions.remove(action);
	}

	public void removeAction(CCNode target, int tag) {
		for (CCAction a : actions) {
			if (a.getOriginalTarget() == target && a.getTag() == tag) {
				actions.remove(a);
				return;
			}
		}
	}

	public int numberOfRunningActions(CCNode target) {
		int n = 0;
		for (CCAction a : actions) {
			if (a.getOriginalTarget() == target) n++;
		}
		return n;
	}

	/** Steps every action whose node is active by dt seconds. */
	public void update(float dt) {
		for (CCAction a : actions) {
			if (!actions.contains(a)) continue;
			CCNode target = a.getTarget();
			if (target == null) {
				actions.remove(a);
				continue;
			}
			if (!target.isActive()) continue;
			a.step(dt);
			if (a.isDone()) {
				a.stop();
				actions.remove(a);
			}
		}
	}
}
