// Stand-in for cocos2d-android (not the real engine): a node that shows a texture region (a whole
// image, a rect of it, or a sprite frame) with opacity, colour tint and flips. draw() paints the
// region on the Canvas that CCGLSurfaceView is drawing.
package org.cocos2d.nodes;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCRGBAProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;

public class CCSprite extends CCNode implements CCRGBAProtocol {
	protected CCTexture2D texture_;
	protected CGRect rect_ = CGRect.make(0, 0, 0, 0);
	protected boolean rectRotated_;
	protected CGPoint offset_ = CGPoint.zero();
	protected int opacity_ = 255;
	protected ccColor3B color_ = ccColor3B.ccc3(255, 255, 255);
	protected boolean flipX_, flipY_;

	/** An empty sprite (a plain container). */
	public CCSprite() {
		setAnchorPoint(0.5f, 0.5f);
	}

	public CCSprite(CCSpriteFrame frame) {
		this();
		setDisplayFrame(frame);
	}

	/** The image at this asset path. */
	public CCSprite(String path) {
		this();
		CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(path);
		if (tex != null) {
			setTexture(tex);
			setTextureRect(CGRect.make(0, 0, tex.getContentSize().width, tex.getContentSize().height));
		}
	}

	/** The sprite frame of this name from CCSpriteFrameCache when isFrame, else the image at this path. */
	public CCSprite(String name, boolean isFrame) {
		this();
		if (isFrame) {
			CCSpriteFrame frame = CCSpriteFrameCache.spriteFrameByName(name);
			if (frame == null) Log.w("CCSprite", "no sprite frame " + name);
			setDisplayFrame(frame);
		} else {
			CCTexture2D tex = CCTextureCache.sharedTextureCache().addImage(name);
			if (tex != null) {
				setTexture(tex);
				setTextureRect(CGRect.make(0, 0, tex.getContentSize().width, tex.getContentSize().height));
			}
		}
	}

	public void setTexture(CCTexture2D tex) {
		texture_ = tex;
	}

	public CCTexture2D getTexture() {
		return texture_;
	}

	/** Shows this rect of the texture (a copy is kept); the content size becomes the rect's size. */
	public void setTextureRect(CGRect rect) {
		rect_ = CGRect.make(rect);
		rectRotated_ = false;
		offset_ = CGPoint.zero();
		setContentSize(rect.size);
	}

	public CGRect getTextureRect() {
		return rect_;
	}

	public void setDisplayFrame(CCSpriteFrame frame) {
		if (frame == null) return;
		texture_ = frame.texture;
		rect_ = CGRect.make(frame.rect);
		rectRotated_ = frame.rotated;
		offset_ = CGPoint.make(frame.offset.x, frame.offset.y);
		setContentSize(frame.originalSize);
	}

	/** The frame being shown (texture, rect, offset). */
	public CCSpriteFrame displayedFrame() {
		return new CCSpriteFrame(texture_, rect_, offset_, rectRotated_, contentSize_);
	}

	public void setFlipX(boolean b) {
		flipX_ = b;
	}

	public boolean getFlipX() {
		return flipX_;
	}

	public void setFlipY(boolean b) {
		flipY_ = b;
	}

	public boolean getFlipY() {
		return flipY_;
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

	/** Nothing to do here: paint() applies opacity and tint the same way either way. */
	public void setOpacityModifyRGB(boolean b) {
	}

	/** A Paint with this node's opacity and colour tint. */
	protected Paint paint() {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		p.setAlpha(opacity_);
		int r = clamp(color_.r), g = clamp(color_.g), b = clamp(color_.b);
		if (r != 255 || g != 255 || b != 255) {
			p.setColorFilter(new LightingColorFilter(0xff000000 | r << 16 | g << 8 | b, 0));
		}
		return p;
	}

	protected static int clamp(int c) {
		return Math.max(0, Math.min(255, c));
	}

	@Override
	public void draw(GL10 gl) {
		Canvas canvas = CCGLSurfaceView.currentCanvas();
		if (canvas == null || texture_ == null || texture_.getBitmap() == null || opacity_ == 0) return;
		Bitmap bmp = texture_.getBitmap();
		float w = rect_.size.width, h = rect_.size.height;
		if (w <= 0 || h <= 0) return;
		float ox = (contentSize_.width - w) / 2 + offset_.x;
		float oy = (contentSize_.height - h) / 2 + offset_.y;
		canvas.save();
		// to the region's top-left, y down, as the image is stored
		canvas.translate(ox, oy + h);
		canvas.scale(1, -1);
		if (flipX_) {
			canvas.translate(w, 0);
			canvas.scale(-1, 1);
		}
		if (flipY_) {
			canvas.translate(0, h);
			canvas.scale(1, -1);
		}
		int x = Math.round(rect_.origin.x), y = Math.round(rect_.origin.y);
		if (rectRotated_) {
			canvas.translate(0, h);
			canvas.rotate(-90);
			canvas.drawBitmap(bmp, new Rect(x, y, x + Math.round(h), y + Math.round(w)), new RectF(0, 0, h, w), paint());
		} else {
			canvas.drawBitmap(bmp, new Rect(x, y, x + Math.round(w), y + Math.round(h)), new RectF(0, 0, w, h), paint());
		}
		canvas.restore();
	}
}
