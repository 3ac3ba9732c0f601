/*
 * Loads the staff walking map and checks that a path found between two cells that are not walls is
 * made of legs along one axis. No leg crosses a wall, the last waypoint is the target, and the
 * path is as long as the Manhattan distance.
 */
package com.velvovan.PathFindingSystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.dalmevia.GarfieldDiner.FruitGameSetting;

import java.util.Vector;

import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PathFindingManagerTest {

	@Test
	public void findsAShortestWalkablePathOnTheStaffMap() {
		// Runs before the map is loaded from "Staff_map.map".
		FruitGameSetting.init(RuntimeEnvironment.getApplication());
		PathMap map = new PathMap("Staff_map.map");
		CGPoint start = CGPoint.make(2, 3), end = CGPoint.make(7, 1);
		assertNotEquals(PathMap.PATHMAP_TYPE.PATHMAP_WALL, map.getPathTypeAtPoint(start));
		assertNotEquals(PathMap.PATHMAP_TYPE.PATHMAP_WALL, map.getPathTypeAtPoint(end));

		Vector<Waypoint> path = PathFindingManager.sharedManager().findPathForMap(map, start, end);

		// Waypoints are the junctions after the start, ending at the end; each leg is a straight run
		// over cells that are not walls.
		CGPoint at = start;
		int steps = 0;
		for (Waypoint w : path) {
			CGPoint p = w.getPoint();
			// One of dx and dy must be zero, so the leg is horizontal or vertical.
			assertEquals("legs run along one axis", 0, Math.min(Math.abs(p.x - at.x), Math.abs(p.y - at.y)), 0);
			int n = Math.round(Math.abs(p.x - at.x) + Math.abs(p.y - at.y));
			for (int i = 1; i <= n; i++) {
				// Steps one cell at a time from the last waypoint, using signum for the direction;
				// i = n lands on the waypoint itself.
				CGPoint c = CGPoint.make(at.x + Math.signum(p.x - at.x) * i, at.y + Math.signum(p.y - at.y) * i);
				assertNotEquals("walks through a wall at " + c.x + "," + c.y, PathMap.PATHMAP_TYPE.PATHMAP_WALL, map.getPathTypeAtPoint(c));
			}
			steps += n;
			at = p;
		}
		assertEquals(7, at.x, 0);
		assertEquals(1, at.y, 0);
		// From (2,3) to (7,1) the Manhattan distance is 5 + 2, so any detour makes this fail.
		assertEquals("shortest on this open map", 5 + 2, steps);
	}
}
