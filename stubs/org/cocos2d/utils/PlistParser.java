// Stand-in for cocos2d-android (not the real engine): reads an Apple XML plist from the assets
// (dict -> HashMap, array -> ArrayList, string, integer, real, true/false).
package org.cocos2d.utils;

import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.cocos2d.nodes.CCDirector;
import org.xmlpull.v1.XmlPullParser;

public class PlistParser {
	/** Returns the plist's root object, or null when the file cannot be read. */
	public static Object parse(String path) {
		try (InputStream in = CCDirector.openAsset(path)) {
			XmlPullParser p = Xml.newPullParser();
			p.setInput(in, null);
			while (p.next() != XmlPullParser.START_TAG) {}
			if (p.getName().equals("plist")) {
				while (p.next() != XmlPullParser.START_TAG) {}
			}
			return value(p);
		} catch (Exception e) {
			android.util.Log.w("PlistParser", "cannot read " + path + ": " + e);
			return null;
		}
	}

	// The parser stands on a START_TAG; returns with it on the matching END_TAG.
	private static Object value(XmlPullParser p) throws Exception {
		String tag = p.getName();
		if (tag.equals("dict")) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			String key = null;
			while (p.nextTag() == XmlPullParser.START_TAG) {
				if (p.getName().equals("key")) {
					key = p.nextText();
				} else {
					map.put(key, value(p));
				}
			}
			return map;
		}
		if (tag.equals("array")) {
			ArrayList<Object> list = new ArrayList<Object>();
			while (p.nextTag() == XmlPullParser.START_TAG) {
				list.add(value(p));
			}
			return list;
		}
		if (tag.equals("true") || tag.equals("false")) {
			p.nextTag();
			return tag.equals("true");
		}
		String text = p.nextText().trim();
		if (tag.equals("integer")) return Integer.valueOf(text);
		if (tag.equals("real")) return Float.valueOf(text);
		return text;
	}
}
