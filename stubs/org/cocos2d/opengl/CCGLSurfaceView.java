// Stand-in for cocos2d-android (not the real engine): a plain android.view.View, no GL. onDraw
// draws the director's running scene on the Canvas with y flipped (cocos origin bottom-left); the
// GL10 handed to visit/draw is a stand-in whose glScissor/glEnable/glDisable(GL_SCISSOR_TEST) clip
// the Canvas and whose other calls do nothing. onTouchEvent hands every MotionEvent to
// CCTouchDispatcher.
package org.cocos2d.opengl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;

import javax.microedition.khronos.opengles.GL10;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

public class CCGLSurfaceView extends View {
	private static Canvas currentCanvas;

	public CCGLSurfaceView(Context context) {
		super(context);
	}

	/** The Canvas being drawn on during onDraw, else null. */
	public static Canvas currentCanvas() {
		return currentCanvas;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		if (scene == null) return;
		int save = canvas.save();
		canvas.translate(0, getHeight());
		canvas.scale(1, -1);
		final Canvas c = canvas;
		final Matrix base = canvas.getMatrix();
		final ArrayDeque<Integer> clips = new ArrayDeque<Integer>();
		GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
				(proxy, method, args) -> {
					String name = method.getName();
					if (name.equals("glScissor")) {
						clips.push(c.save());
						Matrix m = c.getMatrix();
						c.setMatrix(base);
						int x = (Integer) args[0], y = (Integer) args[1];
						c.clipRect(x, y, x + (Integer) args[2], y + (Integer) args[3]);
						c.setMatrix(m);
					} else if (name.equals("glDisable") && (Integer) args[0] == GL10.GL_SCISSOR_TEST && !clips.isEmpty()) {
						c.restoreToCount(clips.pop());
					}
					Class<?> r = method.getReturnType();
					if (r == boolean.class) return false;
					if (r == int.class) return 0;
					return null;
				});
		currentCanvas = canvas;
		try {
			scene.visit(gl);
		} finally {
			currentCanvas = null;
			canvas.restoreToCount(save);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		CCTouchDispatcher.sharedDispatcher().onTouchEvent(event);
		return true;
	}
}
