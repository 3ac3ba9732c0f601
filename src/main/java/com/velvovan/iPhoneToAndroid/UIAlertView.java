package com.velvovan.iPhoneToAndroid;

import android.app.AlertDialog;

/**
 * An alert with a title, a message and one button that dismisses it. The delegate is kept for
 * the iOS signature only: no caller passes one, so no button is reported.
 */
public class UIAlertView {

	private String mTitle;
	private String mMessage;
	private String mCancelButtonTitle;

	public UIAlertView(String title, String message, Object delegate, String cancelButtonTitle) {
		mTitle = title;
		mMessage = message;
		mCancelButtonTitle = cancelButtonTitle;
	}

	/**
	 * May be called from any thread; the dialog is built and shown on the UI thread.
	 */
	public void show() {
		// The self-call is found by name through getMethod, so show must stay public, keep its
		// name and take no parameters.
		if (!NSObject.uiThreadCheck(new NSInvocationOperation(this, "show", new Class[]{}, new Object[]{}))) {
			return;
		}
		// NSObject.sharedActivity must be set, because the dialog is built on it.
		new AlertDialog.Builder(NSObject.sharedActivity)
				.setTitle(mTitle)
				.setMessage(mMessage)
				.setNeutralButton(mCancelButtonTitle, null)
				.show();
	}
}
