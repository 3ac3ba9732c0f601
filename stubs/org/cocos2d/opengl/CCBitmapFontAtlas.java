// Stand-in for cocos2d-android (not the real engine): a label in a bitmap font; drawn as plain
// text with Paint at the size in the font file's name (arial12.fnt -> 12, else 16). The .fnt file
// is not read.
package org.cocos2d.opengl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;

public class CCBitmapFontAtlas extends CCLabel {
	protected CCBitmapFontAtlas(String string, String fntFile) {
		super(string, CGSize.zero(), TextAlignment.CENTER, null, sizeOf(fntFile));
	}

	private static float sizeOf(String fntFile) {
		Matcher m = Pattern.compile("(\\d+)\\D*$").matcher(fntFile == null ? "" : fntFile);
		return m.find() ? Integer.parseInt(m.group(1)) : 16;
	}

	public static CCBitmapFontAtlas bitmapFontAtlas(String string, String fntFile) {
		return new CCBitmapFontAtlas(string, fntFile);
	}
}
