// Stand-in for cocos2d-android (not the real engine): a mutable 2D point with the helpers the project calls.
package org.cocos2d.types;

public class CGPoint {
	public float x, y;

	public CGPoint(float x, float y) { this.x = x; this.y = y; }

	public static CGPoint make(float x, float y) { return new CGPoint(x, y); }

	public static CGPoint ccp(float x, float y) { return new CGPoint(x, y); }

	public static CGPoint zero() { return new CGPoint(0, 0); }

	public void set(float x, float y) { this.x = x; this.y = y; }

	public static CGPoint ccpAdd(CGPoint a, CGPoint b) { return new CGPoint(a.x + b.x, a.y + b.y); }

	public static CGPoint ccpSub(CGPoint a, CGPoint b) { return new CGPoint(a.x - b.x, a.y - b.y); }

	public static CGPoint ccpMidpoint(CGPoint a, CGPoint b) { return new CGPoint((a.x + b.x) / 2, (a.y + b.y) / 2); }

	public static float ccpDistance(CGPoint a, CGPoint b) { return (float) Math.hypot(a.x - b.x, a.y - b.y); }

	public static boolean equalToPoint(CGPoint a, CGPoint b) { return a.x == b.x && a.y == b.y; }

	@Override
	public String toString() { return "(" + x + ", " + y + ")"; }
}
