/*
 * GameObject adds touch dragging, a pop-up "bubble" child sprite and a set of named signals on top
 * of DCObject. Every sprite-loading path (three constructors and two init overrides) registers
 * spritePositionDidChange on the main sprite by reflection, so moves of that sprite dispatch the
 * update-Z signal. The touch handlers store the latest MotionEvent in one reused dictionary,
 * dispatch touch signals with it, and call dragStart, dragMove and dragEnd when dragging is
 * enabled. The bubble is a DCAnimatedSprite attached under the main sprite; showBubble grows it
 * from a near-zero scale and runs a looping or one-shot action for the current style, and
 * hideBubble shrinks it back.
 */
package com.velvovan.dcgt.gamesystem;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCObject;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.signal.Signal;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * GameObject is a Sprite class that is an DCObject but with add additional functions 
 * Interaction responses, scaling, bubble help etc 
 */
public class GameObject extends DCObject {
	
	/**
	 * Keys passed to getSignal and dispatchSignal; each accessor below returns the signal stored
	 * under its key.
	 */
	public static final String	GameObject_UpdateZSignal		= "GameObject_UpdateZSignal";
	public static final String	GameObject_DragStartSignal		= "GameObject_DragStartSignal";
	public static final String	GameObject_DragMoveSignal		= "GameObject_DragMoveSignal";
	public static final String	GameObject_DragEndSignal		= "GameObject_DragEndSignal";
	public static final String	GameObject_TouchBeganSignal		= "GameObject_TouchBeganSignal";
	public static final String	GameObject_TouchMovedSignal		= "GameObject_TouchMovedSignal";
	public static final String	GameObject_TouchEndedSignal		= "GameObject_TouchEndedSignal";
	
	
	/**
	 * Key under which the current MotionEvent is stored in mCachedTouchDict, the user info sent
	 * with touch and drag-move signals.
	 */
	public static final String GameObject_UserInfo_Touch = "GameObject_UserInfo_Touch";
	
	
	/**
	 * Used as the hidden scale of the bubble instead of zero: showBubble starts from it and
	 * hideBubble shrinks to it.
	 */
	public static final float MIN_SCALE = 0.0001f;
	
	
	/**
	 * Dispatched from spritePositionDidChange each time the main sprite reports a position change.
	 */
	public Signal updateZSignal()
	{
		return getSignal(GameObject_UpdateZSignal);
	}
	
	
	/**
	 * This signal is a built in feature for GameObject.
	 * @return the signal "GameObject_DragStartSignal"
	 */
	public Signal dragStartSignal()
	{
		return getSignal(GameObject_DragStartSignal);
	}
	/**
	 * Dispatched only from dcTouchesMoved, and only while a drag is in progress.
	 */
	public Signal dragMoveSignal()
	{
		return getSignal(GameObject_DragMoveSignal);
	}
	/**
	 * Dispatched from dragEndWithSignal(true), so killDrag ends a drag without it.
	 */
	public Signal dragEndSignal()
	{
		return getSignal(GameObject_DragEndSignal);
	}
	
	/**
	 * This signal is a built in feature for GameObject.
	 * @return the signal "GameObject_TouchBeganSignal"
	 */
	public Signal touchBeganSignal()
	{
		return getSignal(GameObject_TouchBeganSignal);
	}
	/**
	 * This signal is a built in feature for GameObject.
	 * @return the signal "GameObject_TouchMovedSignal"
	 */
	public Signal touchMovedSignal()
	{
		return getSignal(GameObject_TouchMovedSignal);
	}

	/**
	 * This signal is a built in feature for GameObject.
	 * @return the signal "GameObject_TouchEndedSignal"
	 */
	public Signal touchEndedSignal()
	{
		return getSignal(GameObject_TouchEndedSignal);
	}

	
	public boolean getIsDragging() { return mBIsDragging; }
	
