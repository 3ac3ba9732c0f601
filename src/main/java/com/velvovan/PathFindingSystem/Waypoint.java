/*
 * Wraps one CGPoint as a single step of a path, storing and returning it without copying.
 */
package com.velvovan.PathFindingSystem;

import org.cocos2d.types.CGPoint;

public class Waypoint {

	protected CGPoint point;
	
	public Waypoint(CGPoint pt)
	{
		point = pt;
	}
	
	public static Waypoint waypointFromPoint(CGPoint pt)
	{
		return new Waypoint(pt);
	}
	
	public CGPoint getPoint() { return point; }
	public void setPoint(CGPoint pt) { point = pt; }
}
