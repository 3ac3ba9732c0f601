// Stand-in for cocos2d-android (not the real engine): a layer filled with one colour and opacity.
package org.cocos2d.layers;

import android.graphics.Canvas;
import android.graphics.Paint;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

/**
 * A colour-filled layer that paints its content-size rectangle onto the Canvas CCGLSurfaceView is
 * drawing, ignoring the GL10 argument, unlike cocos2d-android, which draws it with OpenGL.
 */
public class CCColorLayer extends CCLayer implements CCRGBAProtocol {
	protected ccColor3B color_;
	protected int opacity_;

	protected CCColorLayer(ccColor4B color) {
		color_ = ccColor3B.ccc3(color.r, color.g, color.b);
		opacity_ = color.a;
	}

	public static CCColorLayer node(ccColor4B color) {
		return new CCColorLayer(color);
	}

	public void setOpacity(int opacity) {
		opacity_ = Math.max(0, Math.min(255, opacity));
	}

	public int getOpacity() {
		return opacity_;
	}

	public void setColor(ccColor3B color) {
		color_ = ccColor3B.ccc3(color.r, color.g, color.b);
	}

	public ccColor3B getColor() {
		return ccColor3B.ccc3(color_.r, color_.g, color_.b);
	}

	@Override
	public void draw(GL10 gl) {
		Canvas canvas = CCGLSurfaceView.currentCanvas();
		if (canvas == null) return;
		Paint p = new Paint();
		p.setColor(0xff000000 | (color_.r & 255) << 16 | (color_.g & 255) << 8 | (color_.b & 255));
		p.setAlpha(opacity_);
		canvas.drawRect(0, 0, contentSize_.width, contentSize_.height, p);
	}
}
