/*
 * Animation listener that acts only when an animation ends: it asks the controller to play the
 * sound of the dialogue line at the head of its queue. Start and repeat events do nothing.
 */
package com.velvovan.dcgt.stage;

import android.view.animation.Animation;

class DialogueSfxAnimationListener implements Animation.AnimationListener
{
	final StageViewController owner;
	DialogueSfxAnimationListener(StageViewController controller) {
		owner = controller;
	}
	
	public void onAnimationStart(Animation animation) {
		
	}

	public void onAnimationEnd(Animation animation) {
		owner.playDialogueSfx();
	}

	public void onAnimationRepeat(Animation animation) {
		
	}
};
