/*
 * Shows the controller's next queued dialogue line; ShowNextDialogueTask posts it to the UI
 * handler.
 */
package com.velvovan.dcgt.stage;

class ShowNextDialogueRunnable implements Runnable
{
	final ShowNextDialogueTask task;
	ShowNextDialogueRunnable(ShowNextDialogueTask o) {
		task = o;
	}
	public void run() {
		task.owner.showNextDialogue();
	}
};
