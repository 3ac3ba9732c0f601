/*
 * Finds routes between grid cells of a PathMap and caches them per map. findPathForMap checks the
 * endpoints and the cache, then runs a best-first search whose nodes are corridor stops.
 * searchConnectedNodeForMap slides from a node in one direction until it meets a cross, a dead end
 * or the goal, and each stop becomes a child node. On success the parent chain becomes waypoints,
 * which are stored both forward and reversed. Caches live in the index-paired vectors mMapList and
 * mMapPathList, shared through the instance that sharedManager returns.
 */
package com.velvovan.PathFindingSystem;

import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

import org.cocos2d.types.CGPoint;

public class PathFindingManager {

	private static PathFindingManager mPathFindingManager = null;
	/**
	 * Entry i of mMapPathList is the cache for the map at index i of mMapList; entries are added
	 * and removed together so that pairing holds.
	 */
	protected Vector<PathMap>                   mMapList     = new Vector<PathMap>();
	protected Vector<HashMap<String, Vector<Waypoint>>> mMapPathList = new Vector<HashMap<String,Vector<Waypoint>>>();
	
	/**
	 * Weights for the distance estimate in findPathForMap; each is doubled there, so one cell of
	 * horizontal distance adds 2.
	 */
	public static final float HORIZONTAL_COST = 1.0f;
	public static final float VERTICAL_COST = 1.0f;
	/**
	 * Sentinel for a direction that leads to no usable node; it is compared by value with
	 * equalToPoint.
	 */
	public static final CGPoint POINT_NOT_FOUND = CGPoint.make(-1,-1);

	public static PathFindingManager sharedManager()
	{
		if (mPathFindingManager == null)
			mPathFindingManager = new PathFindingManager();
		return mPathFindingManager;
	}

	/**
	 * A grid cell, its running cost and the node it was reached from; only the start node has a
	 * null parent.
	 */
	private class PathFindNode
	{
		int nodeX = 0;
		int nodeY = 0;
		float cost = 0;
		PathFindNode parentNode = null;
		protected PathFindNode() {};
	} 
	
	/**
	 * findPathForMap also iterates SEARCH_NODE_COUNT through values(), and
	 * searchConnectedNodeForMap answers it with POINT_NOT_FOUND.
	 */
	public enum SEARCH_NODE_DIR
	{
		SEARCH_NODE_UP,
	    SEARCH_NODE_RIGHT,
	    SEARCH_NODE_DOWN,
	    SEARCH_NODE_LEFT,
	    SEARCH_NODE_COUNT,
	};
	
	public PathFindNode nodeInArray(Vector<PathFindNode> nodeArray, int x, int y)
	{
		Enumeration<PathFindNode> e = nodeArray.elements();
		if (e!=null)
		{
			while (e.hasMoreElements())
			{
				PathFindNode node = e.nextElement();
				if (node.nodeX == x && node.nodeY == y)
				{
					return node;
				}
			}
		}
		return null;
	}
	
	/**
	 * Keeps the first node with the smallest cost, so on ties the earlier-added node wins; returns
	 * null for an empty list.
	 */
	public PathFindNode lowestCostNodeInArray(Vector<PathFindNode> nodeArray)
	{
		PathFindNode lowestCostNode = null;
		Enumeration<PathFindNode> e = nodeArray.elements();
		if (e!=null)
		{
			while(e.hasMoreElements())
			{
				PathFindNode node = e.nextElement();
				if (lowestCostNode == null)
				{
					lowestCostNode = node;
				}
				else
				{
					if (node.cost < lowestCostNode.cost)
						lowestCostNode = node;
				}
			}
		}
		else
			return null;
				
		return lowestCostNode;
	}
	
	/**
	 * Up is +y. The start cell itself is never inspected. Vertical, horizontal and undefined cells
	 * are passed over. Example: from (2,2) going right over "-","-","+" at x=3..5 returns (5,2),
	 * while a wall or the map edge reached first gives POINT_NOT_FOUND.
	 */
	public CGPoint searchConnectedNodeForMap(PathMap map, CGPoint startPoint, CGPoint endPoint, SEARCH_NODE_DIR dir)
	{
		CGPoint nextPoint = startPoint;
		CGPoint deltaPoint;
		switch (dir) {
		case SEARCH_NODE_UP:
			deltaPoint = CGPoint.make(0, 1);
			break;
		case SEARCH_NODE_DOWN:
			deltaPoint = CGPoint.make(0, -1);
			break;
		case SEARCH_NODE_LEFT:
			deltaPoint = CGPoint.make(-1, 0);
			break;
		case SEARCH_NODE_RIGHT:
			deltaPoint = CGPoint.make(1, 0);
			break;
		default:
			nextPoint = POINT_NOT_FOUND;
			return nextPoint;
		}
		nextPoint = CGPoint.ccpAdd(nextPoint, deltaPoint);
		// Walk along the corridor until a junction, dead end, wall or the target is reached
		while (nextPoint.x >= 0 && nextPoint.x < map.getWidth() && nextPoint.y >= 0 && nextPoint.y < map.getHeight())
		{

			PathMap.PATHMAP_TYPE type = map.getPathTypeAtPoint(nextPoint);
			switch (type) {
			case PATHMAP_WALL:
				nextPoint = POINT_NOT_FOUND;
				return nextPoint;
			case PATHMAP_CROSS:
			case PATHMAP_DEADEND:
				return nextPoint;
			default:
				// The goal may lie mid-corridor, so it is tested before stepping on; otherwise the
				// search could never stop on a plain corridor cell.
				if (CGPoint.equalToPoint(nextPoint, endPoint))
					return nextPoint;
				nextPoint = CGPoint.ccpAdd(nextPoint, deltaPoint);
				break;
			}			
		}
		nextPoint = POINT_NOT_FOUND;
		return nextPoint;
	}
	
