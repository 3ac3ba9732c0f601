/*
 * Owns one root view made by UIView.make() when the controller is built. It presents another
 * controller by adding that controller's view to the current UIWindow, and dismisses itself by
 * removing its own view from its parent; the animated flags are ignored.
 */
package com.velvovan.iPhoneToAndroid;

import org.cocos2d.types.CGRect;

public class UIViewController extends NSObject {

	public UIView view=UIView.make();
	
	public UIView getView(){
		
		return view;
	}

	public CGRect getFrame(){
		
		return view.getFrame();
	}
	
	public void viewDidLoad(){}
	public void viewDidUnload(){}
	public void presentModalViewController(UIViewController viewController,boolean isAnimated){
		UIWindow.getCurrentWindow().addSubview(viewController.view);
	}
	public void dismissModalViewControllerAnimated(boolean isAnimated){
		view.removeFromSuperview();
	}
	
}
