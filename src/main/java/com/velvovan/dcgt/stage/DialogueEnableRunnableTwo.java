/*
 * Posted by DialogueEnableTaskTwo to the UI handler, it re-enables the owning controller's
 * dialogue OK and Next buttons, skipping either one that is null.
 */
package com.velvovan.dcgt.stage;

class DialogueEnableRunnableTwo implements Runnable
{
	final DialogueEnableTaskTwo task;
	DialogueEnableRunnableTwo(DialogueEnableTaskTwo o) {
		task = o;
	}
	public void run() {
		if (task.owner.mDialogueOKButton != null)
			task.owner.mDialogueOKButton.setEnabled(true);
		if (task.owner.mDialogueNextButton != null )
			task.owner.mDialogueNextButton.setEnabled(true);
	}
};
