/*
 * Owns at most one sprite, either a static DCSprite or a DCAnimatedSprite, and uses
 * mIsAnimatedSprite to track which kind it holds so the animation casts stay valid. Every sprite
 * it creates gets this object registered as its touch delegate, and releaseSprite undoes that
 * before detaching the sprite. The set methods reuse the current sprite when it is the matching
 * kind and rebuild it otherwise. Of the touch callbacks, only the began phase claims the touch.
 */
package com.velvovan.dcgraphicengine;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.signal.SignalObject;

public class DCObject extends SignalObject implements DCTouchDelegate
{
	protected DCSprite mSprite;
	/**
	 * True only while mSprite was built by initSprite, so every cast to DCAnimatedSprite below is
	 * guarded by this flag.
	 */
	protected boolean  mIsAnimatedSprite;
	
	// Constructor
	public DCObject()
	{
		super();
		mSprite = null;
		mIsAnimatedSprite = false;
	}	
	
	// Get Sprite
	public DCSprite sprite()
	{
		return mSprite;
	}	
	
	// Init Sprite
	public void initSpriteWithFile(String fileName)
	{
		// Releasing first unregisters this object from the old sprite and detaches that sprite
		// before it is replaced.
		this.releaseSprite();
		Log.d("DCObject", "Sprite File Name:" + fileName);
		mSprite = new DCSprite(fileName);
		// Registering here lets the sprite's touch handlers call back into the dcTouches methods
		// below.
		mSprite.addDelegate(this);
		mIsAnimatedSprite = false;
	}
	
	// Set Sprite
	public void setSpriteWithFile(String fileName)
	{
		// A texture swap is possible only on an existing static sprite; an animated or missing
		// sprite is rebuilt from the file.
		if(mSprite != null && !mIsAnimatedSprite)
		{
			mSprite.setTextureWithFilename(fileName);
		}
		else
		{
			this.releaseSprite();
			this.initSpriteWithFile(fileName);
		}
	}
	
	// Release Sprite
	public void releaseSprite()
	{
		if(mSprite != null)
		{
			mSprite.removeDelegate(this);
			// Passing true also runs cocos2d cleanup on the removed node, along with detaching it
			// from its parent.
			mSprite.removeFromParentAndCleanup(true);
		}
		mIsAnimatedSprite = false;
		mSprite = null;
	}
	
	// Init Animated Sprite
	public void initSprite(String spriteSheetFileName, String animationFileName)
	{
		this.releaseSprite();
		mSprite = new DCAnimatedSprite(spriteSheetFileName, animationFileName);
		mSprite.addDelegate(this);
		mIsAnimatedSprite = true;
	}
	
	// Set Animated Sprite
	public void setSprite(String spriteSheetFileName, String animationFileName)
	{
		// Reuses the animated sprite by swapping its sheet and animation; a static or missing
		// sprite is replaced by a new animated one.
		if(mSprite != null && mIsAnimatedSprite)
		{
			((DCAnimatedSprite)mSprite).setSpriteSheetWithFile(spriteSheetFileName);
			((DCAnimatedSprite)mSprite).setAnimationWithFile(animationFileName);
		}
		else
		{
			this.releaseSprite();
			this.initSprite(spriteSheetFileName, animationFileName);
		}
	}
	
	
	// Play Animation
	public void playAnimation(String animationName)
	{
		// Does nothing when there is no sprite or the sprite is static.
		if(mSprite != null && mIsAnimatedSprite)
			((DCAnimatedSprite)mSprite).playAnimation(animationName);
		
	}
	
	public void playAnimation(String animationName, float fps)
	{
		if(mSprite != null && mIsAnimatedSprite)
			((DCAnimatedSprite)mSprite).playAnimation(animationName, fps);
		
	}
	
	// Stop Animation
	public void stopAnimation()
	{
		if(mSprite != null && mIsAnimatedSprite)
			((DCAnimatedSprite)mSprite).stopAnimation();
	}	
	
	// Is Playing Animation
	public boolean isPlayingAnimation(String animationName)
	{
		if(mSprite != null && mIsAnimatedSprite)
			return ((DCAnimatedSprite)mSprite).isPlayingAnimation(animationName);
		else
			return false;
	}
	
	// Animated Sprite
	public boolean isAnimatedSprite()
	{
		return mIsAnimatedSprite;
	}
	
	// Check Touch Event
    public boolean dcTouchesBegan(MotionEvent event)
    {
    	// Returning true makes DCSprite.ccTouchesBegan report the touch as claimed whenever it
    	// lands on this object's sprite.
    	return true;
    }
    
    
    public boolean dcTouchesCancelled(MotionEvent event)
    {
    	return false;
    }
    
    public boolean dcTouchesEnded(MotionEvent event)
    {
    	return false;
    }
    
    public boolean dcTouchesMoved(MotionEvent event)
    {
    	return false;
    }
    
    public void removeAllSignal()
    {
    	super.removeAllSignal();
    	// Also clears the sprite's own signal pool, so listeners registered on the sprite, such as
    	// those on its position signal, are dropped as well.
    	if(mSprite != null)
    	{
    		mSprite.removeAllSignal();
    	}
    }
}
