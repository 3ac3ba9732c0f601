/*
 * Removes the controller's pause view; hidePauseView posts it to the UI handler.
 */
package com.velvovan.dcgt.stage;

class ReleasePauseViewRunnable implements Runnable
{
	final StageViewController owner;
	ReleasePauseViewRunnable( StageViewController o ) {
		owner = o;
	}
	public void run() {
		owner.releasePauseView();
	}
};
