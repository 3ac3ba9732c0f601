// Stand-in for cocos2d-android (not the real engine): loads images from the assets with
// BitmapFactory once per path and keeps them; callable from any thread.
package org.cocos2d.nodes;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
	private static final CCTextureCache sharedTextureCache = new CCTextureCache();

	private final HashMap<String, CCTexture2D> textures = new HashMap<String, CCTexture2D>();

	public static CCTextureCache sharedTextureCache() {
		return sharedTextureCache;
	}

	/** The texture of the image at this asset path, or null when it cannot be read. */
	public synchronized CCTexture2D addImage(String path) {
		CCTexture2D tex = textures.get(path);
		if (tex == null) {
			try (InputStream in = CCDirector.openAsset(path)) {
				Bitmap bmp = BitmapFactory.decodeStream(in);
				if (bmp != null) {
					tex = new CCTexture2D(bmp);
					textures.put(path, tex);
				}
			} catch (Exception e) {
				Log.w("CCTextureCache", "cannot load " + path + ": " + e);
			}
		}
		return tex;
	}

	public synchronized void removeTexture(String path) {
		textures.remove(path);
	}

	public synchronized void removeAllTextures() {
		textures.clear();
	}
}
