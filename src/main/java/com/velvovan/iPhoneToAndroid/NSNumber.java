/*
 * Numeric wrapper that stores every value as a double. The factories convert ints, longs, floats
 * and booleans to double, and the accessors cast back. Longs above 2^53 lose precision:
 * numberWithLongLong(9007199254740993L).longLongValue() returns 9007199254740992.
 */
package com.velvovan.iPhoneToAndroid;

import java.io.Serializable;

public class NSNumber extends NSValue implements Serializable {
	
	private static final long serialVersionUID = 8844308409853237601L;

	private double value = 0.0;
	
	public NSNumber(double value) {
		super(null);
		this.value = value;
	}
	
	  public static Object numberWithInt (long value) {
	    return new NSNumber(value);
	  }
	  
	  public static NSNumber numberWithLongLong (long value) {
		  return new NSNumber(value);
	  }

	  public static NSNumber numberWithBoolean (boolean value) {
		  // true is stored as 1.0 and false as 0.0.
		  double val = (value)?1.0 : 0.0;
	    return new NSNumber(val);
	  }
	  
	  public static Object numberWithFloat (float value) {
	    return new NSNumber(value);	    
	  }
	  
	  public static Object numberWithDouble (double value) {
	    return new NSNumber(value);	    
	  }
	  
	  public int intValue () {
		  // The cast truncates toward zero: 2.9 gives 2 and -2.9 gives -2.
		  return (int) value;
	  }

	  public long longLongValue() {
		  return (long)value;
	  }
	  
	  public boolean boolValue() {		  
	    // Only strictly positive values are true, so negatives and NaN give false.
	    return value > 0.0;
	  }
	  
	  public float floatValue() {
	    return (float) value;
	  }
	  
	  public double doubleValue() {
	    return value;
	  }
	  
	  
	  /**
	   * The parameter is NSNumber, not Object, so this overloads equals instead of overriding it.
	   * Calls through an Object-typed reference, such as collection lookups, do not reach it. A
	   * null argument throws.
	   */
	  public boolean equals(NSNumber number) {
		  // Compares the stored double values directly.
		  return this.value == number.doubleValue();
	  }
}
