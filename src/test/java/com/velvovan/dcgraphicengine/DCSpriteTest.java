/*
 * Checks sprites placed on the engine's layer. A plain sprite must take its image's size and pass
 * taps to its touch delegate only inside its scaled box. An animated sprite must step through the
 * frames of its sheet as the main looper's fake clock advances. Setup initialises the game
 * settings, chooses SD art, sets the shared activity and attaches the engine, and tear-down
 * releases the engine singleton.
 */
package com.velvovan.dcgraphicengine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.dalmevia.GarfieldDiner.FruitGameSetting;
import com.velvovan.iPhoneToAndroid.NSObject;

import java.time.Duration;

import org.cocos2d.nodes.CCDirector;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DCSpriteTest {

	private DCGraphicEngine engine;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FruitGameSetting.init(activity);
		com.velvovan.dcgt.GameSetting.USING_HD_ASSETS = false;	// SD art, as GameUnit chooses for this screen at the start
		NSObject.sharedActivity = activity;
		engine = DCGraphicEngine.sharedManager();
		engine.attachToView((ViewGroup) activity.findViewById(android.R.id.content), activity);
		// Lets pending looper work run, so the engine is ready before a test adds nodes.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void tearDown() {
		DCGraphicEngine.releaseManager();
	}

	/** Taps the surface at a point given in GL coordinates (origin bottom-left); true if the sprite's delegate got it. */
	private boolean tap(float glX, float glY, Recorder recorder) {
		// Compares against a count rather than a flag, so the result reflects only this tap.
		int before = recorder.began;
		// The view's y grows downward from the top, so on a window 480 high a GL y of 200 becomes
		// 280.
		float y = CCDirector.sharedDirector().winSize().height - glY;
		long t = SystemClock.uptimeMillis();
		engine.getCCGLSurfaceView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, glX, y, 0));
		// The matching up follows 50 ms later, so each tap is a complete press and no touch stays
		// open for the next tap.
		engine.getCCGLSurfaceView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, glX, y, 0));
		return recorder.began > before;
	}

	private static class Recorder implements DCTouchDelegate {
		int began;

		public boolean dcTouchesBegan(MotionEvent motion) {
			began++;
			// Returning true claims the touch.
			return true;
		}

		public boolean dcTouchesMoved(MotionEvent motion) {
			return false;
		}

		public boolean dcTouchesEnded(MotionEvent motion) {
			return false;
		}

		public boolean dcTouchesCancelled(MotionEvent motion) {
			return false;
		}
	}

	@Test
	public void spriteHasImageSizeAndTakesTouchesInsideItsBoxOnly() {
		DCSprite sprite = new DCSprite("btn_confirm.png"); // 60 x 30
		Recorder recorder = new Recorder();
		sprite.addDelegate(recorder);
		sprite.setPosition(100, 200);
		engine.layer().addChild(sprite);

		assertEquals(60, sprite.getContentSize().width, 0);
		assertEquals(30, sprite.getContentSize().height, 0);
		// Half the box in window units. At a scale of 1.5, for example, that is 45 by 22.5. The
		// taps below sit 2 units inside these edges or 3 units outside them.
		float halfW = 30 * sprite.getScaleX(), halfH = 15 * sprite.getScaleY();
		assertTrue("centre", tap(100, 200, recorder));
		// Up and left of the centre, 2 units in from the top-left corner.
		assertTrue("near a corner", tap(100 - halfW + 2, 200 + halfH - 2, recorder));
		assertFalse("right of the box", tap(100 + halfW + 3, 200, recorder));
		assertFalse("below the box", tap(100, 200 - halfH - 3, recorder));
		// Only the two taps inside the box reached the recorder.
		assertEquals(2, recorder.began);
	}

	@Test
	public void animatedSpritePlaysFramesOfTheSheetAsTheClockAdvances() {
		// cus01.plist: frames cus01_01.png at x 0 and cus01_02.png at x 21; cus01_Anim.plist: "WALK DOWN"
		// shows both at 4 fps, so each frame stays 0.25 s and the loop lasts 0.5 s.
		DCAnimatedSprite sprite = new DCAnimatedSprite("cus01.plist", "cus01_Anim.plist");
		sprite.setPosition(100, 100);
		engine.layer().addChild(sprite);
		sprite.playAnimation("WALK DOWN");
		assertTrue(sprite.isPlayingAnimation("WALK DOWN"));

		// At 0.1 s the first frame, at x 0, is showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		float first = sprite.getTextureRect().origin.x;
		// At 0.35 s the second frame, which starts at x 21 in the sheet, is showing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		float second = sprite.getTextureRect().origin.x;
		// At 0.6 s the 0.5 s loop has wrapped back to the first frame. Each sample falls
		// mid-frame, away from a frame boundary.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
		float third = sprite.getTextureRect().origin.x;

		assertEquals(0, first, 0);
		assertEquals(21, second, 0);
		assertEquals("the animation loops", 0, third, 0);
		assertNotEquals(first, second, 0);
	}
}
