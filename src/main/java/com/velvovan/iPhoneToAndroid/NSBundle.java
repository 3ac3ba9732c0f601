/*
 * Minimal bundle with one shared instance. Resource paths are built as plain strings, localization
 * returns the key unchanged, and the identifier and info-dictionary lookups return null.
 */
package com.velvovan.iPhoneToAndroid;

public class NSBundle extends NSObject {

	private static NSBundle mainBundle = null;
	
	public static NSBundle mainBundle(){
		return getMainBundle();
	}
	
	public static NSBundle getMainBundle() {
		if (mainBundle == null) mainBundle = new NSBundle();
		return mainBundle;
	}
	
	public String pathForResource(String name, String extension) {
		// pathForResource("level1", "plist") gives "level1.plist", and an empty extension gives
		// just "level1". A null extension throws.
		return (!extension.equals(""))?name + "." + extension:name;
	}
	
	public static NSBundle bundleWithPath (String path) {
		// Ignores the path and returns the shared field as it is, which stays null until
		// mainBundle or getMainBundle has run.
		return mainBundle;
	}	
	
	public String localizedStringForKey(String key, String value, Object table) {
		return key;
	}
	
	public String bundleIdentifier() {
		return null;
	}
	
	public String objectForInfoDictionaryKey(String key) {
		return null;
	}

	public NSBundle() {
	}

}
