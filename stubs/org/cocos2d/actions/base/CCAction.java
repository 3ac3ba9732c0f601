// Stand-in for cocos2d-android (not the real engine): base of all actions. startWithTarget binds the
// node, step(dt) advances it, isDone says it has finished, stop() unbinds it (the action manager
// then drops it).
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	private static final int kCCActionTagInvalid = -1;

	protected CCNode target;
	protected CCNode originalTarget;
	private int tag = kCCActionTagInvalid;

	public void startWithTarget(CCNode node) {
		target = node;
		originalTarget = node;
	}

	public void stop() {
		target = null;
	}

	public abstract boolean isDone();

	public abstract void step(float dt);

	/** t runs from 0 to 1 over the action's duration. */
	public void update(float t) {}

	public CCNode getTarget() {
		return target;
	}

	public CCNode getOriginalTarget() {
		return originalTarget;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}
}
