// Stand-in for the Muneris SDK (ads, offers, analytics, billing, messages): not the real SDK; accepts calls, billing answers unpaid.
package muneris.android.social;

import android.app.Activity;

import com.facebook.android.Facebook;

import muneris.android.facebook.FacebookListener;

public final class Social {
	/** No sign-in happens: the listener hears that the user cancelled. */
	public static void fbAccess(Activity activity, FacebookListener listener) {
		listener.onFbUserCancel(new Facebook());
	}
}
