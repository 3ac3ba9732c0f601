/*
 * Posted by PauseViewAnimationListener, it reaches the controller through the listener's runnable
 * and removes the pause view.
 */
package com.velvovan.dcgt.stage;

class ReleasePauseViewDelayedRunnable implements Runnable
{
	final PauseViewAnimationListener listener;
	ReleasePauseViewDelayedRunnable( PauseViewAnimationListener o) {
		listener = o;
	}
	public void run() {
		listener.task.owner.releasePauseView();
	}
};
