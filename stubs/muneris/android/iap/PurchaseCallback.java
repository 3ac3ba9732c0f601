// Stand-in for the Muneris SDK (ads, offers, analytics, billing, messages): not the real SDK; accepts calls, billing answers unpaid.
package muneris.android.iap;

import muneris.android.core.exception.MunerisException;

public interface PurchaseCallback {
	void onPurchaseComplete(String packageId);
	void onPurchaseFail(String packageId, MunerisException error);
	void onPurchaseCancel(String packageId);
}
