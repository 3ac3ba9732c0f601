// Stand-in for cocos2d-android (not the real engine): sprite frames by name, read from cocos2d
// frame plists as TexturePacker writes them (frames/<name>/{frame,offset,rotated,sourceSize},
// metadata/textureFileName; the texture is the plist's path with .png when metadata has none,
// relative to the plist's folder). Callable from any thread.
package org.cocos2d.nodes;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;
import org.cocos2d.utils.PlistParser;

public class CCSpriteFrameCache {
	private static final CCSpriteFrameCache sharedSpriteFrameCache = new CCSpriteFrameCache();

	private final HashMap<String, CCSpriteFrame> frames = new HashMap<String, CCSpriteFrame>();
	private final HashMap<String, ArrayList<String>> framesOfPlist = new HashMap<String, ArrayList<String>>();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		return sharedSpriteFrameCache;
	}

	public static CCSpriteFrame spriteFrameByName(String name) {
		return sharedSpriteFrameCache.getSpriteFrame(name);
	}

	public synchronized CCSpriteFrame getSpriteFrame(String name) {
		return frames.get(name);
	}

	@SuppressWarnings("unchecked")
	public synchronized void addSpriteFrames(String plist) {
		if (framesOfPlist.containsKey(plist)) return;
		Object root = PlistParser.parse(plist);
		if (!(root instanceof Map)) {
			Log.w("CCSpriteFrameCache", "cannot read frames from " + plist);
			return;
		}
		Map<String, Object> dict = (Map<String, Object>) root;
		String texturePath = null;
		Object meta = dict.get("metadata");
		if (meta instanceof Map) {
			Object name = ((Map<String, Object>) meta).get("textureFileName");
			if (name instanceof String) {
				int slash = plist.lastIndexOf('/');
				texturePath = slash < 0 ? (String) name : plist.substring(0, slash + 1) + name;
			}
		}
		if (texturePath == null) {
			int dot = plist.lastIndexOf('.');
			texturePath = (dot < 0 ? plist : plist.substring(0, dot)) + ".png";
		}
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(texturePath);
		ArrayList<String> names = new ArrayList<String>();
		Map<String, Object> list = (Map<String, Object>) dict.get("frames");
		if (list != null) {
			for (Map.Entry<String, Object> e : list.entrySet()) {
				Map<String, Object> f = (Map<String, Object>) e.getValue();
				// Each entry is read only from its frame, offset, sourceSize and rotated strings,
				// and the format number in metadata is ignored, whereas cocos2d also loads the
				// older format-0 plists that give the frame as separate numeric keys.
				float[] r = numbers(f.get("frame"));
				float[] o = numbers(f.get("offset"));
				float[] s = numbers(f.get("sourceSize"));
				Object rot = f.get("rotated");
				CGRect rect = CGRect.make(r[0], r[1], r[2], r[3]);
				CGSize size = s.length >= 2 ? CGSize.make(s[0], s[1]) : CGSize.make(r[2], r[3]);
				CGPoint offset = o.length >= 2 ? CGPoint.make(o[0], o[1]) : CGPoint.zero();
				frames.put(e.getKey(), new CCSpriteFrame(texture, rect, offset, Boolean.TRUE.equals(rot), size));
				names.add(e.getKey());
			}
		}
		framesOfPlist.put(plist, names);
	}

	// "{{x,y},{w,h}}" or "{x,y}" -> its numbers
	private static float[] numbers(Object o) {
		if (!(o instanceof String)) return new float[0];
		String[] parts = ((String) o).replaceAll("[{}\\s]", "").split(",");
		float[] v = new float[parts.length];
		for (int i = 0; i < parts.length; i++) v[i] = Float.parseFloat(parts[i]);
		return v;
	}

	/** Removes the frames loaded from this plist, or the single frame of that name. */
	public synchronized void removeSpriteFrame(String name) {
		ArrayList<String> names = framesOfPlist.remove(name);
		if (names != null) {
			for (String n : names) frames.remove(n);
		} else {
			frames.remove(name);
		}
	}

	public synchronized void removeSpriteFrames() {
		removeAllSpriteFrames();
	}

	public synchronized void removeAllSpriteFrames() {
		frames.clear();
		framesOfPlist.clear();
	}
}
