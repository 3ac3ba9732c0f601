/*
 * Callback interface receiving Android MotionEvents for touch began, moved, ended and cancelled,
 * each returning a boolean.
 */
package com.velvovan.dcgraphicengine;

import android.view.MotionEvent;

public interface DCTouchDelegate
{
	public boolean dcTouchesBegan(MotionEvent motion);
	public boolean dcTouchesMoved(MotionEvent motion);
	public boolean dcTouchesEnded(MotionEvent motion);
	public boolean dcTouchesCancelled(MotionEvent motion);
}
