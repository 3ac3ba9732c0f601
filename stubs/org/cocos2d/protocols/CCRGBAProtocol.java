// Stand-in for cocos2d-android (not the real engine): nodes with an opacity and a colour (sprites,
// labels, colour layers); fade and tint actions act on these and leave other nodes alone.
package org.cocos2d.protocols;

import org.cocos2d.types.ccColor3B;

public interface CCRGBAProtocol {
	void setOpacity(int opacity);

	int getOpacity();

	void setColor(ccColor3B color);

	ccColor3B getColor();
}
