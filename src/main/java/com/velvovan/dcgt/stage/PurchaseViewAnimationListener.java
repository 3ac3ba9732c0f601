/*
 * When the purchase view's animation ends, this listener hides the view at once and posts its
 * removal one millisecond later through the UI handler. ReleasePurchaseViewRunnable reads the
 * controller back from this listener, so the removal runs as a separate step after this callback
 * returns.
 */
package com.velvovan.dcgt.stage;

import android.view.View;
import android.view.animation.Animation;

class PurchaseViewAnimationListener implements Animation.AnimationListener
{
	final StageViewController owner;
	PurchaseViewAnimationListener(StageViewController controller) {
		owner = controller;
	}
	
	public void onAnimationEnd(Animation animation) {
		owner.mPurchaseView.setVisibility( View.INVISIBLE );
		owner.mUIThreadHandler.postDelayed( new ReleasePurchaseViewRunnable(this), 1);
	}
	
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	public void onAnimationStart(Animation animation) {
		
	}
};
