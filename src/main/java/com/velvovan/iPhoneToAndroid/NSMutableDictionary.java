/*
 * Mutable dictionary that adds put and remove operations on the inherited HashMap.
 */
package com.velvovan.iPhoneToAndroid;

public class NSMutableDictionary extends NSDictionary {

	private static final long serialVersionUID = -1943534867601354855L;
	
	public static NSMutableDictionary dictionaryWithCapacity(int capacity) {
		// The capacity is ignored, and an empty dictionary is returned.
		return new NSMutableDictionary();
	}
	
	public void setObject(Object object, String key) {
		// The value comes first and the key second, and an existing entry for the key is replaced.
		_hash.put(key, object);
	}
	
	public void setValue(Object value, String key) {
		
	}
	
	public void removeAllObjects() {
		_hash.clear();
	}
	
	public void removeObjectForKey (String key) {
		_hash.remove(key);		
	}
	
	public NSMutableDictionary() {
		super();
	}

}
