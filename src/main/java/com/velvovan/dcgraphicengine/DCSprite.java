/*
 * Extends a cocos2d sprite with touch delegation, a signal pool that is created lazily, and
 * texture loading by asset name. A sprite is backed either by an image file, resolved through
 * GameSetting, or by a sprite frame, and mIsFrame selects which name imageName and
 * setTextureWithFilename work with. On entering the scene it registers with the shared touch
 * dispatcher at a priority derived from its position, and on exit it unregisters. A touch-began
 * event reaches the delegates only when it falls inside the padded bounds. Moved, ended and
 * cancelled events reach every delegate whenever interaction is enabled.
 */
package com.velvovan.dcgraphicengine;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.signal.Signal;
import com.velvovan.signal.SignalPool;

import java.util.Vector;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.protocols.CCTouchDelegateProtocol;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class DCSprite extends CCSprite implements CCTouchDelegateProtocol 
{
	/**
	 * The key under which the position-change signal is stored in, and dispatched from, the pool.
	 */
	public static final String DCSprite_PositionDidChangeSignal = "DCSprite_PositionDidChangeSignal"; 
	
	/**
	 * Stays null until signalPool() or getSignal() is called. Until then dispatchSignal skips, so
	 * setPosition notifies nobody.
	 */
	protected SignalPool mSignalPool;	
	protected Vector<DCTouchDelegate> mDelegateArray;
	protected boolean mUserInteractionEnabled;
	/**
	 * Subtracted from the dispatcher priority in both onEnter and resetTouchPriority.
	 */
	protected int mTouchPriorityOffset;
	/**
	 * Used by containsTouch: its origin pushes the hit box left and down, and its size widens it.
	 */
	protected CGRect mTouchPadRect;
	protected Signal mPositionDidChangeSignal;
	/**
	 * Null until updateCenterPoint runs, which happens through setAnchorPoint or a successful
	 * reloadTexture.
	 */
	protected CGPoint mCenterPoint;
	protected boolean mIsFrame;
	/**
	 * Set only by the (String, boolean) constructor and by the frame branch of
	 * setTextureWithFilename, so a sprite built from a CCSpriteFrame returns null from imageName.
	 */
	protected String mSpriteFrameName;

	/**
	 * Holds the resolved asset path, not the bare name; it stays null for frame-based sprites.
	 */
	protected String mFilename;
	
	public DCSprite()
	{
		super();
		mDelegateArray = new Vector<DCTouchDelegate>();
		mFilename = null;
		mSignalPool = null;
		mUserInteractionEnabled = true;
		mTouchPadRect = CGRect.make(0, 0, 0, 0);
		mIsFrame = false;
	}
	
	public DCSprite(CCSpriteFrame frame)
	{
		super(frame);
		mDelegateArray = new Vector<DCTouchDelegate>();
		mFilename = null;
		mSignalPool = null;
		mUserInteractionEnabled = true;
		mTouchPadRect = CGRect.make(0, 0, 0, 0);
		mIsFrame = true;
	}
	
	public DCSprite(String frameName, boolean isFrame)
	{
		super(frameName, isFrame);		
		mDelegateArray = new Vector<DCTouchDelegate>();
		mFilename = null;
		mSpriteFrameName = frameName;
		
		mSignalPool = null;
		mUserInteractionEnabled = true;
		mTouchPadRect = CGRect.make(0, 0, 0, 0);
		// The scale is uniform and uses only the width component of the image scale.
		this.setScale(GameUnit.getImageScale().width);
		mIsFrame = true;
	}
	
	public DCSprite(String file)
	{
		super(GameSetting.getAssetPath("image", file));		
		mFilename = GameSetting.getAssetPath("image", file);
		mDelegateArray = new Vector<DCTouchDelegate>();
		mSignalPool = null;
		mUserInteractionEnabled = true;
		mTouchPadRect = CGRect.make(0, 0, 0, 0);
		this.setScale(GameUnit.getImageScale().width);
		mIsFrame = false;
	}
	
	public Signal positionDidChangeSignal()
	{
		return getSignal(DCSprite_PositionDidChangeSignal);
	}
	
	public void setPosition(CGPoint p)
	{
		super.setPosition(p);
		// The signal fires after super has moved the node, so listeners read the new position.
		dispatchSignal(DCSprite_PositionDidChangeSignal);
	}
	
	public void setAnchorPoint(CGPoint  p)
	{
		super.setAnchorPoint(p);
		// Changing the anchor changes its pixel position, so the cached center is refreshed here.
		updateCenterPoint();
	}
	
	public void setPosition(float x, float y)
	{
		super.setPosition(x, y);
		dispatchSignal(DCSprite_PositionDidChangeSignal);
	}
	
	public boolean userInteractionEnabled()
	{
		return mUserInteractionEnabled;
	}
	
	public void setUserInteractionEnabled(boolean value)
	{
		mUserInteractionEnabled = value;
	}
	
	public String filename()
	{
		return mFilename;
	}
	
	public String imageName()
	{
		if(!mIsFrame)
		{
			// Returns only the text after the last '/', so "img/hero.png" gives "hero.png". With
			// no slash, lastIndexOf returns -1 and the whole string is kept.
			return mFilename.substring(mFilename.lastIndexOf('/') + 1);	
		}
		else
		{
			return mSpriteFrameName;
		}
	}
	
	public void setIsFrame(boolean value)
	{
		mIsFrame = value;
	}
	
	public void setTouchPriorityOffset(int value)
	{
		mTouchPriorityOffset = value;
	}
	
	public void resetTouchPriority(int iZ, boolean bSwallowsTouches)
	{
		CCTouchDispatcher touchDispatcher = CCTouchDispatcher.sharedDispatcher();
		
		// Priority is iZ minus the offset, so iZ 10 with an offset of 3 registers at 7.
		touchDispatcher.addTargetedDelegate(this, iZ - mTouchPriorityOffset, bSwallowsTouches);		
	}
	
	public boolean setTextureWithFilename(String fileName)
	{
		// A static sprite that already has a file gets its path replaced and is then reloaded. A
		// frame sprite switches its display frame directly. In any other case the current
		// mFilename is reloaded unchanged.
		if(fileName != null && !mIsFrame && mFilename != null)
		{
			mFilename = GameSetting.getAssetPath("image", fileName);
		}
		else if(fileName != null && mIsFrame && mIsFrame)
		{
			this.setDisplayFrame(DCTextureManager.sharedManager().getFrame(fileName));
			mSpriteFrameName = fileName;
			return true;
		}
		return this.reloadTexture();
	}	
	
	public boolean reloadTexture()
	{
		// A null texture leaves the sprite untouched and makes the method return false.
		CCTexture2D texture = DCTextureManager.sharedManager().getTexture(mFilename);
		if(texture != null)
		{
			this.setTexture(texture);
			CGRect rect = CGRect.make(0,0,0,0);
			// The texture rect is reset to the whole texture, starting at (0,0).
			rect.size = texture.getContentSize();
			
			try
			{
				super.setTextureRect(rect);
			}
			catch(Exception e)
			{
				// The failure is logged and swallowed, and the center point is still updated.
				Log.e("reloadTexture", "Error reloading texture " + mFilename);
				e.printStackTrace();
			}
			
			this.updateCenterPoint();
		}
		
		return (texture != null);
	}
	
	// Add Delegate
	public void addDelegate(DCTouchDelegate delegate)
	{
		// The check keeps delegates unique, so each delegate gets one callback per touch event.
		if(!mDelegateArray.contains(delegate))
		{
			mDelegateArray.add(delegate);
		}
	}
	
	// Remove Delegate
	public void removeDelegate(DCTouchDelegate delegate)
	{
		mDelegateArray.remove(delegate);
	}	
	
	// Remove All Delegate
	public void removeAllDelegates()
	{
		mDelegateArray.removeAllElements();
	}
	
	// Get Bounding area
	public CGRect rect()
	{
		CCSpriteFrame spriteFrame = this.displayedFrame();
		float fOffsetX = (0.5f - anchorPoint_.x) * contentSize_.width;
		float fOffsetY = (0.5f - anchorPoint_.y) * contentSize_.height;
		
		// Gives a box the size of the texture rect, relative to the anchor point. With a 100x50
		// sprite and no frame offset, an anchor of (0.5,0.5) gives (-50,-25,100,50) and an anchor
		// of (0,0) gives (0,0,100,50).
		return CGRect.make(-this.getTextureRect().size.width * 0.5f + spriteFrame.getOffset().x + fOffsetX, 
				-this.getTextureRect().size.height * 0.5f + spriteFrame.getOffset().y + fOffsetY, 
				this.getTextureRect().size.width, 
				this.getTextureRect().size.height);
	}
	
	public CGPoint centerPoint()
	{
		return mCenterPoint;
	}
	
	public void updateCenterPoint()
	{
		mCenterPoint = anchorPointInPixels_;
	}
	
	// Pad Touch Rect
	public void padTouchRectLeft(float left, float top, float right, float bottom)
	{
		// Origin is (left, bottom) and size is (left+right, top+bottom). For example left 10,
		// right 5, top 4, bottom 6 widens the hit box by 10 to the left, 5 to the right, 6
		// downward and 4 upward.
		mTouchPadRect = CGRect.make(left, bottom, left + right, top + bottom);
	}
	
	
	// Get Signal Pool
	public SignalPool signalPool()
	{
		// Created on first request.
		if(mSignalPool == null)
			mSignalPool = new SignalPool();
		
		return mSignalPool;
	}

	
	// get Signal
	public Signal getSignal(String key)
	{
		return this.signalPool().signalForKey(key);
	}
	
	// Remove All Signal
	public void removeAllSignal()
	{
		if(mSignalPool != null)
		{
			mSignalPool.removeAllSignals();
		}
	}
	
	public void dispatchSignal(String key)
	{
		this.dispatchSignal(key, null);
	}
	
	public void dispatchSignal(String key, NSDictionary userInfo)
	{
		// Dispatching never creates a pool or a signal; keys that have never been requested are
		// skipped.
		if(mSignalPool != null && mSignalPool.haveSignal(key))
		{
			mSignalPool.dispatchSignal(key, this, userInfo);
		}		
	}
	

    public boolean containsTouch(MotionEvent event)
    {
    	CGRect r = CGRect.make(this.rect().origin.x - mTouchPadRect.origin.x,
					    	   this.rect().origin.y - mTouchPadRect.origin.y,
					    	   this.rect().size.width + mTouchPadRect.size.width,
					    	   this.rect().size.height + mTouchPadRect.size.height);
    	    	
    	// The touch is converted relative to the anchor point, which matches the coordinates
    	// rect() returns.
    	return CGRect.containsPoint(r, this.convertTouchToNodeSpaceAR(event));
    }
    
    
	@Override
	public void onEnter() 
	{
		// Only file-backed sprites are reloaded, so frame sprites keep the frame they show.
		if(this.getTexture() != null && mFilename != null)
		{
			reloadTexture();
		}
		
		CCTouchDispatcher touchDispatcher = CCTouchDispatcher.sharedDispatcher();
		
		// The priority is x plus y times 1024 minus the offset, truncated to int; position (100,
		// 2) with offset 0 gives 2148. Touches are swallowed.
		touchDispatcher.addTargetedDelegate(this, 
				(int)(this.getPosition().x
						+ this.getPosition().y * 1024f
						- mTouchPriorityOffset) , 
				true);
		
		super.onEnter();
	}
 
	@Override
	public void onExit() 
	{		
		CCTouchDispatcher touchDispatcher = CCTouchDispatcher.sharedDispatcher();		
		touchDispatcher.removeDelegate(this);
		
		super.onExit();
	}
	
	
	public boolean ccTouchesBegan(MotionEvent event)
	{		
		boolean claimed = false;
		
		// Touches outside the padded bounds, or arriving while interaction is off, return false
		// and are left unclaimed.
		if(mUserInteractionEnabled && this.containsTouch(event))
		{			
			// Every delegate is called; claimed only records whether any claimed the touch.
			for(DCTouchDelegate delegate : mDelegateArray)
			{
				claimed = delegate.dcTouchesBegan(event) || claimed;		
			}
		}
		
		return claimed;
	}
	
	    	
	public boolean ccTouchesCancelled(MotionEvent event)
	{
		// Later phases skip the bounds test and report true whenever interaction is enabled,
		// whatever the delegates return.
		if(!mUserInteractionEnabled)
		{
			return false;
		}
		else
		{
			for(DCTouchDelegate delegate : mDelegateArray)
			{
				delegate.dcTouchesCancelled(event);		
			}	
			
			return true;
		}
	}
	    	
	public boolean ccTouchesEnded(MotionEvent event)
	{
		if(!mUserInteractionEnabled)
		{
			return false;
		}
		else
		{
			for(DCTouchDelegate delegate : mDelegateArray)
			{
				delegate.dcTouchesEnded(event);		
			}			
	    	
			return true;
		}
	}
	    	
	public boolean ccTouchesMoved(MotionEvent event)
	{
		if(!mUserInteractionEnabled)
		{
			return false;
		}
		else
		{
			for(DCTouchDelegate delegate : mDelegateArray)
			{
				delegate.dcTouchesMoved(event);		
			}			
			
			return true;
		}
	}
	
	public CGSize getScaledSize()
	{
		// Content size multiplied by the product of this node's scale and every ancestor's scale.
		return CGSize.make(DCSprite.getAllParentScaleX(this) * this.getContentSize().width, 
				DCSprite.getAllParentScaleY(this) * this.getContentSize().height);
	}				
	
	public static float getAllParentScaleX(CCNode c)
	{
		// Walks up to the root. A zero scale at a node that has a parent is skipped, acting as 1,
		// while the root's scale is used as is. A sprite at 0.5 under a parent at 2 under a root
		// at 1 gives 1.0.
		if(c.getParent() != null)
		{
			if(c.getScaleX() == 0)
			{
				return DCSprite.getAllParentScaleX(c.getParent());
			}
			else
			{
				return c.getScaleX() * DCSprite.getAllParentScaleX(c.getParent());
			}
		}
		else
		{
			return c.getScaleX();
		}
	}		
	
	public static float getAllParentScaleY(CCNode c)
	{
		// Same walk as getAllParentScaleX, applied to the Y scale.
		if(c.getParent() != null)
		{
			if(c.getScaleY() == 0)
			{
				return DCSprite.getAllParentScaleY(c.getParent());
			}
			else
			{
				return c.getScaleY() * DCSprite.getAllParentScaleY(c.getParent());
			}
		}
		else
		{
			return c.getScaleY();
		}
	}
}
