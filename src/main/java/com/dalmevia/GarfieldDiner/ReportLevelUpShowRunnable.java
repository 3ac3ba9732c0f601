/*
 * Shows the owner's level-up icon and starts the stored animation set on it each time it runs.
 * View changes must run on the UI thread, so it has to be executed there, for instance through a
 * post.
 */
package com.dalmevia.GarfieldDiner;

import android.view.View;
import android.view.animation.AnimationSet;

class ReportLevelUpShowRunnable implements Runnable
{
	final FruitStageViewController owner;
	final AnimationSet animationSet;
	
	ReportLevelUpShowRunnable(FruitStageViewController pOwner, AnimationSet pAnimationSet)
	{
		owner = pOwner;
		animationSet = pAnimationSet;
	}
	
	@Override
	public void run()
	{
		owner.mReportLevelUpImageView.setVisibility(View.VISIBLE);
		owner.mReportLevelUpImageView.startAnimation(animationSet);

	}
}