	/**
	 * Created on the first touch event and then reused; each handler overwrites the event under
	 * the same key, so listeners only ever see the latest event.
	 */
	protected NSDictionary	mCachedTouchDict;
	protected boolean		mBCanDrag;
	protected boolean		mBIsDragging;
	/**
	 * A zero value means dragMove keeps the touch offset; any non-zero value replaces it.
	 */
	protected CGPoint 		mDefaultDragOffset;
	/**
	 * Sprite position minus touch point at drag start, so the sprite keeps its place under the
	 * finger; reset to zero when a drag ends.
	 */
	protected CGPoint		mTouchOffset;
	
	protected DCAnimatedSprite
							mBubbleSprite;
	protected GAMEOBJECT_BUBBLESTYLE
							mBubbleStyle;
	protected String		mBubbleAnimName;
	/**
	 * Chooses whether the set methods may reuse the bubble, whether showBubble plays
	 * mBubbleAnimName, and whether the one-shot style hides on a timer or on animation finish.
	 */
	protected boolean		mBIsAnimatedBubble;
	protected boolean		mBIsShowingBubble;
	/**
	 * Offset from the sprite centre as a fraction of sprite size; kept so reloadBubbleOffset can
	 * apply it again after the bubble is rebuilt or moved.
	 */
	protected CGPoint		mBubbleOffsetRatio;
	
	
	public GameObject() {
		mBCanDrag = false;
		mBIsDragging = false;
		mDefaultDragOffset = CGPoint.zero();
		mTouchOffset = CGPoint.zero();
		
		mBubbleSprite = null;
		mBubbleStyle = GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_ONESHOT;
		mBubbleAnimName = null;
		mBIsAnimatedBubble = false;
		mBIsShowingBubble = false;
		mBubbleOffsetRatio = CGPoint.zero();
		
		// Do nothing - don't assume there is a sprite
		setBubbleAnimationWithActionAndDirection("STAND", "DOWN");
	}
	
	public GameObject(String filename)  {
		// this() runs first so all fields exist before loading; super.initSpriteWithFile calls the
		// DCObject version directly, so the override below does not add a second listener.
		this();
		super.initSpriteWithFile(filename);
		if( sprite() == null) return;
		Class<?>[] paraList = {DCSprite.class};
		try {
			// getClass() is the runtime class, so a subclass override of spritePositionDidChange
			// is the one found. On a reflection failure the error is only printed and the object
			// runs without update-Z signals.
			mSprite.positionDidChangeSignal().addListener(this, this.getClass().getMethod("spritePositionDidChange", paraList));
		} catch (SecurityException e) {
			System.out.println("Security Exception");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			System.out.println("No Such Method Exception");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			System.out.println("IllegalArgumentException");
			e.printStackTrace();
		}
	}
	
	@Override
	public void initSpriteWithFile(String filename) {
		super.initSpriteWithFile(filename);
		if( sprite() == null) return;
		try {
			{
				Class<?>[] paraList = {DCSprite.class};
				Class<?> tmpClass = this.getClass();
				sprite().positionDidChangeSignal().addListener(this, tmpClass.getMethod("spritePositionDidChange", paraList));
			}
		} catch (SecurityException e) {
			System.out.println("Security Exception");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			System.out.println("No Such Method Exception");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			System.out.println("IllegalArgumentException");
			e.printStackTrace();
		}
	}

	@Override
	public void initSprite(String spriteSheetFileName,String animationFileName)
	{
		super.initSprite(spriteSheetFileName, animationFileName);
		if(mSprite != null)
		{	
			Class<?>[] paraList = {DCSprite.class};
			try {
				mSprite.positionDidChangeSignal().addListener(this, getClass().getMethod("spritePositionDidChange", paraList));
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				Log.e("GameObject", "No such method:spritePositionDidChange");
				e.printStackTrace();
			}

		}
	}
	
	

