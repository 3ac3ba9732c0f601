/*
 * Keeps objects in an ArrayList in insertion order, duplicates included, and offers iteration, a
 * count and the first element.
 */
package com.velvovan.iPhoneToAndroid;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

public class NSSet extends NSObject implements Serializable, Iterable<Object>{

	private static final long serialVersionUID = 1120032759779405999L;

	
	protected ArrayList<Object> _array;
	
	
	public NSSet(){
		
		_array = new ArrayList<Object>();
	}
	
	/**
	 * Adds each array element in order; a null array throws NullPointerException in the loop.
	 */
	public NSSet(Object[] objects){
		
		this();
		
		for(Object o : objects){
			
			_array.add(o);
		}
		
	}
	
	public Iterator<Object> iterator( ){
		
		return _array.iterator();

	}
	
	public	int count(){
		
		return _array.size();
	}
	
	
	/**
	 * Returns index 0, so an empty set throws IndexOutOfBoundsException.
	 */
	public	Object anyObject(){
		
		return _array.get(0);
	}
	
}
