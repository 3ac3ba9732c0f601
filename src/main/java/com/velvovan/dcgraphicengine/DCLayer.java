/*
 * Wraps a cocos2d layer so that, once an engine is attached, its scheduled update tick and every
 * touch phase are passed to that engine. Without an engine, updates do nothing and touches fall
 * back to the default CCLayer handling. Cleanup also takes the layer off the notification center.
 */
package com.velvovan.dcgraphicengine;

import android.view.MotionEvent;

import com.velvovan.iPhoneToAndroid.NSNotificationCenter;

import org.cocos2d.layers.CCLayer;

public class DCLayer extends CCLayer
{
	protected DCGraphicEngine mDCGraphicEngine;
	
	protected DCLayer()
	{
		mDCGraphicEngine = null;
		
		// The tick interval is the reciprocal of DEFAULT_FPS; a rate of 30, for example, gives
		// about 0.033 seconds between update calls.
		this.schedule("update", 1.0f / DCGraphicEngine.DEFAULT_FPS);
	}
	
	public static DCLayer node()
	{
		return new DCLayer();
	}
	
	public void update(float deltaTime)
	{
		// mDCGraphicEngine stays null until setDCGraphicEngine is called, so ticks before that are
		// dropped.
		if(mDCGraphicEngine != null)
			mDCGraphicEngine.update(deltaTime);
	}
	
	public boolean ccTouchesBegan(MotionEvent event) 
	{
		if(mDCGraphicEngine != null)
		{
			// The engine's answer replaces the base layer's handling entirely; super is consulted
			// only when no engine is set.
			return mDCGraphicEngine.dcTouchesBegan(event);
		}
		else
			return super.ccTouchesBegan(event);
	}
	
	public void setDCGraphicEngine(DCGraphicEngine dcge)
	{
		mDCGraphicEngine = dcge;
	}	
	
	public boolean ccTouchesMoved(MotionEvent event) 
	{
		if(mDCGraphicEngine != null)
		{
			return mDCGraphicEngine.dcTouchesMoved(event);
		}
		else
			return super.ccTouchesMoved(event);		
	}	
	
	public boolean ccTouchesEnded(MotionEvent event) 
	{
		if(mDCGraphicEngine != null)
		{
			return mDCGraphicEngine.dcTouchesEnded(event);
		}
		else
			return super.ccTouchesEnded(event);		
	}	
	
	public boolean ccTouchesCancelled(MotionEvent event) 
	{
		if(mDCGraphicEngine != null)
		{
			return mDCGraphicEngine.dcTouchesCancelled(event);
		}
		else
			return super.ccTouchesCancelled(event);		
	}
	
	@Override
	public void cleanup() 
	{
		super.cleanup();
		
		// The base cleanup runs first, and then the layer is taken off the default center.
		NSNotificationCenter.defaultCenter().removeObserver(this);
	}
}
