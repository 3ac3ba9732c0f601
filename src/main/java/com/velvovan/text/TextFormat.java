/*
 * Plain holder of label styling: horizontal and vertical alignment, box size, font file and size,
 * opacity, color, and wrap and scale flags, each with a default. The static factory overrides only
 * the font size.
 */
package com.velvovan.text;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class TextFormat {
	public CCLabel.TextAlignment alignment = CCLabel.TextAlignment.CENTER;
	public CCLabel_iPhone.TextAlignmentY alignmentY = CCLabel_iPhone.TextAlignmentY.CENTER;
	public CGSize dimensions = CGSize.make(0, 0);
	public String fontFile = "";
	public int fontSize = 10;
	public int opacity = 255;
	public ccColor3B color = ccColor3B.ccWHITE;
	public boolean wordWrap = false;
	public boolean autoScale = false;
	
	public static TextFormat TextFormatWithFontSize(int fontSize)
	{
		TextFormat t = new TextFormat();
		t.fontSize = fontSize;
		return t;
	}
}
