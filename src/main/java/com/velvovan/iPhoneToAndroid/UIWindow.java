/*
 * Keeps one lazily created window in a static field and records whether that window's layout has
 * had a size change.
 */
package com.velvovan.iPhoneToAndroid;

public class  UIWindow extends UIViewGroup {

	private static  UIWindow currentWindow = null;
	private boolean	isLayoutSizeUpdated = false;
	
	public static UIWindow getCurrentWindow()
	{
		if( currentWindow == null )
		{
			currentWindow = new  UIWindow();
		}	
		return currentWindow;
	}
	
	public static void releaseCurrentWindow()
	{
		currentWindow = null;
	}
	
	public static boolean isWindowReleased()
	{
		return (currentWindow == null);
	}
	
	public boolean isLayoutSizeUpdated()
	{
		return isLayoutSizeUpdated;		
	}

 	protected void onSizeUpdated (int w, int h, int oldw, int oldh)
 	{
 		// Set on the first size change and never cleared on this instance.
 		isLayoutSizeUpdated = true;
 	}

}
