/*
 * Runs on a Timer thread and passes the button re-enabling to the controller's UI handler as a
 * DialogueEnableRunnableTwo.
 */
package com.velvovan.dcgt.stage;

import java.util.TimerTask;

class DialogueEnableTaskTwo extends TimerTask
{
	final StageViewController owner;
	DialogueEnableTaskTwo(StageViewController controller){
		owner = controller;
	}
	public void run(){
		owner.mUIThreadHandler.post(new DialogueEnableRunnableTwo(this));
	}
};
