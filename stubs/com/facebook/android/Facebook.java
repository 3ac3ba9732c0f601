// Stand-in for the old Facebook Android SDK: not the real SDK; accepts calls, posts nothing, dialogs report cancel.
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class Facebook {
	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}

	/** Sends nothing; answers with an empty JSON object. */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		return "{}";
	}

	/** Shows nothing; the listener hears that the dialog was cancelled. */
	public void dialog(Context context, String action, Bundle params, DialogListener listener) {
		listener.onCancel();
	}
}
