/*
 * Hides and clears the owner's level-up icon when an animation it listens to ends; start and
 * repeat events are ignored. The owner's icon field is read at that moment, so it must still be
 * set, not cleared by releaseReportView.
 */
package com.dalmevia.GarfieldDiner;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;

class ReportLevelUpAnimationListener implements AnimationListener
{
	final FruitStageViewController owner;
	
	ReportLevelUpAnimationListener(FruitStageViewController pOwner)
	{
		owner = pOwner;
	}
	
	public void onAnimationEnd(Animation animation)
	{
		owner.mReportLevelUpImageView.setVisibility(View.INVISIBLE);
		owner.mReportLevelUpImageView.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {}
}
