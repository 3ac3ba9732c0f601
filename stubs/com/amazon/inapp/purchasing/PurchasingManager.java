// Stand-in for the Amazon in-app purchasing SDK: not the real SDK; a purchase request is taken and never answered (nothing
// in the program registers an observer for answers), so nothing is ever paid.
package com.amazon.inapp.purchasing;

public final class PurchasingManager {
	private static int nextRequestId = 1;

	/** Takes the request and returns its id; no answer follows. */
	public static synchronized String initiatePurchaseRequest(String sku) {
		return Integer.toString(nextRequestId++);
	}
}
