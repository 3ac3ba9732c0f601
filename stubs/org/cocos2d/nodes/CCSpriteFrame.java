// Stand-in for cocos2d-android (not the real engine): a region of a texture (rect in texture
// pixels, origin top-left), possibly stored rotated, with the trim offset and untrimmed size.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCSpriteFrame {
	final CCTexture2D texture;
	final CGRect rect;
	final CGPoint offset;
	final boolean rotated;
	final CGSize originalSize;

	CCSpriteFrame(CCTexture2D texture, CGRect rect, CGPoint offset, boolean rotated, CGSize originalSize) {
		this.texture = texture;
		this.rect = CGRect.make(rect);
		this.offset = CGPoint.make(offset.x, offset.y);
		this.rotated = rotated;
		this.originalSize = CGSize.make(originalSize.width, originalSize.height);
	}

	public CCTexture2D getTexture() {
		return texture;
	}

	public CGRect getRect() {
		return CGRect.make(rect);
	}

	public CGPoint getOffset() {
		return CGPoint.make(offset.x, offset.y);
	}
}
