// Stand-in for cocos2d-android (not the real engine): hides the node that runs the action.
package org.cocos2d.actions.instant;

import org.cocos2d.nodes.CCNode;

public class CCHide extends CCInstantAction {
	public static CCHide action() {
		return new CCHide();
	}

	@Override
	public void startWithTarget(CCNode node) {
		super.startWithTarget(node);
		node.setVisible(false);
	}
}
