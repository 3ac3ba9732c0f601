// Stand-in for cocos2d-android (not the real engine): an image held as an android Bitmap.
package org.cocos2d.opengl;

import android.graphics.Bitmap;

import org.cocos2d.types.CGSize;

public class CCTexture2D {
	private final Bitmap bitmap;

	public CCTexture2D(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/** Nothing to do here: images are decoded as ARGB_8888 whatever is asked. */
	public static void setDefaultAlphaPixelFormat(Bitmap.Config format) {
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public CGSize getContentSize() {
		return CGSize.make(bitmap.getWidth(), bitmap.getHeight());
	}
}
