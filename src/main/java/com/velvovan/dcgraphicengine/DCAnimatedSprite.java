/*
 * Sprite that loads named animations from plist description files and plays one at a time through
 * cocos2d actions. setAnimationWithFile turns each action/direction entry into a DCAnimation keyed
 * "action dir" in _animationsDict. The frame names it resolves must already be in the shared
 * CCSpriteFrameCache, which the sprite-sheet constructor or setSpriteSheetWithFile fills.
 * playAnimation looks an animation up, stops the current one, and runs it either a set number of
 * times followed by a finish signal or forever. setDisplayFrame applies the current animation's
 * flip flags and remembers the frame, so onEnter can restore it.
 */
package com.velvovan.dcgraphicengine;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.signal.Signal;

import java.util.ArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;

public class DCAnimatedSprite extends DCSprite{
	public static final String DCSprite_AnimationDidFinishSignal = "DCSprite_AnimationDidFinishSignal";
	
	/**
	 * Registers every frame of the sheet in the shared cache, then returns the last path segment
	 * of the frame key at index 0; for example "chars/hero_01.png" becomes "hero_01.png".
	 */
	public static String DCAnimatedSpriteInitWithSpriteSheetFile(String filename){
        CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(filename);
                   
        //init single frame
	  	String[] pathParts = getFirstFrameNameFromSpriteSheetFile(filename).split("/");
	  	return pathParts[pathParts.length-1];
	}
	

	public DCAnimatedSprite(String filename){
		// The sheet path is resolved under the "image" asset folder before loading. Every
		// constructor ends by applying the GameUnit image scale width.
		super(DCAnimatedSpriteInitWithSpriteSheetFile(GameSetting.getAssetPath("image", filename)), true);
		setScale(GameUnit.getImageScale().width);
	}

	public DCAnimatedSprite(String filename, boolean withFilename){
		super(filename);
		setScale(GameUnit.getImageScale().width);
	}
	
	public DCAnimatedSprite(String filename, boolean withFilename, boolean isFrame){
		super(filename, isFrame);
		setScale(GameUnit.getImageScale().width);
	}
	
	/**
	 * Maps "action dir" names to DCAnimation objects; rebuilt from scratch by each
	 * setAnimationWithFile call.
	 */
	protected NSDictionary _animationsDict;
	/**
	 * Compared by identity in playAnimation and isPlayingAnimation to detect which animation is
	 * running.
	 */
	protected DCAnimation _curAnimation;
	protected CCAction _curAnimationAction;
	protected CCSpriteFrame _curSpriteFrame;
	
	protected String _spriteSheetFileName;
	
	public DCAnimatedSprite(){
		super();
		_animationsDict = null;
		_curAnimation = null;
		_curAnimationAction = null;
		_curSpriteFrame = null;
		setScale(GameUnit.getImageScale().width);
	}
	
	public DCAnimatedSprite(CCSpriteFrame spriteFrame){
		super(spriteFrame);
		_curSpriteFrame = spriteFrame;
		updateCenterPoint();
		setScale(GameUnit.getImageScale().width);
	}
	
	public DCAnimatedSprite(String spriteSheetfilename, String animFilename){
		// Loads the sprite sheet first so the frame names in the animation file can be found in
		// the cache when it is parsed.
		this(spriteSheetfilename);
		_spriteSheetFileName = spriteSheetfilename;
		setAnimationWithFile(animFilename);
		setScale(GameUnit.getImageScale().width);
	}
	
	public Signal animationDidFinishSignal(){
		return getSignal(DCSprite_AnimationDidFinishSignal);
	}
	
	@Override
    public void setDisplayFrame(CCSpriteFrame frame){
		// Flip flags are applied before the frame is set, so each animation frame is drawn with
		// the current animation's orientation.
		if(_curAnimation!=null){
			if(getFlipX()!=_curAnimation.flipX){
				setFlipX(_curAnimation.flipX);
			}
			if(getFlipY()!=_curAnimation.flipY){
				setFlipY(_curAnimation.flipY);
			}
		}
        super.setDisplayFrame(frame);
        // Remembered so displayFrame and onEnter can return and restore the last frame shown.
        _curSpriteFrame = frame;
    }

    public CCSpriteFrame displayFrame()
    {
        // Falls back to the frame cocos2d reports when no frame has been set through
        // setDisplayFrame.
        return ((_curSpriteFrame != null)?_curSpriteFrame:super.displayedFrame());
    }
    
    @Override
	public void onEnter(){
    	super.onEnter();
		// Re-applies the remembered frame, along with the current animation's flips, when the
		// sprite enters the scene.
		if(_curSpriteFrame != null){
			setDisplayFrame(_curSpriteFrame);
		}
	}
    