	public GameObject(String spriteSheetfilename,String animFilename) {
		this();
		// Calls the DCObject version directly, like the single-file constructor, so the listener
		// below is added once.
		super.initSprite(spriteSheetfilename,animFilename);
		if(sprite() == null) return ;
		try {
			Class<?>[] paraList = {DCSprite.class};
			mSprite.positionDidChangeSignal().addListener(this, getClass().getMethod("spritePositionDidChange", paraList));
		} catch (SecurityException e) {
			System.out.println("Security Exception");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			System.out.println("No Such Method Exception");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			System.out.println("IllegalArgumentException");
			e.printStackTrace();
		}
	}
	
	@Override
	public void releaseSprite() {
		releaseBubble();
		super.releaseSprite();
	}
	
	// Bubble (use another sprite)
	// If GAMEOBJECT_BUBBLESTYLE is one shot, the sprite used to show bubble must be another animation and DCAnimatedSprite class
	// otherwise, it doesn't matter whether you use standard bubble or animation sprite to show bubble
	public void initBubbleWithFile(String filename) {
		releaseBubble();
		mBubbleSprite = new DCAnimatedSprite(filename, true);
		Class<?>[] paraList = {DCAnimatedSprite.class};
		try {
			mBubbleSprite.animationDidFinishSignal().addListener(this, getClass().getMethod("bubbleAnimationDidFinish", paraList));
		} catch (SecurityException e) {
			System.out.println("Security Exception");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			System.out.println("No Such Method Exception");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			System.out.println("IllegalArgumentException");
			e.printStackTrace();
		}
		mBubbleSprite.addDelegate(this);
		mBIsAnimatedBubble = false;
		mBIsShowingBubble = false;
		if(sprite() != null)
			mSprite.addChild(mBubbleSprite);
		reloadBubbleOffset();
	}
	
	public void setBubbleWithFile(String filename) {
		// A static bubble is reused by swapping its texture; with no bubble, or with an animated
		// one, a new static bubble is built.
		if (mBubbleSprite != null && mBIsAnimatedBubble == false) {
			mBubbleSprite.setTextureWithFilename(filename);
			reloadBubbleOffset();
		}else {
			releaseBubble();
			initBubbleWithFile(filename);
		}
	}
	
	/**
	 * Same as initBubbleWithFile but from a sprite sheet and animation file, so the bubble is
	 * flagged as animated.
	 */
	public void initBubbleWithSpriteSheetFile(String spriteSheetfilename, String animfilename) {
		releaseBubble();
		
		
		
		mBubbleSprite = new DCAnimatedSprite(spriteSheetfilename,animfilename);
		Class<?>[] paraList = {DCAnimatedSprite.class};
		try {
			mBubbleSprite.animationDidFinishSignal().addListener(this, getClass().getMethod("bubbleAnimationDidFinish", paraList));
		} catch (SecurityException e) {
			System.out.println("Security Exception");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			System.out.println("No Such Method Exception");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			System.out.println("IllegalArgumentException");
			e.printStackTrace();
		}
		mBubbleSprite.addDelegate(this);
		mBIsAnimatedBubble = true;
		mBIsShowingBubble = false;
		
		if(sprite() != null)
			mSprite.addChild(mBubbleSprite);
		reloadBubbleOffset();
		
	}
	
	public void setBubbleWithSpriteSheetFile(String spriteSheetfilename, String animfilename)	{
		// An animated bubble is reused by loading the new sheet and animation into it; otherwise a
		// new animated bubble is built.
		if (mBubbleSprite != null && mBIsAnimatedBubble == true) {
			mBubbleSprite.setSpriteSheetWithFile(spriteSheetfilename);
			mBubbleSprite.setAnimationWithFile(animfilename);
			reloadBubbleOffset();
		} else {
			releaseBubble();	
			initBubbleWithSpriteSheetFile(spriteSheetfilename, animfilename);		
		}
	}
	
	public DCAnimatedSprite bubbleSprite() 
	{
		return mBubbleSprite;
	}
	
