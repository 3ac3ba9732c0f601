// Stand-in for cocos2d-android (not the real engine): an action with no duration: it does its work when started and is done at once.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCFiniteTimeAction;

public abstract class CCInstantAction extends CCFiniteTimeAction {
	@Override
	public boolean isDone() {
		return true;
	}

	@Override
	public void step(float dt) {
		update(1);
	}
}
