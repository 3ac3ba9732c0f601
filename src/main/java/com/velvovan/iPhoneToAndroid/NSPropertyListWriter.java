package com.velvovan.iPhoneToAndroid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;

/**
 * Writes an Apple XML property list (no DOCTYPE line, as NSPropertyListReader reads them) to a
 * file. NSNumber keeps only a double, so whole numbers are written as integer and the rest as
 * real; booleans stored in an NSNumber come out as 1 and 0.
 */
public class NSPropertyListWriter {

	/**
	 * Atomically means the list is written to a temporary file first and then renamed over the
	 * path. Returns false when writing failed.
	 */
	public static boolean writePropertyList(NSArray list, String path, boolean atomically) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<plist version=\"1.0\">\n");
		appendObject(xml, list);
		xml.append("</plist>\n");

		File target = new File(path);
		// The temporary file is the path plus ".tmp", next to the target.
		File file = atomically ? new File(path + ".tmp") : target;
		try {
			Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				out.write(xml.toString());
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		// When not atomic, success means the write finished. When atomic, success also needs the
		// rename, and a failed rename leaves the .tmp file behind.
		return !atomically || file.renameTo(target);
	}

	private static void appendObject(StringBuilder xml, Object o) {
		if (o instanceof NSDictionary) {
			NSDictionary dict = (NSDictionary) o;
			xml.append("<dict>\n");
			Iterator<Object> keys = dict.iterator();
			while (keys.hasNext()) {
				Object key = keys.next();
				xml.append("<key>").append(escape(key.toString())).append("</key>\n");
				appendObject(xml, dict.objectForKey(key));
			}
			xml.append("</dict>\n");
		} else if (o instanceof NSArray) {
			xml.append("<array>\n");
			for (Object element : (NSArray) o) {
				appendObject(xml, element);
			}
			xml.append("</array>\n");
		} else if (o instanceof Boolean) {
			xml.append(((Boolean) o) ? "<true/>\n" : "<false/>\n");
		} else if (o instanceof NSNumber || o instanceof Number) {
			double value = (o instanceof NSNumber) ? ((NSNumber) o).doubleValue() : ((Number) o).doubleValue();
			// Below 9.0e15 every whole double is exact as a long. So 3.0 gives
			// <integer>3</integer> and 2.5 gives <real>2.5</real>; NaN fails the first test and is
			// written as real.
			if (value == Math.rint(value) && !Double.isInfinite(value) && Math.abs(value) < 9.0e15) {
				xml.append("<integer>").append((long) value).append("</integer>\n");
			} else {
				xml.append("<real>").append(value).append("</real>\n");
			}
		} else if (o instanceof NSValue) {
			xml.append("<string>").append(escape(((NSValue) o).stringValue())).append("</string>\n");
		} else if (o != null) {
			// A null value writes nothing, so a dictionary key with a null value has no value
			// element after it.
			xml.append("<string>").append(escape(o.toString())).append("</string>\n");
		}
	}

	private static String escape(String s) {
		// Ampersands are replaced first so that the entities added for < and > are not escaped
		// twice.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
