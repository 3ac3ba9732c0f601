/*
 * Runs on a Timer thread and passes the button re-enabling to the controller's UI handler as a
 * DialogueEnableRunnable.
 */
package com.velvovan.dcgt.stage;

import java.util.TimerTask;

class DialogueEnableTask extends TimerTask
{
	final StageViewController owner;
	DialogueEnableTask(StageViewController controller){
		owner = controller;
	}
	public void run(){
		owner.mUIThreadHandler.post(new DialogueEnableRunnable(this));
	}
};
