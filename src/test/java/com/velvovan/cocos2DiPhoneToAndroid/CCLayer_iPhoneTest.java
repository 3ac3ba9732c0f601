/*
 * Checks that touch-enabled layers registered with the cocos2d touch dispatcher are offered a
 * press in priority order, and that once the first layer reports the press handled, the next layer
 * no longer receives it. A nested layer subclass counts its began calls and returns an answer the
 * test can switch. The test builds an activity and attaches the shared engine to it, and tear-down
 * releases the engine so the singleton does not carry into the next test.
 */
package com.velvovan.cocos2DiPhoneToAndroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.iPhoneToAndroid.NSSet;
import com.velvovan.iPhoneToAndroid.UIEvent;

import org.cocos2d.events.CCTouchDispatcher;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CCLayer_iPhoneTest {

	/** A layer that sees every touch (targeted, not swallowing) at its priority and takes it when told to. */
	static class Layer extends CCLayer_iPhone {
		/**
		 * Dispatcher priority: in cocos2d a lower value is offered touches earlier, so the layer
		 * at -2 comes before the one at -1.
		 */
		final int priority;
		boolean takes;
		int began;

		Layer(int priority) {
			this.priority = priority;
			setIsTouchEnabled(true);
		}

		@Override
		protected void registerWithTouchDispatcher() {
			// The false asks the dispatcher not to swallow touches, so whether the press stops
			// here depends on what ccTouchesBegan returns.
			CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, priority, false);
		}

		@Override
		public boolean ccTouchesBegan(NSSet touches, UIEvent event) {
			began++;
			return takes;
		}
	}

	@After
	public void tearDown() {
		DCGraphicEngine.releaseManager();
	}

	private static void touchDown(DCGraphicEngine engine) {
		long t = SystemClock.uptimeMillis();
		// Only an ACTION_DOWN at (50, 60) is sent, with no matching up, so each call is a fresh
		// press.
		engine.getCCGLSurfaceView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 60, 0));
	}

	@Test
	public void handledTouchIsConsumedForTheNextLayer() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DCGraphicEngine engine = DCGraphicEngine.sharedManager();
		engine.attachToView((ViewGroup) activity.findViewById(android.R.id.content), activity);
		Layer first = new Layer(-2);
		Layer next = new Layer(-1);
		engine.layer().addChild(first);
		engine.layer().addChild(next);
		// Drains pending main-looper tasks, so work queued by attaching and adding children has
		// run before the first touch.
		shadowOf(Looper.getMainLooper()).idle();

		touchDown(engine);
		assertEquals(1, first.began);
		assertEquals("an unhandled touch goes on", 1, next.began);

		// From here the first layer returns true, so the next layer's count must stay at 1.
		first.takes = true;
		touchDown(engine);
		assertEquals(2, first.began);
		assertEquals("a handled touch stops at the first layer", 1, next.began);
	}
}
