/*
 * Process-wide engine that owns the cocos2d surface view, a single DCScene holding a single
 * DCLayer, a per-frame update Signal and a list of touch delegates. sharedManager creates it
 * lazily and sets the director's frame interval and the default texture format. attachToView adds
 * a surface to a host ViewGroup and starts the scene, and detachAndStop tears the scene, caches
 * and view down again. update accumulates time and dispatches the signal with delta and total time
 * in a reused dictionary. Touch callbacks fan out to every registered delegate and OR their
 * results.
 */
package com.velvovan.dcgraphicengine;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.signal.Signal;

import java.util.Vector;

import org.cocos2d.actions.CCActionManager;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class DCGraphicEngine implements DCTouchDelegate{
	public static final float DEFAULT_FPS = 60.0f;
	/**
	 * Lazily created singleton; releaseManager clears it so the next sharedManager call builds a
	 * new one.
	 */
	private static DCGraphicEngine mDCGraphicEngine = null;
	/**
	 * Static, so a rate set before the engine exists is used by the constructor and survives
	 * releaseManager.
	 */
	private static float mFPS = DEFAULT_FPS;
	
	protected CCGLSurfaceView mCCGLSurfaceView;
	protected DCScene mDCScene;
	protected DCLayer mDCLayer;
	protected Signal mUpdateSignal;
	protected float mCurTime;
	protected NSMutableDictionary mUserInfoCache;
	protected boolean dispatchEvents = true;
	
	public static final String DCGraphicEngine_UserInfo_DeltaTime = "DCGraphicEngine_UserInfo_DeltaTime";
	public static final String DCGraphicEngine_UserInfo_CurrentTime = "DCGraphicEngine_UserInfo_CurrentTime";
	
	protected boolean mIsAttached = false;
	
	protected Vector<DCTouchDelegate> mDelegateArray; 
	
	static public DCGraphicEngine sharedManager(){
		
		if(mDCGraphicEngine == null){
			mDCGraphicEngine = new DCGraphicEngine();
			
		}
		return mDCGraphicEngine;
	}
	
	static public void releaseManager(){
		// Assumes sharedManager has already created the instance.
		mDCGraphicEngine.detachAndStop();
		mDCGraphicEngine = null;
	}
		
	protected DCGraphicEngine(){
		// Subscribes to the application background and foreground notifications through the
		// default notification center.
		NSNotificationCenter.defaultCenter().addObserver(this, "ApplicationOnPause", "applicationDidEnterBackground", null);
		NSNotificationCenter.defaultCenter().addObserver(this, "ApplicationOnResume", "applicationWillEnterForeground", null);
		
		CCDirector director = CCDirector.sharedDirector();
    	director.setDisplayFPS(false);
    	// The director's interval is the reciprocal of fps; the default 60 gives about 0.0167
    	// seconds.
    	director.setAnimationInterval(1/mFPS);
		mDelegateArray = new Vector<DCTouchDelegate>();
		mCurTime = 0;
		mCCGLSurfaceView = null;
		// Textures created after this use 16-bit ARGB_4444, half the memory of 32-bit ARGB_8888.
		CCTexture2D.setDefaultAlphaPixelFormat (Bitmap.Config.ARGB_4444);
	    Log.i("DCGraphicEngine", "The default pixel format is set to RGBA4444");
		
	}
	
	/**
	 * When false, all four touch methods return false without calling any delegate.
	 */
	public void setDispatchEvents(boolean dispatch){
		this.dispatchEvents = dispatch;
	}
	
	static public CGSize screenSize(){
		return CCDirector.sharedDirector().winSize();
	}
	
	static public void setFPS(float fps){
		mFPS = fps;
		// Takes effect immediately on the running director.
		CCDirector.sharedDirector().setAnimationInterval(1/mFPS);
		CCDirector.sharedDirector().setDisplayFPS(false);
	}
	
	static public float getFPS(){
		return mFPS;
	}
	
	
	//update visibility
	static public void setOpenGLViewVisible(boolean visible){
		CCGLSurfaceView glView = CCDirector.sharedDirector().getOpenGLView();
		if(visible==true){
			glView.setVisibility(View.VISIBLE);
		}
		else{
			glView.setVisibility(View.INVISIBLE);
		}
	}
	
	public CCGLSurfaceView getCCGLSurfaceView(){
		return mCCGLSurfaceView;
	}
	
	
	public Signal updateSignal(){
		if(mUpdateSignal==null){
			mUpdateSignal = new Signal();
		}
		return mUpdateSignal;
	}
		
	public DCScene scene(){
		if(mDCScene == null){
			// The scene is created on first use with the layer added at z-order 1.
			mDCScene = DCScene.node();
			mDCScene.addChild(layer(), 1);
		}
		return mDCScene;
	}
	
	public DCLayer layer(){
		if(mDCLayer == null){
			mDCLayer = DCLayer.node();
			mDCLayer.setIsTouchEnabled(true);
			// Hands the layer the static singleton so its touches reach this engine's delegates.
			mDCLayer.setDCGraphicEngine(mDCGraphicEngine);
		}
		return mDCLayer;
	}
	
	public void attachToView(ViewGroup view, Context context){
		// Repeated calls are ignored until detachAndStop clears the flag.
		if(mIsAttached ==false){
			mCCGLSurfaceView = new CCGLSurfaceView(context);
			view.addView(mCCGLSurfaceView);
			CCDirector.sharedDirector().attachInView(mCCGLSurfaceView);		
			
			//Run main scene if not running yet
			if(CCDirector.sharedDirector().getRunningScene()!=scene()){
				
				// Starts the scene only if the director is not already running it.
				CCDirector.sharedDirector().runWithScene(scene());
			}
			mIsAttached = true;
		}
	}
	
	//Stop running scene and remove all objects in scene and layer
	public void clear(){
		//stop all actions first
		CCActionManager.sharedManager().removeAllActions();
		
		//remove all children
		layer().removeAllChildren(true);
		scene().removeAllChildren(true);
		// Clearing the field makes layer() build a fresh touch-enabled layer, which is re-added to
		// the emptied scene with the default z-order.
		mDCLayer = null;
		scene().addChild(layer());
		
		// Drops every update listener and all cached sprite frames; textures stay in the texture
		// cache.
		updateSignal().removeAllListeners();
		//Remove caches
		CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
	}
	
	public void detachAndStop(){
		if(mIsAttached==true){
			// Full teardown runs only while the surface still has a ViewGroup parent. In that case
			// the scene and layer are cleaned up, the director ends, both caches are emptied and
			// the view is removed. Otherwise only the attached flag is reset.
			if(mCCGLSurfaceView.getParent()!=null && mCCGLSurfaceView.getParent() instanceof ViewGroup){
				mDCScene.cleanup();
				mDCScene = null;
				mDCLayer.cleanup();
				mDCLayer = null;
				
				CCDirector.sharedDirector().end();
				
				CCTextureCache.sharedTextureCache().removeAllTextures();
				CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
				
				
				((ViewGroup)(mCCGLSurfaceView.getParent())).removeView(mCCGLSurfaceView);
				mCCGLSurfaceView = null;
			}
			
			mIsAttached = false;
		}
	}
	
	public void addDelegate(DCTouchDelegate delegate){
		// Prevents duplicate registration, so each delegate receives a touch once per dispatch.
		if(mDelegateArray.contains(delegate)==false){
			mDelegateArray.add(delegate);
		}
	}
	
	//This method is used by dcengine to remove target that is not needed
	public void removeDelegate(DCTouchDelegate delegate){
		mDelegateArray.remove(delegate);
	}
	
    protected void update(float deltaTime){
    	// Time accumulates even with no update signal; for example, two frames of 0.016 give a
    	// current time of 0.032.
    	mCurTime += deltaTime;
		if(mUpdateSignal!=null){
			//reuse the cached user info dictionary instead of creating one every frame
			if (mUserInfoCache == null)
			{
				mUserInfoCache = new NSMutableDictionary();
				
			}
			// The same dictionary object is reused every frame, so a listener that keeps it sees
			// its values overwritten on the next update.
			mUserInfoCache.setObject(new NSNumber(deltaTime), DCGraphicEngine_UserInfo_DeltaTime);
			mUserInfoCache.setObject(new NSNumber(mCurTime), DCGraphicEngine_UserInfo_CurrentTime);
			mUpdateSignal.dispatch(this, mUserInfoCache);
			
		}
    }
    
    public float getTime(){
    	return mCurTime;
    }
    
    //pause director
    public void pause(){
    	CCDirector.sharedDirector().pause();
    }
    
    //resume director
    public void resume(){
    	CCDirector.sharedDirector().resume();
    }
    
    
    public boolean isPausing(){
    	return CCDirector.sharedDirector().getIsPaused();
    }
    
	@Override
	public boolean dcTouchesBegan(MotionEvent event){
		if(dispatchEvents==false) return false;
		boolean ret = false;
		// Because |= does not short-circuit, every delegate is called even after one returns true.
		// A delegate that adds or removes delegates during this loop makes the Vector iterator
		// throw ConcurrentModificationException.
		for(DCTouchDelegate delegate : mDelegateArray){
			ret |= delegate.dcTouchesBegan(event);
		}
		return ret;
	}
	@Override
	public boolean dcTouchesCancelled(MotionEvent event){
		if(dispatchEvents==false) return false;
		boolean ret = false;
		for(DCTouchDelegate delegate : mDelegateArray){
			ret |= delegate.dcTouchesCancelled(event);
		}
		return ret;		
	}
	@Override
	public boolean dcTouchesEnded(MotionEvent event){
		if(dispatchEvents==false) return false;
		boolean ret = false;
		for(DCTouchDelegate delegate : mDelegateArray){
			ret |= delegate.dcTouchesEnded(event);
		}
		return ret;		
	}
	@Override
	public boolean dcTouchesMoved(MotionEvent event){
		if(dispatchEvents==false) return false;
		boolean ret = false;
		for(DCTouchDelegate delegate : mDelegateArray){
			ret |= delegate.dcTouchesMoved(event);
		}
		return ret;		
	}
    
    public void applicationDidEnterBackground(){
    	// The null checks cover a director with no running scene or view; the scene and view are
    	// both hidden here and shown again on foreground.
    	if(CCDirector.sharedDirector().getRunningScene()!=null)
    		CCDirector.sharedDirector().getRunningScene().setVisible(false);
    	if(CCDirector.sharedDirector().getOpenGLView()!=null)
    		CCDirector.sharedDirector().getOpenGLView().setVisibility(View.INVISIBLE);
    }
    
    public void applicationWillEnterForeground(){
    	if(CCDirector.sharedDirector().getRunningScene()!=null)
    		CCDirector.sharedDirector().getRunningScene().setVisible(true);
    	if(CCDirector.sharedDirector().getOpenGLView()!=null)
    		CCDirector.sharedDirector().getOpenGLView().setVisibility(View.VISIBLE);
    }	
    
    /**
     * Returns false for a null sprite and for any exception raised during the check, such as a
     * sprite without a parent.
     */
    public static boolean isPointInSprite(CCSprite pSprite, CGPoint point, float tolerance){
 		boolean result = false;
		CGRect rect;
		float fOffsetX, fOffsetY;	
		
    	if(pSprite!=null){
    		try
			{
				//calculate the distance of the point to the position of the sprite
		        fOffsetX = (0.5f - pSprite.getAnchorPoint().x) * pSprite.getTextureRect().size.width;
		        fOffsetY = (0.5f - pSprite.getAnchorPoint().y) * pSprite.getTextureRect().size.height;
		        // Converts the point into the parent's space so it matches the coordinate system
		        // of the sprite's position.
		        point = pSprite.getParent().convertToNodeSpace(point.x,point.y);
		        // The rectangle is the texture rect grown by tolerance on every side; with anchor
		        // 0, width 40 and tolerance 5 it spans x from position minus 5 to position plus
		        // 45.
		        rect = CGRect.make(pSprite.getPosition().x + fOffsetX - pSprite.getTextureRect().size.width*0.5f - tolerance,pSprite.getPosition().y + fOffsetY - pSprite.getTextureRect().size.height*0.5f - tolerance, pSprite.getTextureRect().size.width + 2*tolerance, pSprite.getTextureRect().size.height + 2*tolerance);
		        result = CGRect.containsPoint(rect, point);
			}
			catch(Exception e)
			{
				//intentionally left blank
			}
    	}
    	return result;
    }
}
