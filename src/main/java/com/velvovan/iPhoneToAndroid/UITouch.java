package com.velvovan.iPhoneToAndroid;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

/**
 * One touch, wrapping the MotionEvent it came from. Locations are in the coordinates of the
 * view that received the event.
 */
public class UITouch {

	private MotionEvent mEvent;

	public UITouch(MotionEvent event) {
		mEvent = event;
	}

	public MotionEvent toMotionEvent() {
		return mEvent;
	}

	/**
	 * The touch keeps no view of its own: null, meaning the view that received the event.
	 */
	public View view() {
		return null;
	}

	/**
	 * The view argument is not used; see view().
	 */
	public PointF locationInView(View view) {
		// Coordinates of the event's first pointer, in the receiving view's space.
		return new PointF(mEvent.getX(), mEvent.getY());
	}

	/**
	 * The position before this move: the event's last historical sample, or the current position
	 * when it has none.
	 */
	public PointF previousLocationInView(View view) {
		int history = mEvent.getHistorySize();
		if (history == 0) {
			return locationInView(view);
		}
		// Historical samples run oldest first, so index history - 1 is the sample just before the
		// current position.
		return new PointF(mEvent.getHistoricalX(history - 1), mEvent.getHistoricalY(history - 1));
	}
}
