/*
 * Checks that the engine's update signal calls a listener method, found by reflection, about once
 * per frame while the main looper's fake clock advances, and that it passes the engine time under
 * the current-time key. The listener is added before the engine is attached to the activity's
 * content view, and tear-down releases the engine singleton.
 */
package com.velvovan.dcgraphicengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DCGraphicEngineTest {

	public static class Listener {
		int calls;
		float currentTime;

		public void onUpdate(Object sender, NSDictionary info) {
			calls++;
			// Keeps only the latest time, which the info dictionary holds as an NSNumber.
			currentTime = ((NSNumber) info.objectForKey(DCGraphicEngine.DCGraphicEngine_UserInfo_CurrentTime)).floatValue();
		}
	}

	@After
	public void tearDown() {
		DCGraphicEngine.releaseManager();
	}

	@Test
	public void updateSignalReachesListenerAsTheClockAdvances() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DCGraphicEngine engine = DCGraphicEngine.sharedManager();
		Listener listener = new Listener();
		// getMethod finds only public methods, so onUpdate must stay public with exactly these two
		// parameter types.
		engine.updateSignal().addListener(listener, Listener.class.getMethod("onUpdate", Object.class, NSDictionary.class));
		engine.attachToView((ViewGroup) activity.findViewById(android.R.id.content), activity);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		int calls = listener.calls;
		float time = listener.currentTime;
		// 200 ms at 60 updates per second is about 12 calls, and the bound of 8 leaves room for
		// timer drift.
		assertTrue("about one update per 1/60 s, got " + calls, calls >= 8);
		assertEquals(engine.getTime(), time, 1e-6);

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(listener.calls >= calls + 25);
		// Another 500 ms should add about 30 updates (at least 25 are required) and 0.5 s of
		// engine time, within 0.03 s.
		assertEquals(0.5f, listener.currentTime - time, 0.03f);
	}
}
