/*
 * Wraps one object, possibly null, renders it as text, and its factory avoids wrapping an NSValue
 * twice.
 */
package com.velvovan.iPhoneToAndroid;

import java.io.Serializable;

public class NSValue extends NSObject implements Serializable{

	private static final long serialVersionUID = 7451557493524129945L;

	private Object object=null;
	
	protected NSValue(Object o){
		
		object = o;
	}

	/**
	 * An NSValue argument is returned as it is, so create(create(x)) is the same instance as
	 * create(x).
	 */
	public static NSValue create(Object o){
		
		NSValue result;
		if(o != null && NSValue.class.isInstance(o)){
			result = (NSValue)o;
		}else{
			result = new NSValue(o);		
		}
		return result;
	}
	
	/**
	 * null gives "", a String is returned itself, and anything else uses its toString; Integer 7
	 * gives "7".
	 */
	public String stringValue(){
		
		
		String result;
		
		if(object == null){
			result = "";
		}else if(String.class.isInstance(object)){
			result = (String)object;
			
		}else{
			result = object.toString();	
		}
		return result;
		
	}
	
	public Object objectValue() {
		return object;
	}

	/**
	 * Compares the wrapped objects with their equals; a null wrapped object throws
	 * NullPointerException.
	 */
	public boolean equals(NSValue o){
		
		return object.equals(o.objectValue());
	}
	
}
