// Stand-in for cocos2d-android (not the real engine): a text label measured and drawn with
// android.graphics.Paint. The font is the asset of that name when there is one (a .ttf), else
// the default typeface. With dimensions of non-zero width the text wraps at that width and is
// aligned inside it; a zero dimension fits the text. Explicit "\n" breaks lines.
package org.cocos2d.nodes;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGSize;

public class CCLabel extends CCSprite {
	public enum TextAlignment { LEFT, CENTER, RIGHT }

	private static final HashMap<String, Typeface> typefaces = new HashMap<String, Typeface>();

	protected String string_ = "";
	protected String fontName_;
	protected float fontSize_;
	/** The size the text is drawn at (the font size unless a subclass shrinks it to fit). */
	protected float textSize_;
	protected CGSize dimensions_;
	protected TextAlignment alignment_;
	/** Where the text block sits in a taller box: 0 top, 0.5 centre, 1 bottom. */
	protected float verticalAlignment_;
	protected ArrayList<String> lines_ = new ArrayList<String>();

	protected CCLabel(String string, CGSize dimensions, TextAlignment alignment, String fontName, float fontSize) {
		dimensions_ = CGSize.make(dimensions.width, dimensions.height);
		alignment_ = alignment;
		fontName_ = fontName;
		fontSize_ = fontSize;
		setString(string);
	}

	public static CCLabel makeLabel(String string, String fontName, float fontSize) {
		return new CCLabel(string, CGSize.zero(), TextAlignment.CENTER, fontName, fontSize);
	}

	public void setString(String string) {
		string_ = string == null ? "" : string;
		layout();
	}

	protected static Typeface typeface(String fontName) {
		if (fontName == null || fontName.length() == 0) return Typeface.DEFAULT;
		synchronized (typefaces) {
			Typeface t = typefaces.get(fontName);
			if (t == null) {
				t = Typeface.DEFAULT;
				try (InputStream in = CCDirector.openAsset(fontName)) {
					t = Typeface.createFromAsset(CCDirector.context().getAssets(), fontName);
				} catch (Exception e) {
					// not an asset: the default font
				}
				typefaces.put(fontName, t);
			}
			return t;
		}
	}

	/** A Paint for the text at this size (colour and opacity applied when drawing). */
	protected Paint textPaint(float size) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setTypeface(typeface(fontName_));
		p.setTextSize(size);
		return p;
	}

	/** Splits the text at "\n" and, when width > 0, wraps words to that width. */
	protected static ArrayList<String> wrap(String text, Paint p, float width) {
		ArrayList<String> out = new ArrayList<String>();
		for (String para : text.split("\n", -1)) {
			if (width <= 0 || p.measureText(para) <= width) {
				out.add(para);
				continue;
			}
			StringBuilder line = new StringBuilder();
			for (String word : para.split(" ")) {
				String tryLine = line.length() == 0 ? word : line + " " + word;
				if (line.length() > 0 && p.measureText(tryLine) > width) {
					out.add(line.toString());
					line = new StringBuilder(word);
				} else {
					line = new StringBuilder(tryLine);
				}
			}
			out.add(line.toString());
		}
		return out;
	}

	protected static float lineHeight(Paint p) {
		return p.getFontSpacing();
	}

	/** Lays the text out at the font size and sets the content size. */
	protected void layout() {
		textSize_ = fontSize_;
		Paint p = textPaint(textSize_);
		lines_ = wrap(string_, p, dimensions_.width);
		float w = 0;
		for (String l : lines_) w = Math.max(w, p.measureText(l));
		float h = lines_.size() * lineHeight(p);
		setContentSize(dimensions_.width > 0 ? dimensions_.width : w, dimensions_.height > 0 ? dimensions_.height : h);
	}

	@Override
	public void draw(GL10 gl) {
		Canvas canvas = CCGLSurfaceView.currentCanvas();
		if (canvas == null || opacity_ == 0 || lines_.isEmpty()) return;
		Paint p = textPaint(textSize_);
		p.setColor(0xff000000 | clamp(color_.r) << 16 | clamp(color_.g) << 8 | clamp(color_.b));
		p.setAlpha(opacity_);
		float lh = lineHeight(p);
		float top = (contentSize_.height - lines_.size() * lh) * verticalAlignment_;
		canvas.save();
		canvas.translate(0, contentSize_.height);
		canvas.scale(1, -1);
		for (int i = 0; i < lines_.size(); i++) {
			String l = lines_.get(i);
			float lw = p.measureText(l);
			float x = alignment_ == TextAlignment.LEFT ? 0
					: alignment_ == TextAlignment.RIGHT ? contentSize_.width - lw : (contentSize_.width - lw) / 2;
			canvas.drawText(l, x, top + i * lh - p.ascent(), p);
		}
		canvas.restore();
	}
}
