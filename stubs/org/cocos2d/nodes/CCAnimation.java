// Stand-in for cocos2d-android (not the real engine): a named list of sprite frames shown every
// delay seconds (by CCAnimate).
package org.cocos2d.nodes;

import java.util.ArrayList;

public class CCAnimation {
	protected float delay;
	protected ArrayList<CCSpriteFrame> frames;

	public CCAnimation(String name) {
		this(name, 0, new ArrayList<CCSpriteFrame>());
	}

	/**
	 * This stub drops the name, unlike the engine, which keeps it.
	 */
	public CCAnimation(String name, float delay, ArrayList<CCSpriteFrame> frames) {
		this.delay = delay;
		this.frames = frames;
	}

	public void setDelay(float delay) {
		this.delay = delay;
	}

	public float getDelay() {
		return delay;
	}

	public ArrayList<CCSpriteFrame> frames() {
		return frames;
	}
}
