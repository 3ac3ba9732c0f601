/*
 * Adapts Android MotionEvent touch callbacks into iPhone-style handlers that take an NSSet of
 * touches and a UIEvent. Each MotionEvent override wraps the event in a single UITouch inside a
 * one-element NSSet and calls the matching NSSet overload. It always passes null as the UIEvent.
 * If that overload reports the touch as handled, the event's location is moved to a sentinel
 * coordinate. Any later handler that receives the same event then skips it.
 */
package com.velvovan.cocos2DiPhoneToAndroid;

import android.view.MotionEvent;

import com.velvovan.iPhoneToAndroid.NSSet;
import com.velvovan.iPhoneToAndroid.UIEvent;
import com.velvovan.iPhoneToAndroid.UITouch;

import org.cocos2d.layers.CCLayer;

public class CCLayer_iPhone extends CCLayer {
	/**
	 * Sentinel coordinate written into a consumed MotionEvent; any event whose x equals this value
	 * is ignored by all four bridges.
	 */
	static public float invalidPositionValue = -10000;
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event){
		boolean ret = false;
		// Skips events that an earlier handler already marked as consumed.
		if(event.getX()!=invalidPositionValue){
			UITouch touch = new UITouch(event);	
			NSSet touches = new NSSet(new Object[]{touch});
			if(ccTouchesBegan(touches, null)==true){
				// Marks the shared event as consumed so later layers in the same dispatch pass
				// over it.
				event.setLocation(invalidPositionValue, invalidPositionValue);
				ret = true;
			}
		}
		return ret;
	}
	
	//We need to use MotionEvent to get all the touch infos
	@Override
	public boolean ccTouchesMoved(MotionEvent event){
		boolean ret = false;
		if(event.getX()!=invalidPositionValue){		
			UITouch touch = new UITouch(event);	
			NSSet touches = new NSSet(new Object[]{touch});
			if(ccTouchesMoved(touches, null)==true){
				event.setLocation(invalidPositionValue, invalidPositionValue);
				ret = true;
			}
		}
		return ret;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event){
		boolean ret = false;
		if(event.getX()!=invalidPositionValue){		
			UITouch touch = new UITouch(event);	
			NSSet touches = new NSSet(new Object[]{touch});
			if(ccTouchesEnded(touches, null)==true){
				event.setLocation(invalidPositionValue, invalidPositionValue);
				ret = true;
			}
		}
		return ret;
	}
	
	@Override
	public boolean ccTouchesCancelled(MotionEvent event){
		boolean ret = false;
		if(event.getX()!=invalidPositionValue){		
			UITouch touch = new UITouch(event);	
			NSSet touches = new NSSet(new Object[]{touch});
			if(ccTouchesCancelled(touches, null)==true){
				event.setLocation(invalidPositionValue, invalidPositionValue);
				ret = true;
			}
		}
		return ret;
	}
	
	/**
	 * Touch event handling
	 */
	public boolean ccTouchesBegan(NSSet touches, UIEvent event){
		// Default handlers claim nothing; subclasses override these to return true when they
		// consume the touch, and the UIEvent argument is always null from the bridges above.
		return false;
	}
	
	public boolean ccTouchesMoved(NSSet touches, UIEvent event){
		return false;
	}
	
	public boolean ccTouchesEnded(NSSet touches, UIEvent event){
		return false;
	}
	
	public boolean ccTouchesCancelled(NSSet touches, UIEvent event){
		return false;
	}
	


	

}
