/*
 * Declares a typed key/value settings API and hands out one shared store. The store is created on
 * the first call to standardUserDefaults and kept in the public static field, so later calls
 * return the same instance.
 */
package com.velvovan.iPhoneToAndroid;

public abstract class NSUserDefaults extends NSObject {

	public static NSUserDefaults standardUserDefaults=null;


	/**
	 * The first call constructs the store, which opens its database and may copy preferences, so
	 * NSObject.sharedActivity must already be set.
	 */
	public static NSUserDefaults standardUserDefaults(){
		if(standardUserDefaults == null){
			// mode is fixed at 1, so standardUserDefaults() always creates NSUserDefaultsSqlite.
			int mode = 1;
			if(mode==0){
				standardUserDefaults = new NSUserDefaultsSharedPreferences();
			}else {
				standardUserDefaults = new NSUserDefaultsSqlite();
			}
		}
		return standardUserDefaults;
	}

	//abstracet Set
	public abstract void setBool(boolean value, String key);
	public abstract void setInteger(int value, String key);
	public abstract void setFloat(float value, String key);
	public abstract void setString(String value, String key);

	//abstracet Get
	public abstract boolean boolForKey(String key) ;
	public abstract int integerForKey(String key) ;
	public abstract float floatForKey(String key) ;
	public abstract String stringForKey(String key) ;

	//some more functions
	public abstract void removeObjectForKey(String key);
	public abstract NSArray  getAllKeys();
	public abstract boolean contains(String key);
}
