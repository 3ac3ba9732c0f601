// Stand-in for the Muneris SDK (ads, offers, analytics, billing, messages): not the real SDK; accepts calls, billing answers unpaid.
package muneris.android.facebook;

import com.facebook.android.Facebook;

public interface FacebookListener {
	void onFbReady(Facebook facebook);
	void onFbUserCancel(Facebook facebook);
	void onFbLogout(Facebook facebook);
	void onFbError(Facebook facebook);
}
