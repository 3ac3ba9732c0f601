/*
 * Pairs iOS-style view properties with an Android View held in _view, which is placed by
 * AbsoluteLayout parameters built from the frame. The make factories return UIViewGroup. The
 * subview methods here only print to standard error, so adding or removing children has an effect
 * only where a subclass overrides them. Most setters just store values, and the static animation
 * calls do nothing.
 */
package com.velvovan.iPhoneToAndroid;

import android.view.View;
import android.widget.AbsoluteLayout;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class UIView extends NSObject{

	/**
	 * Android view that this wrapper places; setFrame and the superview's layout update act on it.
	 */
	public View _view;
	
	protected boolean multipleTouchEnabled=true;
	protected boolean userInteractionEnabled=true;
	/**
	 * Stays null until setBounds is called.
	 */
	protected CGRect bounds;
	protected CGPoint center = CGPoint.zero();

	protected UIColor backgroundColor = UIColor.whiteColor();
	protected boolean clipsToBounds = true;
	/**
	 * Built from the last applied frame; getFrame reads it back, so it must be set first.
	 */
	public AbsoluteLayout.LayoutParams layoutParams;

	protected UIView superview;

	public static UIView make(CGRect frame){
		return new UIViewGroup(frame);
	}	
	
	public static UIView make(){
		return new UIViewGroup();
	}	
	
	protected UIView(CGRect frame){
		setFrame(frame);
	}

	
	protected UIView(){
		// -2 equals the Android WRAP_CONTENT constant, so the default view sits at the origin and
		// sizes to its content.
		this(CGRect.make(0.0f,0.0f,-2,-2));
	}
	
	private void throwAbstractException(){
		
		System.err.println("this is an abstract method !!");
		
	}
	public void addSubview(UIView view){
		throwAbstractException();
	}
	protected void removeSubview(UIView view){
		throwAbstractException();
	}
	public void addView(View view){
		throwAbstractException();
	}
	public void removeView(View view){
		throwAbstractException();
	}
	
	
	public UIView getSuperview(){
		
		return superview;
	}
	
	
	public void setMultipleTouchEnabled(boolean value){
		
		multipleTouchEnabled = value;
	}
	public boolean getMultipleTouchEnabled(){
		
		return multipleTouchEnabled;
	}
	
	public void setUserInteractionEnabled(boolean value){
		
		userInteractionEnabled = value;
	}
	public boolean getUserInteractionEnabled(){
		return userInteractionEnabled;
	}
	
	/**
	 * The body runs only when uiThreadCheck, given an invocation of this same call, returns true;
	 * otherwise layoutParams is not set on this call. Coordinates are truncated to int: origin
	 * (10.7, 20.2) with size 100.9x50 gives x=10, y=20, width 100, height 50.
	 */
	public void setFrame(CGRect value){
		
		
		NSInvocationOperation inv = new NSInvocationOperation(this, "setFrame", new Class[]{CGRect.class}, new Object[]{value});
		if( uiThreadCheck(inv) ){
			layoutParams = new AbsoluteLayout.LayoutParams((int)value.size.width, (int)value.size.height, (int)value.origin.x, (int)value.origin.y);
			
			// The superview's _view must be an AbsoluteLayout, or the cast throws
			// ClassCastException.
			if(superview != null){
				((AbsoluteLayout)superview._view).updateViewLayout(_view, layoutParams);
			}
		}
		
		
	}
	public CGRect getFrame(){

		// Built from the int layout fields, so the frame above reads back as (10, 20, 100, 50) and
		// fractions are lost.
		return CGRect.make(layoutParams.x, layoutParams.y, layoutParams.width, layoutParams.height);
	}
	
	public void setBounds(CGRect value){
		
		bounds = CGRect.make(value);
	}
	public CGRect getBounds(){
		return bounds;
	}

	public void setCenter(CGPoint value){
		
		// A new point is built from x and y rather than keeping the caller's object.
		center = CGPoint.make(value.x, value.y);
	}
	public CGPoint getCenter(){
		return center;
	}

	public void setBackgroundColor(UIColor value){
		
		backgroundColor = new UIColor(value);
	}
	
	public UIColor getBackgroundColor(){
		return backgroundColor;
		
	}
	
	public void setClipsToBounds(boolean value){

		clipsToBounds=value;
	}
	
	public boolean getClipsToBounds(){
		return clipsToBounds;
	}
	
	
	/**
	 * Detaching goes through the parent's removeSubview; superview is not cleared here.
	 */
	public void removeFromSuperview(){
		
		if(superview != null){
			superview.removeSubview(this);
		}
		
	}
	
	public void resignFirstResponder(){
		
		
	}
	
	/**
	 * The animation calls accept their arguments and do nothing, so property changes made between
	 * begin and commit take effect at once.
	 */
	public static void beginAnimations(String key, Object content){
		
	}
	public static void setAnimationDelegate (Object delegate){
		
	}
	public static void setAnimationDidStopSelector(String string){
		
	}
	public static void setAnimationDelay(float f){

	}
	public static void setAnimationDuration(float f){

		
	}
	public static void commitAnimations(){
		
		
	}

	
}
