package com.velvovan.iPhoneToAndroid;

import java.util.Collections;

/**
 * NSArray with the mutators; the elements stay in the inherited _array.
 */
public class NSMutableArray extends NSArray {

	private static final long serialVersionUID = 4718312940617243520L;

	/**
	 * The capacity is only a hint.
	 */
	public static NSMutableArray arrayWithCapacity(int capacity) {
		NSMutableArray result = new NSMutableArray();
		result._array.ensureCapacity(capacity);
		return result;
	}

	public NSMutableArray() {
		super();
	}

	public void addObject(Object object) {
		_array.add(object);
	}

	public void insertObject(Object object, int index) {
		// The index runs from 0 to count(); outside that range, IndexOutOfBoundsException is
		// thrown.
		_array.add(index, object);
	}

	/**
	 * Removes every element equal to the object.
	 */
	public void removeObject(Object object) {
		// Passing null removes every null element.
		_array.removeAll(Collections.singleton(object));
	}

	public void removeObjectAtIndex(long index) {
		// The long index is cast to int, so values past the int range wrap.
		_array.remove((int) index);
	}

	/**
	 * Does nothing on an empty array.
	 */
	public void removeLastObject() {
		if (count() > 0) {
			_array.remove(count() - 1);
		}
	}

	public void removeAllObjects() {
		_array.clear();
	}

	public void replaceObjectAtIndex(long index, Object object) {
		_array.set((int) index, object);
	}
}