	/**
	 * With no bubble present, only the three flags are reset.
	 */
	public void releaseBubble() 
	{	if(mBubbleSprite != null){
		mBubbleSprite.removeAllDelegates();
		mBubbleSprite.stopAllActions();
		mBubbleSprite.removeFromParentAndCleanup(true);
	}
		mBubbleSprite = null;
		mBIsAnimatedBubble = false;
		mBIsShowingBubble = false;
	}
	
	public boolean haveBubble()
	{
		return (mBubbleSprite != null);
	}
	
	public void setBubbleAnimationName(String animName) {
		mBubbleAnimName = animName;
	}
	
	/**
	 * The action and direction are turned into an animation name by DCAnimatedSprite; showBubble
	 * plays that name only for animated bubbles.
	 */
	public void setBubbleAnimationWithActionAndDirection(String actionName, String dirName) {
		String animName = DCAnimatedSprite.getAnimationNameWithAction(actionName, dirName);
		setBubbleAnimationName(animName);
	}
	
	
	public void setBubbleStyle(GAMEOBJECT_BUBBLESTYLE style)
	{
		// While a bubble is shown, a different style hides it and shows it again so the new
		// style's actions replace the old ones; the same style does nothing. Otherwise the style
		// is just stored for the next showBubble.
		if ( (mBIsShowingBubble == true) && (mBubbleSprite != null) ) {
			if (style != mBubbleStyle) {
				hideBubble();
				mBubbleStyle = style;
				showBubble();
			}
		} else {
			mBubbleStyle = style;
		}
	}
	
	public GAMEOBJECT_BUBBLESTYLE bubbleStyle()
	{
		return mBubbleStyle;
	}
	
	// Bubble orientation relative to sprite's center point
	// always set it in ratio value of size of sprite  
	public void setBubbleOffsetInRatio(CGPoint offset) {
		// The ratio is stored even with no bubble or sprite, so a later reloadBubbleOffset still
		// applies it. Example: sprite 100x60 and ratio (0, 0.5) give a pixel offset of (0, 30), so
		// the bubble sits 30 units above the sprite centre in the sprite's own space.
		mBubbleOffsetRatio = offset;
		if ( (mBubbleSprite != null) && (sprite() !=null) ) {
			CGSize size = mSprite.rect().size;
			CGPoint pixelOffset = CGPoint.make(offset.x * size.width, offset.y * size.height);
			CGPoint cp = CGPoint.make(mSprite.centerPoint().x, mSprite.centerPoint().y);
			mBubbleSprite.setPosition(CGPoint.make(pixelOffset.x + cp.x, pixelOffset.y + cp.y) );
			
			//If goes beyond the screen display at a lower place by 15 
			CGPoint worldPoint = CGPoint.make(mBubbleSprite.getParent().getPosition().x,mBubbleSprite.getParent().getPosition().y);
			
			// The world height is estimated from the bubble's parent position plus the pixel
			// offset scaled by the parent's scale. Example: screen height 480 and world y 420 give
			// 480 - 80 - 420 = -20, which is below zero, so the bubble is placed 15 units lower.
			worldPoint.x +=  (pixelOffset.x  * mBubbleSprite.getParent().getScaleX());
			worldPoint.y +=  (pixelOffset.y  * mBubbleSprite.getParent().getScaleY());
			
			CGSize contentSize = mBubbleSprite.getContentSize();
			if(GameUnit.getDeviceScreenSize().height - 80 -worldPoint.y < 0)
			{
				mBubbleSprite.setPosition(CGPoint.make(pixelOffset.x + cp.x, pixelOffset.y + cp.y - 15) );
			}
		}
	}
	
	/**
	 * Pixels become a ratio by dividing by sprite size: 50 on a width of 100 gives 0.5. Unlike the
	 * ratio setter, nothing is stored when the bubble or sprite is missing.
	 */
	public void setBubbleOffsetInPixel(CGPoint offset) {
		if ((mBubbleSprite != null) && (sprite() != null)) {
			CGSize size = mSprite.rect().size;
			CGPoint ratioOffset = CGPoint.make(offset.x / size.width, offset.y / size.height);
			setBubbleOffsetInRatio(ratioOffset);
		}
	}
	