    public static String getFirstFrameNameFromSpriteSheetFile(String spriteSheetfilename){
		//extract the first sprite frame
		NSDictionary plist = NSDictionary.dictionaryWithContentsOfFile(spriteSheetfilename);
		NSDictionary framesDict = (NSDictionary)(plist.objectForKey("frames"));
		// Takes the key at index 0 of the "frames" dictionary; the cast assumes the plist has such
		// a dictionary.
		return (String)(framesDict.allKeys().objectAtIndex(0));
	}
	
	
	//animFilename must be a plist file
	public static Object spriteWithSpriteSheetFile(	String spriteSheetfilename, String animFilename)
	{
		return new DCAnimatedSprite(spriteSheetfilename, animFilename);
	}	
	
	public static String getAnimationNameWithAction(String actionName, String dirName){
		// For example, "walk" and "left" give "walk left", the key under which
		// setAnimationWithFile stores that animation.
		return actionName + " " + dirName;
	}
	
	public void setSpriteSheetWithFile(String filename){
		//read plist frames
		CCSpriteFrameCache sharedCache = CCSpriteFrameCache.sharedSpriteFrameCache();
		sharedCache.addSpriteFrames(filename);
		//init the first frame for rendering
		
		String firstFrameName = getFirstFrameNameFromSpriteSheetFile(filename);
		// Resolves the name through the static cache lookup, which only succeeds because the
		// frames were added just above.
		CCSpriteFrame firstFrame = CCSpriteFrameCache.spriteFrameByName(firstFrameName);
		setTexture(firstFrame.getTexture());
		setTextureRect(firstFrame.getRect());		
		setDisplayFrame(firstFrame);
	}
	
	//filename : xxxx-anims.plist. parse animation info and load into memory for later use
	public void setAnimationWithFile(String filename){

		// Unlike setSpriteSheetWithFile, this resolves the name through the "image" asset path.
		String assetPath = GameSetting.getAssetPath("image", filename);
		//init data
		if(_animationsDict==null){
			_animationsDict = new NSDictionary();
		}
		else{
			// Reloading replaces every previously parsed animation rather than merging with it.
			_animationsDict.removeAllObjetcs();
		}
		
		NSDictionary plist = NSDictionary.dictionaryWithContentsOfFile(assetPath);
		
		// Expected layout: action name, then direction name, then a dictionary with optional fps,
		// flipX and flipY and a required frames array.
		for(Object tActionName : plist.allKeys()){
			String actionName = (String)tActionName;
			NSDictionary animDict = (NSDictionary)plist.objectForKey(actionName);
			for(Object tDirName : animDict.allKeys()){
				String dirName  = (String)tDirName;
				NSDictionary dirDict = (NSDictionary)animDict.objectForKey(dirName);
				// Defaults apply when a key is absent; fps 1 gives a one-second delay per frame.
				float fps = 1.0f;
		    boolean flipX = false;
			boolean flipY = false;
			
			NSNumber fpsValue = (NSNumber)dirDict.objectForKey("fps");
			if(fpsValue!=null){
				fps = fpsValue.floatValue();
			}
			
			NSNumber flipXValue = (NSNumber)dirDict.objectForKey("flipX");
			if(flipXValue!=null){
				flipX = flipXValue.boolValue();
			}
			
			NSNumber flipYValue = (NSNumber)dirDict.objectForKey("flipY");
			if(flipYValue!=null){
				flipY = flipYValue.boolValue();
			}
			
			NSArray frameArray = (NSArray)dirDict.objectForKey("frames");
			
			
			// Only an initial capacity; the list still grows as range entries add more frames.
			ArrayList<CCSpriteFrame> animFrames = new ArrayList<CCSpriteFrame>(Math.max(10, frameArray.count()*2+1));
			for(int i=0; i<frameArray.count(); i++){
				String frameName = (String)frameArray.objectAtIndex(i);
				int startIndex = 0;
				int numOfFrames = 1;
				// An entry is "pattern,start,count". For example, "hero_%.2d.png,3,2" yields the
				// frames "hero_03.png" and "hero_04.png". A plain name with no commas is formatted
				// once with index 0, and String.format ignores the unused argument.
				String[] splitString = frameName.split(",");
				if(splitString.length > 1){
					startIndex = Integer.parseInt(splitString[1]);						
				}
				if(splitString.length > 2){
					numOfFrames = Integer.parseInt(splitString[2]);	
				}
				for(int index = startIndex; index < startIndex + numOfFrames; index++){
					// Turning "%." into "%0" makes a precision-style integer pattern into Java's
					// zero-padded width, because Java rejects a precision on %d.
					splitString[0] = splitString[0].replace("%.", "%0");
					animFrames.add(CCSpriteFrameCache.spriteFrameByName(String.format(splitString[0], index)));						
				}
			}
			

			// The frame delay is the reciprocal of fps; for example, fps 12 gives about 0.083
			// seconds per frame.
			DCAnimation anim = new DCAnimation("", 1/fps, animFrames);
			anim.flipX = flipX;
			anim.flipY = flipY;
			_animationsDict.setObjectForKey(anim, getAnimationNameWithAction(actionName, dirName));
			}
		}		
	}