	/**
	 * Returns the waypoints after the start up to and including the end. The result is empty when
	 * map is null, when the points coincide or when either point is off the map, and it holds only
	 * the end when no route exists.
	 */
	public Vector<Waypoint> findPathForMap(PathMap map, CGPoint startPoint, CGPoint endPoint)
	{
		Vector<Waypoint> pathList = new Vector<Waypoint>();
		if (map == null)
			return pathList;
		if (CGPoint.equalToPoint(startPoint, endPoint))
			return pathList;
		if (startPoint.x<0 || startPoint.x>=map.getWidth() ||
			startPoint.y<0 || startPoint.y>=map.getHeight() ||
			endPoint.x<0   || endPoint.x  >=map.getWidth() ||
			endPoint.y<0   || endPoint.y  >=map.getHeight()
			)
		{
			System.out.println( String.format("Path finding out of range! (%f,%f) -> (%f,%f)",startPoint.x,startPoint.y,endPoint.x,endPoint.y));				
			return pathList;
		}
		
		// The returned vector is the stored object itself, so a caller that modifies it changes
		// what later calls receive.
		Vector<Waypoint> cachedPathList = getCachedPathForMap(map, startPoint, endPoint);
		if (cachedPathList!=null)
		{
			pathList = cachedPathList;
			return pathList;
		}
				
		Vector<PathFindNode> openList = new Vector<PathFindNode>();
		Vector<PathFindNode> closeList = new Vector<PathFindNode>();		
		PathFindNode startNode = new PathFindNode();
		startNode.nodeX = Math.round(startPoint.x);
		startNode.nodeY = Math.round(startPoint.y);
		startNode.parentNode = null;
		startNode.cost = 0;		
		openList.add(startNode);
		
		while (openList.size() > 0)
		{
			PathFindNode currentNode = lowestCostNodeInArray(openList);		
			// The goal test happens when a node is taken from the open list, not when it is
			// generated.
			if (currentNode.nodeX == Math.round(endPoint.x) && currentNode.nodeY == Math.round(endPoint.y))
			{				
				// Path Found
				// Add path end
				pathList.insertElementAt(Waypoint.waypointFromPoint(CGPoint.make(currentNode.nodeX,currentNode.nodeY)),0);
				// The loop stops at the start node, whose parent is null, so the start is left out
				// of the path.
				PathFindNode aNode = currentNode.parentNode;
				while (aNode != null && aNode.parentNode != null)
				{
					pathList.insertElementAt(Waypoint.waypointFromPoint(CGPoint.make(aNode.nodeX,aNode.nodeY)),0);
					aNode = aNode.parentNode;
				}
				addCachedPath(pathList, map, startPoint, endPoint);
				return pathList;
			}
			else
			{
				// Closing the node before expansion stops a neighbor search from adding it back.
				closeList.add(currentNode);
				openList.remove(currentNode);
				CGPoint currentPoint = CGPoint.zero();
				currentPoint.x = currentNode.nodeX;
				currentPoint.y = currentNode.nodeY;       
				for (SEARCH_NODE_DIR dir : SEARCH_NODE_DIR.values() )
				{
					CGPoint newPoint = searchConnectedNodeForMap(map, currentPoint, endPoint, dir);
					if (!CGPoint.equalToPoint(newPoint, POINT_NOT_FOUND))
					{
						if (newPoint.x >= 0 && newPoint.x < map.getWidth() && newPoint.y >= 0 && newPoint.y < map.getHeight())
						{
							// A cell already in either list keeps its first parent and cost, even
							// if a cheaper route reaches it later.
							if (nodeInArray(openList, Math.round(newPoint.x), Math.round(newPoint.y))==null && nodeInArray(closeList, Math.round(newPoint.x), Math.round(newPoint.y))==null)		
							{
								PathFindNode aNode = new PathFindNode();
								aNode.nodeX = Math.round(newPoint.x);
								aNode.nodeY = Math.round(newPoint.y);
								aNode.parentNode = currentNode;
								// Each jump costs 1 whatever its length, plus twice the Manhattan
								// distance to the end, on top of the parent's whole cost including
								// its estimate. Example: start (0,0) at cost 0, junction (3,0),
								// end (5,2) gives 0+1+4+4=9, and its child (5,0) gets 9+1+0+4=14.
								aNode.cost = currentNode.cost + 1;
								aNode.cost += Math.abs(endPoint.x - newPoint.x)*HORIZONTAL_COST*2
										+ Math.abs(endPoint.y - newPoint.y)*VERTICAL_COST*2;
								openList.add(aNode);									
							}
						}
					}
				}
			}
		}

		System.out.println(String.format("PATH NOT FOUND! (%.0f,%.0f)->(%.0f,%.0f)",startPoint.x,startPoint.y,endPoint.x,endPoint.y));
		// This fallback is not cached, so each failed request searches again.
		pathList.insertElementAt(Waypoint.waypointFromPoint(endPoint),0);
		return pathList;
	}

