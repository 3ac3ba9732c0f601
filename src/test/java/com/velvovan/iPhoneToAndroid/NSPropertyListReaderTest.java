/*
 * Checks that dictionaryWithContentsOfFile reads an XML property list into dictionaries, arrays,
 * strings and numbers, including nested ones. The plist text is packed into a temporary zip. That
 * zip is added as an extra asset path of an activity, and the activity is made the shared one
 * before the read.
 */
package com.velvovan.iPhoneToAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NSPropertyListReaderTest {

	/**
	 * Covers each value kind: a string, an integer, a real, true, and an array that holds a string
	 * and a nested dict.
	 */
	private static final String PLIST = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<plist version=\"1.0\">\n<dict>\n"
			+ "\t<key>name</key><string>Diner</string>\n"
			+ "\t<key>seats</key><integer>12</integer>\n"
			+ "\t<key>speed</key><real>1.5</real>\n"
			+ "\t<key>open</key><true/>\n"
			+ "\t<key>menu</key>\n\t<array>\n\t\t<string>lasagna</string>\n"
			+ "\t\t<dict><key>price</key><integer>3</integer></dict>\n\t</array>\n"
			+ "</dict>\n</plist>\n";

	@Test
	public void readsDictionaryAndArrayValues() throws Exception {
		// The reader opens plists through the activity's assets, so the temp file is an asset
		// package (a zip with assets/readertest.plist) added to them.
		File pack = File.createTempFile("plist", ".zip");
		pack.deleteOnExit();
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(pack));
		zip.putNextEntry(new ZipEntry("assets/readertest.plist"));
		zip.write(PLIST.getBytes("UTF-8"));
		zip.closeEntry();
		// Closing the stream writes the zip's central directory; without it the package could not
		// be opened as an asset path.
		zip.close();
		// Built without setup(), since only its asset manager is used.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		activity.getAssets().addAssetPath(pack.getPath());
		NSObject.sharedActivity = activity;

		NSDictionary dict = NSDictionary.dictionaryWithContentsOfFile("readertest.plist");

		assertEquals("Diner", dict.objectForKey("name"));
		// Integer values come back as NSNumber, and 12 is read here through intValue.
		assertEquals(12, ((NSNumber) dict.objectForKey("seats")).intValue());
		assertEquals(1.5, ((NSNumber) dict.objectForKey("speed")).doubleValue(), 0.0);
		// <true/> becomes an NSNumber whose boolValue is true.
		assertTrue(((NSNumber) dict.objectForKey("open")).boolValue());
		NSArray menu = (NSArray) dict.objectForKey("menu");
		assertEquals(2, menu.count());
		assertEquals("lasagna", menu.objectAtIndex(0));
		// The second array element is itself a dictionary, so nesting inside arrays is rebuilt.
		assertEquals(3, ((NSNumber) ((NSDictionary) menu.objectAtIndex(1)).objectForKey("price")).intValue());
	}
}
