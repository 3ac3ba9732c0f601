/*
 * Value object carrying a notification name, the sender and an optional user-info payload.
 * NSNotificationCenter creates one per dispatch for observer methods that accept it.
 */
package com.velvovan.iPhoneToAndroid;

public class NSNotification extends NSObject{
	
	private String mName;
	private Object mObject;
	private Object mUserInfo;
	
	/**
	 * Fields not given to a constructor are left null.
	 */
	public NSNotification (String name) {
		mName = name;
		mObject = null;
		mUserInfo = null;
	}
	
	public NSNotification(String name, Object obj){
		mName = name;
		mObject = obj;
		mUserInfo = null;
		
	}
	
	public NSNotification(String name, Object obj, Object userinfo) {
		mName = name;
		mObject = obj;
		mUserInfo = userinfo;
	}
	
	public String name() { return mName;}
	public Object object() { return mObject;}
	public Object userinfo() {return mUserInfo;}
}
