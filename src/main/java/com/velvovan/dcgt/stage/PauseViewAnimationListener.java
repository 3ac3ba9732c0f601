/*
 * When the pause view's animation ends, this listener hides the view at once and posts its removal
 * one millisecond later through the UI handler. It reaches the controller through the
 * ReleasePauseViewRunnable it was built with, and the removal runs as a separate step after this
 * callback returns.
 */
package com.velvovan.dcgt.stage;

import android.view.View;
import android.view.animation.Animation;

class PauseViewAnimationListener implements Animation.AnimationListener
{
	final ReleasePauseViewRunnable task;
	PauseViewAnimationListener( ReleasePauseViewRunnable o) {
		task = o;
	}
	
	public void onAnimationEnd(Animation animation) {
		task.owner.mPauseView.setVisibility( View.INVISIBLE );
		task.owner.mUIThreadHandler.postDelayed( new ReleasePauseViewDelayedRunnable(this), 1);
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

	public void onAnimationStart(Animation animation) {
		
	}
};
