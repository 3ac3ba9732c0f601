package com.dalmevia.GarfieldDiner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.dcgt.dailyRewards.NetworkTime;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionManager;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.PrettyStage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.junit.Assert;
import java.lang.reflect.Field;
import org.cocos2d.types.CGPoint;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Drives the game as Android does under Robolectric: starts the root activity, runs the main
 * looper on Robolectric's clock, and taps the game's surface with MotionEvents.
 */
public class GameDriver
{
	public ActivityController<GarfieldDinerActivity> controller;
	public GarfieldDinerActivity activity;

	/** Runs the splash screen until it starts its root activity, and returns that Intent. */
	public static Intent splash() throws InterruptedException
	{
		SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
		Intent next = null;
		// the splash counts its delay on a thread in real time
		for (int i = 0; i < 300 && next == null; i++)
		{
			Thread.sleep(50);
			next = shadowOf(splash).getNextStartedActivity();
		}
		return next;
	}

	/** Starts the root activity (as the splash's Intent does) and lets the title show. */
	public static GameDriver start(Intent intent)
	{
		// a long track: a short looping one makes Robolectric queue its playback events twice a loop
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		// as in a new process: no profile store or card list left from an earlier test
		DCProfileManager.shutdown();
		PrettyCardCollectionManager.releaseManager();
		// the daily rewards' time server: this machine (a closed port) unless a test starts the stand-in
		if (System.getProperty(NetworkTime.TIME_URL_PROPERTY) == null)
			System.setProperty(NetworkTime.TIME_URL_PROPERTY, "http://127.0.0.1:9/time.php");
		GameDriver d = new GameDriver();
		// setup() runs create, start and resume. Focus is then given as the system does once the
		// window shows.
		d.controller = Robolectric.buildActivity(GarfieldDinerActivity.class, intent).setup();
		d.controller.windowFocusChanged(true);
		d.activity = d.controller.get();
		d.run(2000);
		return d;
	}

	public static GameDriver start()
	{
		return start(null);
	}

	/** From the title to the main menu, its buttons popped in. */
	public GameDriver toMenu()
	{
		// The centre of the layout, then 4 s of game time for the menu buttons to pop in.
		tapXib(240, 160);
		run(4000);
		return this;
	}

	/** The running stage: that of the StageViewController among the root view's children. */
	public PrettyStage stage()
	{
		// Null while no StageViewController is attached, for example on the menu.
		for (int i = 0; i < rootView().getChildCount(); i++)
			if (rootView().getChildAt(i) instanceof StageViewController)
				return ((StageViewController) rootView().getChildAt(i)).mStage;
		return null;
	}

	private static boolean shown(CCNode view)
	{
		// Attached only; unlike DialogueTest.onScreen, visibility is not checked.
		return view != null && view.getParent() != null;
	}

	/** Menu, Play, stage; closes the one-time update gift and skips the first tutorial. */
	public PrettyStage toPreparedStage() throws InterruptedException
	{
		toMenu();
		tapXib(243, 265);
		Assert.assertTrue(waitForState(PROGRAM_STATE.PROGRAM_STAGE_STATE, 60));
		run(2000);
		FruitPrettyStage stage = (FruitPrettyStage) stage();
		boolean giftSeen = false;
		// Up to 100 rounds of 100 ms real and 100 ms game time. The loop ends early only after the
		// gift has been seen and both it and the dialogue are gone. If the gift never shows, all
		// 100 rounds run.
		for (int i = 0; i < 100 && !(giftSeen && !shown(stage.mGameUpdateMsgView) && !shown(stage.dialogueView)); i++)
		{
			// Real time lets worker threads progress between looper runs.
			Thread.sleep(100);
			run(100);
			if (shown(stage.mGameUpdateMsgView))
			{
				giftSeen = true;
				run(1000);
				// its OK, again if it had not yet scaled in
				for (int j = 0; j < 10 && shown(stage.mGameUpdateMsgView); j++)
				{
					// (234, 224) is the gift's OK. It is tapped at most 10 times.
					tapXib(234, 224);
					run(1000);
				}
			}
			else if (shown(stage.dialogueView))
			{
				tapXib(240, 160);	// the dialogue's Skip
				run(1000);
			}
		}
		Assert.assertEquals(STAGE_STATE.STAGE_PREPARE, stage.stageState);
		metTheVIP();
		return stage;
	}

	/** This player has already met the one VIP a profile gets (5 % per customer otherwise), so no VIP banner stops the menu bar at random. */
	public static void metTheVIP()
	{
		// Replaces the whole "vipData" entry, so anything else it held is dropped.
		NSMutableDictionary vip = new NSMutableDictionary();
		vip.setObject(new NSNumber(1), FruitPrettyStage.VIP_SHOWN_KEY);
		DCProfileManager.sharedManager().getCurrentProfile().dict().setObject(vip, "vipData");
	}

	public View surface()
	{
		return DCGraphicEngine.sharedManager().getCCGLSurfaceView();
	}

	/** Advances Robolectric's clock, running the main looper every 50 ms. */
	public void run(long ms)
	{
		// Time advances in 50 ms steps, rounded up: run(120) idles 150 ms, and run(0) idles
		// nothing.
		for (long t = 0; t < ms; t += 50)
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
	}

