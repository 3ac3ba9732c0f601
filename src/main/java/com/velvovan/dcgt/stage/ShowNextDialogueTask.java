/*
 * Timer task that, when it fires, posts a ShowNextDialogueRunnable to the controller's UI handler
 * so that the next dialogue line is shown on that handler's thread.
 */
package com.velvovan.dcgt.stage;

import java.util.TimerTask;

class ShowNextDialogueTask extends TimerTask
{
	final StageViewController owner;
	ShowNextDialogueTask(StageViewController controller){
		owner = controller;
	}
	public void run(){
		owner.mUIThreadHandler.post( new ShowNextDialogueRunnable(this) );
	}
};
