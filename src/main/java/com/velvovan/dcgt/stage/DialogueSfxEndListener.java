/*
 * Animation listener that reacts only to the end of an animation, by having the controller play
 * the sound of the dialogue line at the head of its queue.
 */
package com.velvovan.dcgt.stage;

import android.view.animation.Animation;

class DialogueSfxEndListener implements Animation.AnimationListener
{
	final StageViewController owner;
	DialogueSfxEndListener(StageViewController controller) {
		owner = controller;
	}
	public void onAnimationEnd(Animation animation) {
		owner.playDialogueSfx();
	}
	
	public void onAnimationRepeat(Animation animation) {
		
	}
	
	public void onAnimationStart(Animation animation) {
		
	}
};
