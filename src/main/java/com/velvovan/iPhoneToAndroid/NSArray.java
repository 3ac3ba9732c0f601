/*
 * Ordered list stored in NSSet's _array, with factories, index lookup, and property-list file
 * reading and writing through NSPropertyListReader and NSPropertyListWriter.
 */
package com.velvovan.iPhoneToAndroid;

public class NSArray extends NSSet {
	
	private static final long serialVersionUID = -378019364640607600L;
	
  public static NSArray arrayWithContentsOfFile(String path) {
	  // If the file's root object is not an array, the cast throws ClassCastException.
	  return (NSArray) NSPropertyListReader.propertyListFromFilePathName(path); 
  }
  
  
  public static NSArray arrayWithArray(NSArray array) {
    // Built from a toArray snapshot of the source's list.
    return new NSArray(array._array.toArray());
  }
 
  public static NSArray arrayWithObjects (Object ... objects ) {
	  return new NSArray(objects);
  }  
  
  public NSArray() {
	  super();
  }
  
  public NSArray(Object[] objects) {
    super(objects);
  } 
  
  
  /**
   * The long index is narrowed to int, and an out-of-range index throws from the underlying list.
   */
  public Object objectAtIndex(long index) {
    return _array.get((int)index);
  }
  
  
  public int indexOfObject(Object object) {
	int result = _array.indexOf(object);
    if (result == -1)
      result = -1;    
	return result;
  }
  
 
  
   
  /**
   * Returns null for an empty array instead of throwing.
   */
  public Object lastObject() {
    return (count() == 0)?null:_array.get(count() - 1);
  }
  
  
  public boolean containsObject(Object o) {
    // Matching uses equals, through the list's indexOf.
    return indexOfObject(o) != -1;
  }
  
  
  public void writeToFile(String path, boolean atomically) {
    NSPropertyListWriter.writePropertyList(this, path, atomically);
  }
}
