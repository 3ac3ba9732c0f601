// Stand-in for cocos2d-android (not the real engine): shows an animation's frames one after another on a sprite (through its setDisplayFrame).
package org.cocos2d.actions.interval;

import java.util.ArrayList;

import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

public class CCAnimate extends CCIntervalAction {
	private final CCAnimation animation;
	private final boolean restoreOriginalFrame;
	private CCSpriteFrame originalFrame;
	private int shown;

	protected CCAnimate(CCAnimation anim, boolean restore) {
		super(anim.frames().size() * anim.getDelay());
		animation = anim;
		restoreOriginalFrame = restore;
	}

	public static CCAnimate action(CCAnimation anim, boolean restoreOriginalFrame) {
		return new CCAnimate(anim, restoreOriginalFrame);
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		originalFrame = ((CCSprite) node).displayedFrame();
		shown = -1;
	}

	@Override
	public void update(float t) {
		ArrayList<CCSpriteFrame> frames = animation.frames();
		if (frames.isEmpty()) return;
		int i = Math.min(frames.size() - 1, (int) (t * frames.size()));
		// Draws only on a new index; cocos2d redraws whenever the sprite shows another frame.
		if (i != shown && frames.get(i) != null) {
			shown = i;
			((CCSprite) target).setDisplayFrame(frames.get(i));
		}
	}

	@Override
	public void stop() {
		if (restoreOriginalFrame && target != null && originalFrame != null) {
			((CCSprite) target).setDisplayFrame(originalFrame);
		}
		super.stop();
	}
}
