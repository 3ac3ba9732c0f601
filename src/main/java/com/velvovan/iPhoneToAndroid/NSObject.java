package com.velvovan.iPhoneToAndroid;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Root of the iOS-style classes. It carries the activity in front, which Activity_iPhone sets, and
 * moves work onto the UI thread.
 */
public class NSObject {

	/**
	 * The activity currently in front; Activity_iPhone sets it in onCreate and onResume.
	 */
	public static Activity sharedActivity;

	/**
	 * Returns true on the UI thread, where the caller does its work at once. Elsewhere the
	 * invocation is posted to the UI thread, where it calls the caller again, and false is
	 * returned so that the caller skips the work.
	 */
	public static boolean uiThreadCheck(NSInvocationOperation inv) {
		// The main looper identifies the UI thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			return true;
		}
		if (sharedActivity != null) {
			// Off the UI thread, both paths queue the invocation rather than run it, so it runs
			// only after this method has returned.
			sharedActivity.runOnUiThread(inv);
		} else {
			new Handler(Looper.getMainLooper()).post(inv);
		}
		return false;
	}
}
