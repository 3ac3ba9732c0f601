/*
 * Checks that a button built from an image, a target and a method name calls that method on a tap
 * inside it, and does not call it on a tap beside it. The test prepares the settings, SD art,
 * shared activity and engine before it builds the button. Taps are given in GL points and
 * converted to view coordinates, and tear-down releases the engine singleton.
 */
package com.velvovan.dcgt.button;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dalmevia.GarfieldDiner.FruitGameSetting;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.iPhoneToAndroid.NSObject;

import org.cocos2d.nodes.CCDirector;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCButtonTest {

	public static class Target {
		/**
		 * Counts calls to confirmPressed, which the button knows only by the string name it was
		 * given.
		 */
		int presses;

		public void confirmPressed() {
			presses++;
		}
	}

	@After
	public void tearDown() {
		DCGraphicEngine.releaseManager();
	}

	private static void tap(DCGraphicEngine engine, float glX, float glY) {
		// Flips y because the GL origin is bottom-left and the view's origin is top-left.
		float y = CCDirector.sharedDirector().winSize().height - glY;
		long t = SystemClock.uptimeMillis();
		engine.getCCGLSurfaceView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, glX, y, 0));
		// The up follows the down by 50 ms, so the press completes.
		engine.getCCGLSurfaceView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, glX, y, 0));
	}

	@Test
	public void tapOnButtonCallsItsTarget() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FruitGameSetting.init(activity);
		com.velvovan.dcgt.GameSetting.USING_HD_ASSETS = false;	// SD art, as GameUnit chooses for this screen at the start
		NSObject.sharedActivity = activity;
		DCGraphicEngine engine = DCGraphicEngine.sharedManager();
		engine.attachToView((ViewGroup) activity.findViewById(android.R.id.content), activity);
		Target target = new Target();
		CCButton button = new CCButton("btn_confirm.png", target, "confirmPressed", null); // 60 x 30
		button.setPosition(160, 100);
		engine.layer().addChild(button);
		// Lets queued looper work run before the first tap.
		shadowOf(Looper.getMainLooper()).idle();

		// A point 40 scaled units right of centre lies past the 30-unit half-width of the 60-wide
		// image, so the tap must miss. At a scale of 2, for example, it lands at 240 while the
		// right edge is at 220.
		tap(engine, 160 + 40 * button.getScaleX(), 100);
		assertEquals("a tap beside the button", 0, target.presses);
		tap(engine, 160, 100);
		assertEquals(1, target.presses);
	}
}