	public void reloadBubbleOffset() {
		setBubbleOffsetInRatio(mBubbleOffsetRatio);
	}
	
	/**
	 * Running actions are stopped first, so a pending auto-hide or an old loop cannot act on the
	 * new show. The start scale is MIN_SCALE times the image scale width. repeatCount stays 0 for
	 * every style except one-shot, which sets it to 1, and it is passed to playAnimation.
	 */
	public void showBubble()
	{
		if (mBubbleSprite != null) {
			mBubbleSprite.stopAllActions();
			int repeatCount = 0;
			reloadBubbleOffset();
			mBubbleSprite.setScale(MIN_SCALE * GameUnit.getImageScale().width);
			mBubbleSprite.setRotation(0.0f);
			switch (mBubbleStyle) {
					case GAMEOBJECT_BUBBLESTYLE_ONESHOT:
						repeatCount = 1;
						mBubbleSprite.runAction(CCScaleTo.action(0.3f, 1.0f));
						if (mBIsAnimatedBubble == false) {
							// Only a static one-shot bubble hides on a 2-second timer, which calls
							// hideBubble by name; an animated one hides from
							// bubbleAnimationDidFinish.
							mBubbleSprite.runAction(CCSequence.actions(CCDelayTime.action(2.0f), CCCallFunc.action(this, "hideBubble")));
						}
						break;
					case GANEOBJECT_BUBBLESTYLE_LOOPSHIFT:
						mBubbleSprite.runAction(CCScaleTo.action(0.3f, 1.0f));
						// CCMoveTo uses absolute targets taken from the position after
						// reloadBubbleOffset, so the bubble bobs between y-1 and y+1 around that
						// spot.
						mBubbleSprite.runAction(CCRepeatForever.action(CCSequence.actions(CCMoveTo.action(0.3f, CGPoint.make(mBubbleSprite.getPosition().x, mBubbleSprite.getPosition().y - 1)), CCMoveTo.action(0.3f, CGPoint.make(mBubbleSprite.getPosition().x, mBubbleSprite.getPosition().y + 1)))));
						break;
					case GAMEOBJECT_BUBBLESTYLE_LOOPROTATE:
						mBubbleSprite.runAction(CCScaleTo.action(0.3f, 1.0f));
						// It starts tilted at 10, then turns -20 and back +20, so it swings
						// between 10 and -10 degrees.
						mBubbleSprite.setRotation(10.0f);
						mBubbleSprite.runAction(CCRepeatForever.action(CCSequence.actions(CCRotateBy.action(0.4f, -20.0f), CCRotateBy.action(0.4f, 20.0f))));
						break;
					case GAMEOBJECT_BUBBLESTYLE_LOOPSCALE:
						// This style has no separate grow step; its first scale-to 0.8 grows the
						// bubble out of MIN_SCALE.
						mBubbleSprite.runAction(CCRepeatForever.action(CCSequence.actions(CCScaleTo.action(0.3f, 0.8f), CCScaleTo.action(0.3f, 1.2f))));
						break;
					case GAMEOBJECT_BUBBLESTYLE_LOOPSCALE_HIGHSPEED:
						mBubbleSprite.runAction(CCRepeatForever.action(CCSequence.actions(CCScaleTo.action(0.2f, 0.9f), CCScaleTo.action(0.2f, 1.3f))));
						break;
			}

			if (  (mBIsAnimatedBubble) && (mBubbleAnimName != null)) {
				mBubbleSprite.playAnimation(mBubbleAnimName,repeatCount);
			}
			mBIsShowingBubble = true;
		}
	}
	
