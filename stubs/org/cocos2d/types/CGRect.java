// Stand-in for cocos2d-android (not the real engine): a mutable rectangle (origin bottom-left, size).
package org.cocos2d.types;

public class CGRect {
	public CGPoint origin;
	public CGSize size;

	public CGRect(float x, float y, float w, float h) { origin = new CGPoint(x, y); size = new CGSize(w, h); }

	public static CGRect make(float x, float y, float w, float h) { return new CGRect(x, y, w, h); }

	public static CGRect make(CGPoint p, CGSize s) { return new CGRect(p.x, p.y, s.width, s.height); }

	public static CGRect make(CGRect r) { return new CGRect(r.origin.x, r.origin.y, r.size.width, r.size.height); }

	public static boolean containsPoint(CGRect r, CGPoint p) {
		return p.x >= r.origin.x && p.x <= r.origin.x + r.size.width
			&& p.y >= r.origin.y && p.y <= r.origin.y + r.size.height;
	}

	@Override
	public String toString() { return "[" + origin + " " + size + "]"; }
}
