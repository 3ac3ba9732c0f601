/*
 * Base activity that makes itself NSObject.sharedActivity on create and again on every resume, so
 * the activity most recently brought to the front is the one the shared reference points to.
 */
package com.velvovan.iPhoneToAndroid;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

public class Activity_iPhone extends Activity {
	
	public static final String PREFS_NAME = "GamePref";
	
	public void onWindowSizeUpdated() {}
	public SharedPreferences settings() 
	{
		// Every subclass reads and writes the same private preferences file.
		return getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		NSObject.sharedActivity = this;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume because another activity may have taken the shared slot while this
		// one was paused.
		NSObject.sharedActivity = this;
	}
}