	/**
	 * Stopping all actions also cancels the one-shot timer and any loop. Reloading the offset puts
	 * back a position a LOOPSHIFT bob may have moved. The bubble shrinks over 0.3 s but stays
	 * attached, and the showing flag is cleared even when there is no bubble.
	 */
	public void hideBubble() {
		if (mBubbleSprite != null) {
			mBubbleSprite.stopAnimation();
			mBubbleSprite.stopAllActions();
			reloadBubbleOffset();
			mBubbleSprite.runAction(CCScaleTo.action(0.3f, MIN_SCALE));
		}
		mBIsShowingBubble =false;
	}
	
	public boolean isShowingBubble() {
		return mBIsShowingBubble;
	}


	/** Enable drag a GameObject. Remember to dragEnable(true) if you want the GameObject can be dragged
	*/
	public void dragEnable(boolean enable)
	{
		// Turning dragging off during a drag ends it through dragEnd, which dispatches the end
		// signal and resets the scale.
		mBCanDrag = enable;
		if (mBCanDrag == false && mBIsDragging)
			dragEnd();
	}
	
	/** You can offset the real position of GameObject when dragging.   
	* @param offset
	*/
	public void dragDefaultOffset(CGPoint offset)
	{
		mDefaultDragOffset = offset;
	}
	
	/** Function telling GameObject to be dragged.    
	* @param touchOffset Initialize dragging.  
	*/
	public void dragStart(CGPoint touchOffset) 
	{
		// Needs a loaded sprite. The sprite is greyed and enlarged by 1.2 for the drag, and the
		// start signal carries no user info.
		mSprite.setColor(ccColor3B.ccGRAY);
		mSprite.setScale(sprite().getScale() * 1.2f);
		mBIsDragging = true;
		mTouchOffset = touchOffset;
		dispatchSignal(GameObject_DragStartSignal,this,null);
	}
	
	/** Perform dragging operation.  
	* @param position The target position to move to.  
	*/
	public void dragMove(CGPoint position)
	{
		// Example: sprite at (100,100) touched at (90,80) gives a touch offset of (10,20); a move
		// to (150,150) then puts the sprite at (160,170).
		if (CGPoint.equalToPoint(mDefaultDragOffset, CGPoint.zero()))
			mSprite.setPosition(CGPoint.ccpAdd(position, mTouchOffset));
		else
			mSprite.setPosition(CGPoint.ccpAdd(position, mDefaultDragOffset));
	}

	/** Perform operations to stop dragging. GameObject_DragEndSignal will be sent.  
	*/
	public void dragEnd()
	{
		// The scale is set to the image scale width rather than undoing the 1.2 factor, so any
		// scale set before the drag is replaced.
		dragEndWithSignal(true);
		
		// reset the scale back if user has changed the scale of object, e.g. scaled in a preview window...
		mSprite.setScale(GameUnit.getImageScale().width);
	}

	/** Another type of stop dragging
	*/
	public void dragEndWithSignal(boolean sendSignal)
	{
		// Colour and drag state are restored but the scale is not, so after killDrag the sprite
		// keeps its enlarged drag scale.
		mSprite.setColor(ccColor3B.ccWHITE);
		mBIsDragging = false;
		mTouchOffset = CGPoint.zero();
		if (sendSignal)
			dispatchSignal(GameObject_DragEndSignal,this,null);
	}

	/**   
	* @return Can drag or not.    
	*/
	public boolean canDrag() 
	{ 
		return mBCanDrag; 
	}

	/**Stop dragging if the GameObject is being dragged.  
	*/
	public void killDrag()
	{
		dragEndWithSignal(false);
	}

