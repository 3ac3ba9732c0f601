package com.velvovan.cocos2DiPhoneToAndroid;

import android.graphics.Paint;

import com.velvovan.dcgt.Localization;
import com.velvovan.text.TextFormat;

import java.util.ArrayList;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Label built from TextFormat settings. Its text is a localization key translated through
 * Localization unless localize is false. dimensions is the box the text is laid out in (0 = fit
 * the text on that axis); with wordWrap the text breaks at the box width, with autoScale it
 * shrinks to fit the box. The text is centred vertically in the box.
 */
public class CCLabel_iPhone extends CCLabel {
	/**
	 * Only CENTER exists; layout always sets the vertical alignment to 0.5.
	 */
	public enum TextAlignmentY { CENTER }

	/** Box to lay the text out in; callers change it and then call setString to apply it. */
	public CGSize dimensions;
	public boolean autoScale;
	public boolean localize = true;
	/** The string last given to setString (before translation). */
	public String text;
	protected boolean wordWrap;

	public CCLabel_iPhone(String string, TextFormat format) {
		this(string, format, true);
	}

	public CCLabel_iPhone(String string, TextFormat format, boolean localize) {
		// The base constructor gets empty text and runs while dimensions is still null, so layout
		// falls through to super.layout. The real text is set last, once every field below is in
		// place.
		super("", format.dimensions, format.alignment, format.fontFile, format.fontSize);
		this.localize = localize;
		// The label keeps its own copy, so changing format.dimensions later does not move this
		// label's box.
		dimensions = CGSize.make(format.dimensions.width, format.dimensions.height);
		autoScale = format.autoScale;
		wordWrap = format.wordWrap;
		setColor(format.color);
		setOpacity(format.opacity);
		// This comes last because layout reads dimensions, autoScale, wordWrap and localize.
		setString(string);
	}

	public CCLabel_iPhone(String string, CGSize dimensions, TextAlignment alignment, String fontName, float fontSize) {
		super("", dimensions, alignment, fontName, fontSize);
		this.dimensions = CGSize.make(dimensions.width, dimensions.height);
		// This form always wraps, leaves autoScale false and localize true.
		wordWrap = true;
		setString(string);
	}

	public static CCLabel_iPhone makeLabel(String string, TextFormat format) {
		return new CCLabel_iPhone(string, format);
	}

	public static CCLabel_iPhone makeLabel(String string, TextFormat format, boolean localize) {
		return new CCLabel_iPhone(string, format, localize);
	}

	/** Makes the label, scales it and adds it to parent at z. */
	public static CCLabel_iPhone makeLabel(String string, TextFormat format, CCNode parent, int z, float scale) {
		CCLabel_iPhone label = new CCLabel_iPhone(string, format);
		label.setScale(scale);
		parent.addChild(label, z);
		return label;
	}

	public static CCLabel_iPhone makeLabel(String string, CGSize dimensions, TextAlignment alignment, String fontName, float fontSize) {
		return new CCLabel_iPhone(string, dimensions, alignment, fontName, fontSize);
	}

	public static CCLabel_iPhone makeLabel(String string, CGSize dimensions, TextAlignment alignment, String fontName, float fontSize, ccColor3B color) {
		CCLabel_iPhone label = new CCLabel_iPhone(string, dimensions, alignment, fontName, fontSize);
		label.setColor(color);
		return label;
	}

	/** Sets the text (translated when localize is set) and lays it out again, even when unchanged. */
	@Override
	public void setString(String string) {
		text = string;
		// A null string is passed on untranslated; text still keeps the key for later calls.
		super.setString(localize && string != null ? localized(string) : string);
	}

	/** Word-wraps the text to the width of dimensions, shrinking it until it fits their height. */
	public void setAutoWrapStringWithHeightLimit(String string) {
		// Both flags stay set for every later setString.
		wordWrap = true;
		autoScale = true;
		setString(string);
	}

	private static String localized(String key) {
		try {
			return Localization.localizingLabel(key);
		} catch (RuntimeException e) {
			// no localization data loaded: the key is shown
			return key;
		}
	}

	@Override
	protected void layout() {
		if (dimensions == null) {
			// still inside CCLabel's constructor
			super.layout();
			return;
		}
		// The box is copied into the base field on every layout, so the base class draws in the
		// current box.
		dimensions_ = CGSize.make(dimensions.width, dimensions.height);
		verticalAlignment_ = 0.5f;
		float width = dimensions.width, height = dimensions.height;
		// Each layout starts again from the full font size, so a box that grows lets the text grow
		// back.
		textSize_ = fontSize_;
		ArrayList<String> lines;
		float widest;
		while (true) {
			Paint p = textPaint(textSize_);
			lines = wrap(string_, p, wordWrap ? width : 0);
			widest = 0;
			for (String l : lines) widest = Math.max(widest, p.measureText(l));
			float tall = lines.size() * lineHeight(p);
			float shrink = 1;
			// Shrink is the smaller of the width and height ratios. For example, widest 200 in
			// width 160 gives 0.8.
			if (autoScale && width > 0 && widest > width) shrink = width / widest;
			if (autoScale && height > 0 && tall > height) shrink = Math.min(shrink, height / tall);
			// The loop ends because each pass cuts the size by at least 1% (a factor below 0.99),
			// with a floor of 1.
			if (shrink >= 0.99f || textSize_ <= 1) {
				// On an axis with a nonzero box the content size is the box; on an axis of 0 it is
				// the measured text.
				setContentSize(width > 0 ? width : widest, height > 0 ? height : tall);
				break;
			}
			// wrapped text reflows at a smaller size, so shrink a step and lay out again
			textSize_ = Math.max(1, textSize_ * (wordWrap ? Math.max(shrink, 0.9f) : shrink));
		}
		lines_ = lines;
	}
}
