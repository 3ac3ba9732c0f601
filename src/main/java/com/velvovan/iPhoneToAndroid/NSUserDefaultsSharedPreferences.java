/*
 * Stores each typed setting in the private SharedPreferences file "GamePref" of
 * NSObject.sharedActivity, looking the file up again on every call. Writes go through an editor
 * and commit. Reads return a fixed default when the key is missing: false, 0, 0.0f or "".
 */
package com.velvovan.iPhoneToAndroid;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Set;

public class NSUserDefaultsSharedPreferences extends NSUserDefaults {

	public NSUserDefaultsSharedPreferences(){
		// Deleting the database file at construction means this store always starts without the
		// data NSUserDefaultsSqlite would have used.
		File f = new File("/data/data/com.dalmevia.prettyPetSalon/databases/pps");
		f.delete();
	}
	
	@Override
	public void setBool(boolean value, String key) {
		SharedPreferences settings = sharedActivity.getSharedPreferences("GamePref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key,value);
		// commit writes synchronously, so the value is persisted by the time the setter returns.
		editor.commit();
	}


	@Override
	public boolean boolForKey(String key) {
		SharedPreferences settings = sharedActivity.getSharedPreferences("GamePref", Context.MODE_PRIVATE);
		// Reading a key that was stored with a different type makes SharedPreferences throw
		// ClassCastException.
		return settings.getBoolean(key,false);
	}

	@Override
	public void setInteger(int value, String key) {
		SharedPreferences settings = sharedActivity.getSharedPreferences("GamePref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key,value);

		editor.commit();
	}
	
	@Override
	public int integerForKey(String key) {
		SharedPreferences settings = sharedActivity.getSharedPreferences("GamePref", Context.MODE_PRIVATE);
		return settings.getInt(key, 0);
	}

	@Override
	public void setFloat(float value, String key) {
		SharedPreferences settings = sharedActivity.getSharedPreferences("GamePref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putFloat(key, value);
		editor.commit();
	}


	@Override
	public float floatForKey(String key) {
		SharedPreferences settings = sharedActivity.getSharedPreferences("GamePref", Context.MODE_PRIVATE);
		return settings.getFloat(key,0.0f);
	}

	@Override
	public void setString(String value, String key) {
		SharedPreferences settings = sharedActivity.getSharedPreferences("GamePref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key,value);
		editor.commit();
	}

	@Override
	public String stringForKey(String key) {
		SharedPreferences settings = sharedActivity.getSharedPreferences("GamePref", Context.MODE_PRIVATE);

		// A missing key gives "" rather than null, so an unset string looks the same as an empty
		// one.
		return settings.getString(key,"");
	}

	@Override
	public void removeObjectForKey(String key) {
		SharedPreferences settings = sharedActivity.getSharedPreferences("GamePref", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.remove(key);
		editor.commit();
	}

	@Override
	public NSArray getAllKeys() {
		SharedPreferences settings = sharedActivity.getSharedPreferences("GamePref", Context.MODE_PRIVATE);
		// getAll includes keys of every type. The key set is copied into a new String array before
		// it is wrapped.
		Set<String> keys =  settings.getAll().keySet();
		return new NSArray(keys.toArray(new String[keys.size()]));
	}

	@Override
	public boolean contains(String key) {
		SharedPreferences settings = sharedActivity.getSharedPreferences("GamePref", Context.MODE_PRIVATE);
		// True for a key stored under any type, including one written by a setter other than
		// setString.
		return settings.contains(key);
	}


}