	/** Alternates real time (worker threads) with game time until the state is reached. */
	public boolean waitForState(PROGRAM_STATE state, int seconds) throws InterruptedException
	{
		// Each round is 100 ms real and 250 ms game time. With 60 seconds that is 240 rounds:
		// about 24 s real and 60 s game.
		for (int i = 0; i < seconds * 4 && activity.getCurrentProgramState() != state; i++)
		{
			Thread.sleep(100);
			run(250);
		}
		return activity.getCurrentProgramState() == state;
	}

	/** Taps the surface at a point of the 480x320 layout the game's positions use. */
	public void tapXib(float x, float y)
	{
		View v = surface();
		// Scales the layout point to surface pixels. On a 960x640 surface, (240, 160) becomes
		// (480, 320). Y counts from the top, as in Android.
		tap(v, x * v.getWidth() / 480f, y * v.getHeight() / 320f);
	}

	public void tap(View v, float x, float y)
	{
		long t = SystemClock.uptimeMillis();
		// Both events share the down time, and the up is stamped 50 ms later. The looper runs only
		// after the up.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		run(100);
	}

	/** The value of a field of an object or of its superclasses, whatever its access. */
	public static Object field(Object owner, String name) throws Exception
	{
		// Searches from the object's own class upward, so a field hiding one of the same name in a
		// superclass is the one read.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass())
		{
			try
			{
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(owner);
			}
			catch (NoSuchFieldException e)
			{
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** Where a point of a node's own space stands in the scene (origin bottom-left). */
	public static CGPoint world(CCNode node, float x, float y)
	{
		// convertToNodeSpace maps scene to node. Its images of the origin and the two unit vectors
		// give that affine map, which is inverted with Cramer's rule. Example: a node at the
		// origin scaled by 2 gives a = (0.5, 0) and b = (0, 0.5), so det = 0.25, and (10, 10) maps
		// to (20, 20). A node scaled to zero gives det = 0.
		CGPoint o = node.convertToNodeSpace(0, 0), a = node.convertToNodeSpace(1, 0), b = node.convertToNodeSpace(0, 1);
		float tx = x - o.x, ty = y - o.y;
		float ax = a.x - o.x, ay = a.y - o.y, bx = b.x - o.x, by = b.y - o.y, det = ax * by - bx * ay;
		return CGPoint.make((tx * by - bx * ty) / det, (ax * ty - tx * ay) / det);
	}

	/** Taps a node at a point given as fractions of its size. */
	public void tapNode(CCNode node, float fx, float fy)
	{
		CGPoint p = world(node, node.getContentSize().width * fx, node.getContentSize().height * fy);
		// Scene y grows upward and surface y grows downward, so y is flipped against the surface
		// height.
		tap(surface(), p.x, surface().getHeight() - p.y);
	}

	/** Taps the centre of a node. */
	public void tapNode(CCNode node)
	{
		tapNode(node, 0.5f, 0.5f);
	}

	/** Drags a customer onto a facility: the customer is drawn 25 points above the finger while dragged. */
	public void dragTo(PrettyFacilityUser u, PrettyFacility f)
	{
		CGPoint from = u.sprite().getPosition(), to = f.sprite().getPosition();
		// The drag starts 8 points above the customer's position. The target is lowered by 25 so
		// the dragged sprite lands on the facility's user position.
		drag(u.sprite().getParent(), CGPoint.make(from.x, from.y + 8),
				CGPoint.make(to.x + f.getFacilityUserPosOffset().x, to.y + f.getFacilityUserPosOffset().y - 25));
	}

	/** Drags a finger between two points of a node's space, in five moves. */
	private void drag(CCNode space, CGPoint from, CGPoint to)
	{
		CGPoint a = world(space, from.x, from.y), b = world(space, to.x, to.y);
		long down = SystemClock.uptimeMillis();
		touch(MotionEvent.ACTION_DOWN, a, down);
		// Moves at fractions 0.2 to 1.0 of the way, so the last move is already at b when the
		// finger lifts.
		for (int i = 1; i <= 5; i++)
			touch(MotionEvent.ACTION_MOVE, CGPoint.make(a.x + (b.x - a.x) * i / 5, a.y + (b.y - a.y) * i / 5), down);
		touch(MotionEvent.ACTION_UP, b, down);
	}

	private void touch(int action, CGPoint p, long down)
	{
		// Flips y against the director's window height, not the surface height as tapNode does.
		surface().dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, CCDirector.sharedDirector().winSize().height - p.y, 0));
		run(50);
	}

	/** Writes a PNG of the window. */
	public void screenshot(File file) throws Exception
	{
		View root = activity.getWindow().getDecorView();
		// The window must already be laid out; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file))
		{
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	public ViewGroup rootView()
	{
		return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public void finish()
	{
		// let the game's own worker threads (sounds) end while their activity lives
		try
		{
			// Five rounds of 50 ms real and 100 ms game time.
			for (int i = 0; i < 5; i++)
			{
				Thread.sleep(50);
				run(100);
			}
		}
		catch (InterruptedException e)
		{
		}
		// the root activity releases the engine and the profile store
		controller.pause().stop().destroy();
	}
}