	/**Indicates that the receiver is informed when touch events have begun. 
	 * @return the result of the superclass handler
	 */
	@Override
	public boolean dcTouchesBegan(MotionEvent event)
	{
		// The superclass result is returned, but dragging starts whenever canDrag is true,
		// whatever that result is.
		boolean bTouch = super.dcTouchesBegan(event);
		if(mCachedTouchDict == null){
			mCachedTouchDict = NSDictionary.dictionaryWithObject(GameObject_UserInfo_Touch, event);
		}else {
			mCachedTouchDict.setObjectForKey(event, GameObject_UserInfo_Touch);
		}
		//dispatch this signal before the object is actually dragged
		dispatchSignal(GameObject_TouchBeganSignal,this,mCachedTouchDict);

		if(canDrag()) {
			// The touch is converted to the sprite parent's node space so the offset and the
			// sprite position use the same coordinates. With a zero default offset, the dragMove
			// that follows leaves the sprite where it was; with a non-zero one, the sprite jumps
			// to the touch point plus that offset.
			CGPoint point = mSprite.getParent().convertTouchToNodeSpace(event);
			dragStart(CGPoint.make(mSprite.getPosition().x-point.x, mSprite.getPosition().y-point.y));
			dragMove(point);
		}
		return bTouch;
	}

	/**Indicates that the receiver informed when touch events have moved 
	 * @return always true
	 */
	@Override
	public boolean dcTouchesMoved(MotionEvent event) 
	{
		if(mCachedTouchDict == null){
			mCachedTouchDict = NSDictionary.dictionaryWithObject(GameObject_UserInfo_Touch, event);
		}else {
			mCachedTouchDict.setObjectForKey(event, GameObject_UserInfo_Touch);
		}
		// Both checks are needed: dragging must be enabled and started. The drag-move signal goes
		// out before the touch-moved signal.
		if(canDrag() && mBIsDragging) {
			CGPoint point = mSprite.getParent().convertTouchToNodeSpace(event);
			dragMove(point);
			dispatchSignal(GameObject_DragMoveSignal,this,mCachedTouchDict);
		}
		dispatchSignal(GameObject_TouchMovedSignal,this,mCachedTouchDict);
		return true;
	}

	/**Indicates that the receiver is informed when touch events have ended. 
	 * @return always true
	 */
	@Override
	public boolean dcTouchesEnded(MotionEvent event) 
	{
		if(mCachedTouchDict == null){
			mCachedTouchDict = NSDictionary.dictionaryWithObject(GameObject_UserInfo_Touch, event);
		}else{ 
			mCachedTouchDict.setObjectForKey(event, GameObject_UserInfo_Touch);
		}
		// Touch ended is dispatched before dragEnd, so listeners still see getIsDragging true. The
		// drag ends even if dragging was disabled in the meantime.
		dispatchSignal(GameObject_TouchEndedSignal,this,mCachedTouchDict);

		if (mBIsDragging) {
			dragEnd();
		}
		return true;

	}

	/**Indicates that the receiver is informed when touch events are canceled. 
	 * @return always true
	 */
	@Override
	public boolean dcTouchesCancelled(MotionEvent event) 
	{
		// A cancelled touch runs exactly the ended path, including ending any drag.
		dcTouchesEnded(event);
		return true;
	}


	//! Position of sprite changes
	public void spritePositionDidChange(DCSprite dcsprite) {
		// Notices from any sprite other than the current mSprite are ignored, such as one a
		// listener was added to by an earlier init call.
		if ( (sprite() == null) || (dcsprite != mSprite))
			return;
		dispatchSignal(GameObject_UpdateZSignal, this, null);
	}
	
	
	//! animation of bubble finish, called by bubble sprite
	public void bubbleAnimationDidFinish(DCAnimatedSprite dcAnimatedSprite) {
		// Only the current bubble's finish hides it, so signals from a bubble that has been
		// replaced are ignored.
		if ((mBubbleSprite == null) || (dcAnimatedSprite != mBubbleSprite))
			return;
		hideBubble();
	}
	
	
	@Override
	public void removeAllSignal() {
		// The bubble's signals are cleared as well, because this object listens on the bubble's
		// animation-finished signal.
		if(mBubbleSprite != null)
			mBubbleSprite.removeAllSignal();
		super.removeAllSignal();
	}
	
	
}
