// Stand-in for the Amazon in-app purchasing SDK: not the real SDK; purchases answer unpaid unless a test sets it to pay.
package com.amazon.inapp.purchasing;

public interface PurchasingObserver {
	void onPurchaseResponse(String requestId, String sku, boolean successful);
}
