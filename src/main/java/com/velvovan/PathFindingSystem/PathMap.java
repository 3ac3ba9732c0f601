/*
 * Holds a grid of cell types, each stored in a dictionary under an "x,y" key, with the grid size
 * kept separately as a CGSize. The filename constructor reads a text asset in which each line is a
 * row and each character a cell. Getters and setters ignore points at or past the width or height,
 * and cells that were never set read as undefined. desc renders the grid back as text.
 */
package com.velvovan.PathFindingSystem;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class PathMap {
	
	/**
	 * The numeric codes match the digit characters accepted in map files.
	 */
	public enum PATHMAP_TYPE 
	{
		PATHMAP_UNDEFINE(-1),
		PATHMAP_WALL(0),
		PATHMAP_VERTICAL(1),
		PATHMAP_HORIZONTAL(2),
		PATHMAP_CROSS(3),
		PATHMAP_DEADEND(4);

		private final int path_type;
        PATHMAP_TYPE(int type) { path_type = type; }
        public int pathmap_type() { return path_type; }
	}
	
	protected NSMutableDictionary mMapDict = new NSMutableDictionary();
	protected CGSize mMapSize = CGSize.zero();
	
	public PathMap()
	{
		
	}
	
	/**
	 * Height is the line count and width is the longest line; shorter lines leave their trailing
	 * cells unset. Any exception is printed and swallowed, leaving the rows already stored.
	 */
	public PathMap(String filename)
	{
		String path = "shared/map/" + filename;
		String lineContent;
		Vector<String> lineArray = new Vector<String>();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(GameSetting.getContext().getAssets().open(path)));
			while ((lineContent=in.readLine()) != null)
				lineArray.add(lineContent);
			// The height must be set before any cells, because setPathTypeAtPoint drops points
			// beyond the current size.
			setHeight(lineArray.size());
			for (int y = 0; y < lineArray.size(); ++y) {
				lineContent = lineArray.elementAt(y);
				int lineLength = lineContent.length();
				// Widening happens before this row's cells are stored, for the same reason.
				if (lineLength > getWidth())
					setWidth(lineLength); 

				for (int x=0; x < lineLength; ++x ) {
					PATHMAP_TYPE type = PATHMAP_TYPE.PATHMAP_UNDEFINE;
					// Each map character is either a digit code or its symbol
					char uchar = lineContent.charAt(x);
					switch (uchar) {
					case '0':
					case '.':
						type = PATHMAP_TYPE.PATHMAP_WALL;
						break;
					case '1':
					case '|':
						type = PATHMAP_TYPE.PATHMAP_VERTICAL;
						break;
					case '2':
					case '-':
						type = PATHMAP_TYPE.PATHMAP_HORIZONTAL;
						break;
					case '3':
					case '+':
						type = PATHMAP_TYPE.PATHMAP_CROSS;
						break;
					case '4':
					case '*':
						type = PATHMAP_TYPE.PATHMAP_DEADEND;
						break;
					// Any other character, such as a space, is stored as undefined.
					default:
						break;
					}
					setPathTypeAtPoint(x, y, type);
				}
			}
			in.close();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The cast truncates toward zero, so (2.7,3.2) gives "2,3".
	 */
	public String getKeyFromPoint(CGPoint point)
	{
		return Integer.toString((int)point.x) + "," + Integer.toString((int) point.y);
	}

	public void setWidth(int width)
	{
		mMapSize.width = width;
	}
	
	public void setHeight(int height)
	{
		mMapSize.height = height;
	}
	
	/**
	 * Keeps the passed object itself, so later setWidth or setHeight calls write into it.
	 */
	public void setSize(CGSize size)
	{
		mMapSize = size;
	}

	public int getWidth()
	{
		return Math.round(mMapSize.width);
	}
	
	public int getHeight()
	{
		return Math.round(mMapSize.height);
	}

	public CGSize getSize()
	{
		return mMapSize;
	}
	
	public void setPathTypeAtPoint(int x, int y, PATHMAP_TYPE type)
	{
		setPathTypeAtPoint(CGPoint.make(x, y), type);
	}

	public void setPathTypeAtPoint(CGPoint point, PATHMAP_TYPE type)
	{
		// Only the upper bounds are checked.
		if (point.x >= mMapSize.width || point.y >= mMapSize.height)
		{
			System.out.println(String.format("Point(%.0f,%.0f) out of map size(%.0f,%.0f)",
										point.x,point.y,mMapSize.width,mMapSize.height));
			return;
		}
		String Key = getKeyFromPoint(point);
		mMapDict.setObject(type,Key); 
	}

	public void clearAllPathType()
	{
		mMapDict.removeAllObjects();
	}

	public PATHMAP_TYPE getPathTypeAtPoint(int x,int y)
	{ 
		return getPathTypeAtPoint(CGPoint.make(x, y));
	}

	public PATHMAP_TYPE getPathTypeAtPoint(CGPoint point)
	{
		// Returns undefined both for points past the right or bottom edge and for cells that were
		// never set.
		if (point.x >= mMapSize.width || point.y >= mMapSize.height)
		{
			System.out.println(String.format("Point(%.0f,%.0f) out of map size(%.0f,%.0f)",
					point.x,point.y,mMapSize.width,mMapSize.height));
			return PATHMAP_TYPE.PATHMAP_UNDEFINE;
		}    
		String Key = getKeyFromPoint(point); 
		Object stored = mMapDict.objectForKey(Key);
		if (stored!=null)
		{
			return (PATHMAP_TYPE)stored;
		}
			
		return PATHMAP_TYPE.PATHMAP_UNDEFINE;
	}
	
	public String desc()
	{
		// A leading space aligns the column-digit header (i%10) with the row digits (j%10)
		// prefixed to each row, so a width of 12 gives " 012345678901".
		String text = new String(String.format("w:%d h:%d\n",Math.round(mMapSize.width),Math.round(mMapSize.height))+" ");
		for (int i=0; i<mMapSize.width; ++i)
			text = text.concat(String.format("%d",i%10));
		text = text.concat("\n");

		for (int j=0; j<mMapSize.height; ++j)
		{
			text = text.concat(String.format("%d",j%10));
			for (int i=0; i<mMapSize.width; ++i)
			{
				PATHMAP_TYPE type = getPathTypeAtPoint(i,j);
				text = text.concat(pathTypeDesc(type));
			}
			text = text.concat("\n");
		}
		return text;
	}
	
	/**
	 * Mirrors the file symbols, except that walls print as a space rather than '.'.
	 */
	public String pathTypeDesc(PATHMAP_TYPE type)
	{
		String result;
		switch(type){
	    case PATHMAP_UNDEFINE:
	    	result = "?";
	    	break;
	    case PATHMAP_WALL:
	    	result = " ";
	    	break;
	    case PATHMAP_VERTICAL:
	    	result = "|";
	    	break;
	    case PATHMAP_HORIZONTAL:
	    	result = "-";
	    	break;
	    case PATHMAP_CROSS:
	    	result = "+";
	    	break;
	    case PATHMAP_DEADEND:
	    	result = "*";
	    	break;
		default:
			result = "?";
		}
	    
	    return result;
	}
}
