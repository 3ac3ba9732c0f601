/*
 * Posted by PurchaseViewAnimationListener after its animation ends, it has the listener's
 * controller remove the purchase view.
 */
package com.velvovan.dcgt.stage;

class ReleasePurchaseViewRunnable implements Runnable
{
	final PurchaseViewAnimationListener listener;
	ReleasePurchaseViewRunnable( PurchaseViewAnimationListener o) {
		listener = o;
	}
	public void run() {
		listener.owner.releasePurchaseView();
	}
};
