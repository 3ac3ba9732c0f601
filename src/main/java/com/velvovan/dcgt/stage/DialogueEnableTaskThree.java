/*
 * Runs on a Timer thread and passes the button re-enabling to the controller's UI handler as a
 * DialogueEnableRunnableThree.
 */
package com.velvovan.dcgt.stage;

import java.util.TimerTask;

class DialogueEnableTaskThree extends TimerTask
{
	final StageViewController owner;
	DialogueEnableTaskThree(StageViewController controller){
		owner = controller;
	}
	public void run(){
		owner.mUIThreadHandler.post(new DialogueEnableRunnableThree(this));
	}
};
