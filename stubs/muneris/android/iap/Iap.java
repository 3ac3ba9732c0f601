// Stand-in for the Muneris SDK (ads, offers, analytics, billing, messages): not the real SDK; accepts calls, billing answers unpaid.
package muneris.android.iap;

import android.app.Activity;

import java.util.List;

import muneris.android.core.Muneris;
import muneris.android.core.exception.MunerisException;

public final class Iap {
	private static volatile boolean paysForTests = false;

	/** For tests only: true makes the next purchases succeed. Default (and after false): unpaid. */
	public static void setPaysForTests(boolean pays) {
		paysForTests = pays;
	}

	/** Answers at once, to the PurchaseCallback added last with Muneris.addCallback: failed unless a test set it to pay. */
	public static void requestPurchase(String packageId, Activity activity) {
		List<PurchaseCallback> registered = Muneris.callbacks(PurchaseCallback.class);
		if (registered.isEmpty())
			return;
		PurchaseCallback callback = registered.get(registered.size() - 1);
		if (paysForTests)
			callback.onPurchaseComplete(packageId);
		else
			callback.onPurchaseFail(packageId, new MunerisException("Purchase not paid (stand-in billing)"));
	}
}
