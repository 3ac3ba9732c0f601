/*
 * When the report view's animation ends, this listener turns touch dispatch to the OpenGL scene
 * back on and then has the controller remove the report view. Start and repeat events are ignored.
 */
package com.velvovan.dcgt.stage;

import android.view.animation.Animation;

class ReportViewAnimationListener implements Animation.AnimationListener
{
	final StageViewController owner;
	ReportViewAnimationListener(StageViewController controller) {
		owner = controller;
	}
	
	public void onAnimationEnd(Animation animation) {
		owner.setEAGLViewTouchEnable();
		owner.releaseReportView();
	}

	public void onAnimationRepeat(Animation animation) {
		
	}

	public void onAnimationStart(Animation animation) {
		
	}
};