	public Vector<Waypoint> getCachedPathForMap(PathMap map, CGPoint startPoint, CGPoint endPoint)
	{
		HashMap<String, Vector<Waypoint>> cachedPathPool = getCachedPathDictForMap(map, false);
		if (cachedPathPool == null)
			return null;
		String key = this.getKeyForCachedPath(startPoint, endPoint);
		return cachedPathPool.get(key);
	}
	
	/**
	 * The reverse comes from a copy. For S->[A,B,E], reversing gives [E,B,A], dropping E gives
	 * [B,A] and appending S gives [B,A,S]. The list must be non-empty or remove(0) throws.
	 */
	public void addCachedPath(Vector<Waypoint> waypointsArray, PathMap map, CGPoint startPoint, CGPoint endPoint)
	{
		HashMap<String, Vector<Waypoint>> cachedPathPool = getCachedPathDictForMap(map, true);
		String key = getKeyForCachedPath(startPoint,endPoint);
		
		cachedPathPool.put(key, waypointsArray);
		key = getKeyForCachedPath(endPoint,startPoint);
		
		Vector<Waypoint> reversedArray = new Vector<Waypoint>(waypointsArray);
		Collections.reverse(reversedArray);
		reversedArray.remove(0);
		reversedArray.add(Waypoint.waypointFromPoint(startPoint));
		
		cachedPathPool.put(key, reversedArray);
	}

	public void removeCachedPathForMap(PathMap map, CGPoint startPoint, CGPoint endPoint)
	{
		HashMap<String, Vector<Waypoint>> cachedPathPool = getCachedPathDictForMap(map, false);
		if (cachedPathPool != null)
		{
			String key = getKeyForCachedPath(startPoint,endPoint);
			cachedPathPool.remove(key);
			key = getKeyForCachedPath(endPoint,startPoint);		
			cachedPathPool.remove(key);
		}
	}

	/**
	 * Removes the cache at the map's index, so the index pairing with mMapList is kept.
	 */
	public void removeCachedPathForMap(PathMap map)
	{
		HashMap<String, Vector<Waypoint>> cachedPathPool = getCachedPathDictForMap(map, false);
		if (cachedPathPool != null)
		{
			// This point is reached only for a registered map, so index is never -1.
			int index = mMapList.indexOf(map);
			mMapList.removeElementAt(index);
			mMapPathList.removeElementAt(index);			
		}
	}
	
	public void removeAllCachedPaths()
	{
		mMapList.removeAllElements();
		mMapPathList.removeAllElements();
	}

	/**
	 * With autoAdd false an unknown map gives null and nothing is registered. With autoAdd true a
	 * new empty cache is appended to both vectors at the same index.
	 */
	protected HashMap<String, Vector<Waypoint>> getCachedPathDictForMap(PathMap map, boolean autoAdd)
	{
		HashMap<String, Vector<Waypoint>> cachedPathPool = null;
		if (mMapList.contains(map))
		{
			int index = mMapList.indexOf(map);
			cachedPathPool = mMapPathList.elementAt(index);							
		}
		else
		{
			if (!autoAdd)
				return null;
			mMapList.add(map);
			cachedPathPool = new HashMap<String, Vector<Waypoint>>();
			mMapPathList.add(cachedPathPool);
		}
		return cachedPathPool;
	}
	
	/**
	 * Coordinates are rounded to whole numbers, so (2.4,3) and (2,3) share a key. Order matters,
	 * so A->B and B->A are separate entries.
	 */
	protected String getKeyForCachedPath(CGPoint startPoint, CGPoint endPoint)
	{
		return String.format("%.0f,%.0f,%.0f,%.0f",startPoint.x,startPoint.y,endPoint.x,endPoint.y);
	}
}
