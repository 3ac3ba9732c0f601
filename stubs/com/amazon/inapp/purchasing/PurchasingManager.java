// Stand-in for the Amazon in-app purchasing SDK: not the real SDK; purchases answer unpaid unless a test sets it to pay.
package com.amazon.inapp.purchasing;

public final class PurchasingManager {
	private static volatile boolean paysForTests = false;
	private static volatile PurchasingObserver observer;
	private static int nextRequestId = 1;

	/** For tests only: true makes the next purchases succeed. Default (and after false): unpaid. */
	public static void setPaysForTests(boolean pays) {
		paysForTests = pays;
	}

	public static void registerObserver(PurchasingObserver purchasingObserver) {
		observer = purchasingObserver;
	}

	/** Answers at once to the registered observer: unsuccessful unless a test set it to pay. */
	public static String initiatePurchaseRequest(String sku) {
		String requestId;
		synchronized (PurchasingManager.class) {
			requestId = Integer.toString(nextRequestId++);
		}
		PurchasingObserver current = observer;
		if (current != null)
			current.onPurchaseResponse(requestId, sku, paysForTests);
		return requestId;
	}
}
