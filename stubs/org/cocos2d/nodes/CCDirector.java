// Stand-in for cocos2d-android (not the real engine): the director. It runs one scene and ticks on
// the main looper with an android.os.Handler (every animation interval, 1/60 s by default, via
// postDelayed): each tick steps the running actions (CCActionManager) and the named schedules
// (CCScheduler) by the time elapsed on SystemClock.uptimeMillis, then invalidates the view. Under
// Robolectric the main looper's clock therefore drives the game (e.g. ShadowLooper.idleFor).
// winSize is the attached view's size (the display's before it is laid out); GL coordinates have
// their origin at the bottom-left.
package org.cocos2d.nodes;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.actions.CCScheduler;
import org.cocos2d.layers.CCScene;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.transitions.CCTransitionScene;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCDirector {
	private static final CCDirector sharedDirector = new CCDirector();
	private static Context appContext;

	private CCGLSurfaceView openGLView;
	private CCScene runningScene;
	private final ArrayList<CCScene> sceneStack = new ArrayList<CCScene>();
	private boolean paused;
	private double animationInterval = 1 / 60.0;
	private Handler handler;
	private boolean ticking;
	private long lastTick;

	private final Runnable tick = new Runnable() {
		public void run() {
			if (!ticking) return;
			long now = SystemClock.uptimeMillis();
			float dt = (now - lastTick) / 1000f;
			lastTick = now;
			handler.postDelayed(this, Math.max(1, Math.round(animationInterval * 1000)));
			if (!paused) {
				CCActionManager.sharedManager().update(dt);
				CCScheduler.sharedScheduler().tick(dt);
			}
			if (openGLView != null) openGLView.invalidate();
		}
	};

	public static CCDirector sharedDirector() {
		return sharedDirector;
	}

	/** Shows the scenes in this view (a CCGLSurfaceView) and starts ticking. */
	public boolean attachInView(View view) {
		openGLView = (CCGLSurfaceView) view;
		appContext = view.getContext().getApplicationContext();
		startTicking();
		return true;
	}

	public CCGLSurfaceView getOpenGLView() {
		return openGLView;
	}

	public CCScene getRunningScene() {
		return runningScene;
	}

	public void runWithScene(CCScene scene) {
		replaceScene(scene);
	}

	/**
	 * Here the scene changes at once, inside this call; the engine only records the new scene and
	 * swaps it in when it next draws a frame. pushScene below does the same.
	 */
	public void replaceScene(CCScene scene) {
		if (runningScene != null) {
			runningScene.onExit();
			runningScene.cleanup();
		}
		enter(scene);
	}

	public void pushScene(CCScene scene) {
		if (runningScene != null) {
			runningScene.onExit();
			sceneStack.add(runningScene);
		}
		enter(scene);
	}

	private void enter(CCScene scene) {
		// The transition is not played here: its incoming scene is entered straight away, unlike
		// the engine, which animates from the old scene to it.
		if (scene instanceof CCTransitionScene) scene = ((CCTransitionScene) scene).getInScene();
		runningScene = scene;
		scene.onEnter();
		startTicking();
	}

	/** Stops the running scene and the ticking; the director can be used again afterwards. */
	public void end() {
		if (runningScene != null) {
			runningScene.onExit();
			runningScene.cleanup();
			runningScene = null;
		}
		for (CCScene s : sceneStack) s.cleanup();
		sceneStack.clear();
		ticking = false;
		if (handler != null) handler.removeCallbacks(tick);
		openGLView = null;
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		lastTick = SystemClock.uptimeMillis();
	}

	public boolean getIsPaused() {
		return paused;
	}

	public void setAnimationInterval(double interval) {
		animationInterval = interval;
	}

	/** No frame counter is drawn. */
	public void setDisplayFPS(boolean display) {
	}

	/** Always portrait (0): the view is drawn as it stands, never rotated. */
	public int getDeviceOrientation() {
		return 0;
	}

	public CGSize winSize() {
		if (openGLView != null && openGLView.getWidth() > 0 && openGLView.getHeight() > 0) {
			return CGSize.make(openGLView.getWidth(), openGLView.getHeight());
		}
		DisplayMetrics m = context() != null ? context().getResources().getDisplayMetrics()
				: Resources.getSystem().getDisplayMetrics();
		return CGSize.make(m.widthPixels, m.heightPixels);
	}

	/** View coordinates (origin top-left, y down) to GL coordinates (origin bottom-left, y up). */
	public CGPoint convertToGL(CGPoint p) {
		return CGPoint.make(p.x, winSize().height - p.y);
	}

	private void startTicking() {
		if (handler == null) handler = new Handler(Looper.getMainLooper());
		// a looper reset (as between Robolectric tests) drops the posted tick
		if (ticking && handler.hasCallbacks(tick)) return;
		ticking = true;
		lastTick = SystemClock.uptimeMillis();
		handler.postDelayed(tick, Math.max(1, Math.round(animationInterval * 1000)));
	}

	/** The application context: the attached view's, else the running application's. */
	public static Context context() {
		if (appContext == null) {
			try {
				appContext = (Application) Class.forName("android.app.ActivityThread")
						.getMethod("currentApplication").invoke(null);
			} catch (Exception e) {
				return null;
			}
		}
		return appContext;
	}

	/** Opens a file from the app's assets (or, for an absolute path, from the file system). */
	public static InputStream openAsset(String path) throws IOException {
		if (path.startsWith("/") && new File(path).isFile()) return new FileInputStream(path);
		Context c = context();
		if (c == null) throw new IOException("no application context to open " + path);
		return c.getAssets().open(path);
	}
}