	public void playAnimation(String animName){
		// A count of 0 loops forever, and an fps of 0 keeps the delay stored in the animation.
		playAnimation(animName, 0, 0);
	}
	
	public void playAnimation(String animName, int count){
		playAnimation(animName, count, 0);
	}
	
	public void playAnimation(String animName, float fps){
		playAnimation(animName, 0, fps);
	}
	
	public void playAnimation(String animName, int count, float fps){
		
		// An unknown name only prints a message and leaves the current animation running.
		DCAnimation animation = (DCAnimation)(_animationsDict.objectForKey(animName));
		if(animation==null){
			System.out.println(String.format("Animation %s not found", animName));
			return ;
		}
		
		// Asking for the animation that is already current does nothing, so new count or fps
		// values wait until another animation has played. Otherwise the fps override is written
		// into the stored DCAnimation and persists for later plays. stopAnimation runs before the
		// new animation is assigned because it clears _curAnimation.
		if(_curAnimation!=animation){		
			//set ani seed
			if(fps>0) animation.setDelay(1/fps);
			//stop current animation
			stopAnimation();
			//run new animation
			_curAnimation = animation;
			CCAnimate animate = CCAnimate.action(_curAnimation, false);
			
			// The finish callback is looked up by method name, so renaming playAnimationDidFinish
			// breaks the finish signal.
			if(count>0){
				_curAnimationAction = CCSequence.actions(CCRepeat.action(animate, count),
		                                       CCCallFunc.action(this, "playAnimationDidFinish"));
			}
			else{
				// A count of 0 or less repeats forever and never dispatches the finish signal.
				_curAnimationAction = CCRepeatForever.action(animate);
			}
			
			runAction(_curAnimationAction);
		}
	}	

	/**
	 * Stops first so listeners of the finish signal see no animation playing and can start
	 * another.
	 */
	public void playAnimationDidFinish(){
		stopAnimation();
		dispatchSignal(DCSprite_AnimationDidFinishSignal);
		
	}
	
	/**
	 * Does nothing when no animation or action is active.
	 */
	public void stopAnimation(){
		if(_curAnimation!=null){
			_curAnimation = null;
		}
		if(_curAnimationAction!=null){
			stopAction(_curAnimationAction);
			_curAnimationAction = null;
		}
	}
	
	/**
	 * Compares by identity with the stored entry, so an unknown name never matches a running
	 * animation.
	 */
	public boolean isPlayingAnimation(String animName){
		boolean result = false;
		if(_curAnimation!=null){
			DCAnimation animation = (DCAnimation)(_animationsDict.objectForKey(animName));
			if(_curAnimation==animation){
				result = true;
			}
		}
		return result;
	}
	
	public void playAnimationWithAction(String actionName, String dirName){
		String animName = getAnimationNameWithAction(actionName, dirName);
		playAnimation(animName);
	}
	
	public void playAnimationWithAction(String actionName, String dirName, int count){
		String animName = getAnimationNameWithAction(actionName, dirName);
		playAnimation(animName, count);
	}
	
	public void playAnimationWithAction(String actionName, String dirName, float fps){
		String animName = getAnimationNameWithAction(actionName, dirName);
		playAnimation(animName, fps);
	}
	
	public void playAnimationWithAction(String actionName, String dirName, int count, float fps){
		String animName = getAnimationNameWithAction(actionName, dirName);
		playAnimation(animName, count, fps);
	}
	
	public boolean isPlayingAnimationWithAction(String actionName, String dirName){
		String animName = getAnimationNameWithAction(actionName, dirName);
		return isPlayingAnimation(animName);
	}
	
	/**
	 * Animation that carries per-direction flip flags read by setDisplayFrame; each constructor
	 * also reapplies the outer sprite's image scale.
	 */
	private class DCAnimation extends CCAnimation{
		boolean flipX;
		boolean flipY;

		protected DCAnimation(String name, float delay,	ArrayList<CCSpriteFrame> frames) {
			super(name, delay, frames);
			flipX = false;
			flipY = false;
			DCAnimatedSprite.this.setScale(GameUnit.getImageScale().width);
		}

		protected DCAnimation() {
			super("");
			flipX = false;
			flipY = false;
			DCAnimatedSprite.this.setScale(GameUnit.getImageScale().width);
		}
		
		
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event){
		// Logs only for sprites built with the sheet-plus-animation constructor, then leaves
		// handling to the parent class.
		if(_spriteSheetFileName!=null){
			Log.d("DCAnimatedSprite", "TOUCH "+_spriteSheetFileName);
		}
		return super.ccTouchesBegan(event);
	}
}
