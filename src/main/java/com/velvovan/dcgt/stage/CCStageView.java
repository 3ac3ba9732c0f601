/*
 * Modal overlay layer that shows itself above the graphic engine's scene, animates in and out, and
 * pauses the engine underneath while it is on screen. Appearing goes through setScene, which wraps
 * the layer in its own scene and, unless PUSHSCENE is set, adds that scene above the engine
 * scene's existing children. The fade, scale and slide variants then run a delayed action sequence
 * on that wrapper, which ends in onAppear and notUnderAnimation. Disappearing animates the same
 * wrapper and by default ends in removeView, which undoes what setScene, the constructor and
 * willApplyTextureAtlas set up. onEnter and onExit pair pauseEngine with resumeEngine, and the
 * touch handlers claim and swallow touches ahead of other layers.
 */
package com.velvovan.dcgt.stage;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCLayer;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyStage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.ease.CCEaseBackIn;
import org.cocos2d.actions.ease.CCEaseBackOut;
import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.transitions.CCJumpZoomTransition;
import org.cocos2d.transitions.CCMoveInLTransition;
import org.cocos2d.transitions.CCMoveInRTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCStageView extends DCLayer
{
    /**
     * Device screen size, read once when the class loads and shared by every instance; slide
     * offsets and the screen-filling scale are measured in it.
     */
    protected static CGSize STAGESIZE = GameUnit.getDeviceScreenSize();
    /**
     * Shared across instances and overwritten by each constructor with the image scale's width;
     * screenSize divides by it, so a view must be constructed first.
     */
    protected static float PIXELSCALE;
    /**
     * When true, views are shown through the director's scene stack with built-in transitions
     * instead of being added to the engine scene, and onEnter and onExit skip pausing the engine.
     */
    protected static boolean PUSHSCENE = false;
    
    /**
     * When set, onAppear pops in every child with a positive tag with a staggered bounce.
     */
    protected boolean willPopChildrenOnAppear = false;
    protected boolean willApplyTextureAtlas = false;
    protected String[] mSpriteSheets;
    
    public boolean isUnderAnimation = false;
    /**
     * Decides whether onEnter pauses and onExit resumes the engine; it is false when the stage was
     * already paused, so such a view neither pauses nor resumes it.
     */
    protected boolean willPauseStageOnEnter;
    protected boolean withDimBackGroundShown;
    
    protected CCScene parentScene = null;
    public CCScene getParentScene() { return parentScene; }
    
	protected PrettyStage stage;
	protected CCButton buttonParent;
	protected StageViewController stageViewController;
    public void setStageViewController(StageViewController svc)
    {
    	stageViewController = svc;
    	if (stageViewController != null)
    	{
        	stage = stageViewController.mStage;
        	// Pause is taken over only when the stage is not already both playing an animation and
        	// paused; with both flags true the result is false.
        	willPauseStageOnEnter = !(stage.isPlayingAnimation && stage.mBPause);
    	}
    }
    public void setButtonParent(CCButton parent) { buttonParent = parent; }
    
	/**
	 * Registers the view as active with the root activity; removeView is the matching call that
	 * unregisters it, so a view never removed stays registered.
	 */
	public CCStageView()
    {
        PIXELSCALE = GameUnit.getImageScale().width;
        this.setIsTouchEnabled(true);
        
        willPauseStageOnEnter = true;
        withDimBackGroundShown = false;
        if (DCGraphicEngine.sharedManager().layer() != null){
            DCGraphicEngine.sharedManager().layer().setIsTouchEnabled(true);
        }
        ((RootActivity)NSObject.sharedActivity).addActiveView(this);
    }
    
    /**
     * Requests are ignored while the stage is already paused, keeping the value
     * setStageViewController derived; with no stage yet, any value is taken.
     */
    public void willPauseStageOnEnter(boolean willPause)
    {
        if (stage == null || !(stage.isPlayingAnimation && stage.mBPause)) {
            willPauseStageOnEnter = willPause;
        }
    }

    public void withDimBackGroundShown(boolean withDimBG) {
        withDimBackGroundShown = withDimBG;
    }
    
    /**
     * Loads each named sheet into the shared sprite-frame cache at once, so call it before
     * building sprites from those frames; removeView unloads the same paths, and passing false
     * loads nothing.
     */
    public void willApplyTextureAtlas(boolean apply, String... spriteSheets) {
        willApplyTextureAtlas = apply;
        if (willApplyTextureAtlas) {
            mSpriteSheets = spriteSheets;
            for (String spriteSheet : mSpriteSheets) {
                CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(GameSetting.getAssetPath("image", spriteSheet));
            }
        }
    }
    
    public boolean pausedStageOnEnter() { return willPauseStageOnEnter; }
    
    public CGPoint posFromXIB(float xibX, float xibY) {
        return GameUnit.posFromXIB(xibX, xibY); 
    }
    
    /**
     * Converts a position in 480 by 320 top-left layout coordinates into a point inside the given
     * parent, first rescaling to the HD or LD layout, then flipping y against the parent's height.
     */
    public CGPoint posFromXIBInParent(float xibX, float xibY, CCNode parent)
    {
        if (GameSetting.DETECT_HD && GameUnit.isUsingHD()){
            // HD example: (240, 160) becomes (512, 384); the LD branch below turns the same point
            // into (160, 120).
            xibX = 1024*xibX/480;
            xibY = 768*xibY/320;
        }
        if (GameSetting.DETECT_LD && GameUnit.isUsingLD()){
            xibX = 320*xibX/480;
            xibY = 240*xibY/320;
        }
        float pixelX = xibX;
        // Layout y grows downward while node y grows upward, so y is measured down from the
        // parent's top edge; parent must not be null.
        float pixelY = parent.getContentSize().height - xibY;
        return CGPoint.ccp(pixelX, pixelY);
    }
    
    public void setViewScale(GameUnit.ScaleType scale)
    {
        for (CCNode c:children_){
            GameUnit.scale(c, scale);
        }
    }
    
    /**
     * Only acts on small devices not using LD assets; each child shrinks by factor and its x is
     * pulled toward the screen's horizontal center.
     */
    public void tuneViewForSmallDevices(float factor) {
        if (!GameUnit.isUsingLD() && GameUnit.isSmallDevice()) {
            for (CCNode c : children_) {
                GameUnit.scaleBy(c, factor);
                // x' = x*factor + (1-factor)*W/2; with W 480 and factor 0.8, x 0 becomes 48 and x
                // 240 stays 240, while y is left alone.
                c.setPosition(c.getPosition().x*factor + (1-factor)*(GameUnit.getDeviceScreenSize().width/2), c.getPosition().y);
            }
        }
    }
    
    /**
     * Size in image units rather than pixels, e.g. a 960-wide stage with PIXELSCALE 2 reports 480;
     * screenCenter below stays in pixels.
     */
    public CGSize screenSize() { return CGSize.make(STAGESIZE.width/PIXELSCALE, STAGESIZE.height/PIXELSCALE); }
    public CGPoint screenCenter() { return CGPoint.make(STAGESIZE.width/2, STAGESIZE.height/2); }
    /**
     * Scales x and y separately so the view's content exactly covers the stage, which can change
     * its aspect ratio; false does nothing.
     */
    public void willScaleToScreenSize(CCNode view,boolean willScale){
        if (willScale){
            view.setScaleX(STAGESIZE.width/view.getContentSize().width);
            view.setScaleY(STAGESIZE.height/view.getContentSize().height);
        }
    }
    
    /**
     * Each call builds a fresh wrapper scene and, outside PUSHSCENE mode, attaches it to the
     * engine scene, so it should run once per showing; parentScene keeps only the latest wrapper.
     */
    public CCScene setScene()
    {
    	if (stage != null && withDimBackGroundShown) {
    		stage.showDimBG(true);
    	}
    	
        CCScene scene = CCScene.node();
        scene.addChild(this,9999999);

        if (!PUSHSCENE)
        {
        	// The wrapper goes one above the highest z-order at or over 9999 among the engine
        	// scene's children, or at 9999 if none reach it; children at 0, 10000 and 10005 give
        	// 10006.
        	int maxDepth = 9999;
            CCScene _dcScene = DCGraphicEngine.sharedManager().scene();
           
            for (CCNode tNode: _dcScene.getChildren()) {
                if (tNode.getZOrder() >= maxDepth)
                	maxDepth = tNode.getZOrder()+1;
            }
            _dcScene.addChild(scene, maxDepth);
        }
        parentScene = scene;
        return scene;
    }
    
    public void setupPositions(){}

	/**
	 * The button parent is disabled here and re-enabled by onAppear, so it can't be pressed again
	 * while the view is appearing.
	 */
	public void showView()
    {
    	if (this != null)
    	{
    		if (buttonParent != null)
    			buttonParent.setButtonEnable(false);
    		
    		stopAllActions();
    		CCAppear();
    	}
    }
    
    public void hideView()
    {
    	if (this != null) {
    		stopAllActions();
    		CCDisappear();
    	}
    }
    
    /**
     * Tears down what the constructor, setScene and willApplyTextureAtlas set up; in PUSHSCENE
     * mode the wrapper scene is left to the director's stack.
     */
    public void removeView()
    {
        ((RootActivity)NSObject.sharedActivity).removeActiveView(this);
        if (stage != null && withDimBackGroundShown) {
            stage.showDimBG(false);
        }
        if (willApplyTextureAtlas && mSpriteSheets != null) {
            for (String spriteSheet : mSpriteSheets) {
                CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrame(GameSetting.getAssetPath("image", spriteSheet));
            }
        }
        // Removing children with cleanup first detaches this layer from the wrapper, then the
        // wrapper leaves the engine scene; nulling parentScene stops the disappear methods from
        // animating a removed scene.
        if (!PUSHSCENE && parentScene != null)
        {
            parentScene.removeAllChildren(true);
            parentScene.removeFromParentAndCleanup(true);
            parentScene = null;
        }
    }
    
    /**
     * Marks the stage paused and freezes schedulers and actions of every child of the engine's
     * layer; requires a non-null stage.
     */
    public void pauseEngine(){
        stage.mBPause = stage.isPlayingAnimation = true;
        if (DCGraphicEngine.sharedManager().layer().getChildren() != null){
            // Iterates a snapshot, so children added or removed while pausing do not disturb the
            // loop.
            List<CCNode> _children = new CopyOnWriteArrayList<CCNode>(DCGraphicEngine.sharedManager().layer().getChildren());
            for (CCNode child: _children) {
                child.pauseSchedulerAndActions();
            }
        }
        // keep this view running while the engine layer is paused
        resumeSchedulerAndActions();
    }
    
    /**
     * Inverse of pauseEngine: clears both stage flags and resumes every current child of the
     * engine's layer, including ones never paused.
     */
    public void resumeEngine(){
        stage.mBPause = stage.isPlayingAnimation = false;
        if (DCGraphicEngine.sharedManager().layer().getChildren() != null){
            List<CCNode> _children = new CopyOnWriteArrayList<CCNode>(DCGraphicEngine.sharedManager().layer().getChildren());
            for (CCNode child: _children) {
                child.resumeSchedulerAndActions();
            }
        }
    }

    /**
     * Appears with no animation: attaches the wrapper and calls onAppear at once, leaving
     * isUnderAnimation untouched.
     */
    public void CCAppear()
    {
        // Default transition
        setScene();
        onAppear();
    }
    
    public void CCDisappear()
    {
        // Default transition
        removeView();
    }
    
    public void CCFadeAppear()
    {
    	CCFadeAppear(this, null);
    }
    
    /**
     * Without PUSHSCENE the wrapper waits 0.2 s, fades for 0.5 s, runs the optional callback, then
     * onAppear and notUnderAnimation, so the view is ready about 0.7 s after the call; with
     * PUSHSCENE a 0.5 s fade transition is pushed and isUnderAnimation is not set.
     */
    public void CCFadeAppear(Object onCompleteCallObj, String onCompleteCallFunc)
    {
        CCScene _scene = setScene();
        
        if (PUSHSCENE)
        {
            CCDirector.sharedDirector().pushScene(CCFadeTransition.transition(0.5f, _scene));
        }
        else
        {
	        CCAction action = CCSequence.actions(CCDelayTime.action(0.2f),
	        		CCFadeIn.action(0.5f),
	        		CCCallFunc.action(this, "onAppear"),
	                CCCallFunc.action(this, "notUnderAnimation"));
	        // The callback is added only when a method name is given and runs before onAppear;
	        // CCCallFunc finds it by name on the object, so the name must match a method there.
	        if (onCompleteCallFunc != null)
	        	action = CCSequence.actions(CCDelayTime.action(0.2f),
	        			CCFadeIn.action(0.5f),
	        			CCCallFunc.action(onCompleteCallObj, onCompleteCallFunc),
	        			CCCallFunc.action(this, "onAppear"),
	                    CCCallFunc.action(this, "notUnderAnimation"));
	        // Set just before running so callers can poll it; the sequence's last step clears it.
	        isUnderAnimation = true;
	        _scene.runAction(action);
        }
    }
    
    public void CCFadeDisappear()
    {
    	// The default callback is removeView, so the wrapper and this view are torn down once the
    	// fade ends.
    	CCFadeDisappear(this, "removeView");
    }
    
    public void CCFadeDisappear(Object onCompleteCallObj, String onCompleteCallFunc)
    {
    	if (PUSHSCENE)
    	{
    		// Returns to the engine scene with a fade and removes the view right away, without
    		// waiting for the transition.
    		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(0.5f, DCGraphicEngine.sharedManager().scene()));
    		removeView();
    	}
    	else
    	{
	    	CCAction action = CCSequence.actions(CCDelayTime.action(0.2f),
	    			CCFadeOut.action(0.5f),
	    			CCCallFunc.action(this, "onAppear"),
	                CCCallFunc.action(this, "notUnderAnimation"));
	    	if (onCompleteCallFunc != null)
	    		action = CCSequence.actions(CCDelayTime.action(0.2f),
	    				CCFadeOut.action(0.5f),
	    				CCCallFunc.action(onCompleteCallObj, onCompleteCallFunc),
	    				CCCallFunc.action(this, "onAppear"),
	                    CCCallFunc.action(this, "notUnderAnimation"));
	        isUnderAnimation = true;
            // Without a wrapper scene nothing animates and no callback runs, and isUnderAnimation
            // stays true.
            if (parentScene != null)
                parentScene.runAction(action);
    	}
    }
    
    public void CCScaleAppear()
    {
        CCScaleAppear(this, null);
    }

    public void CCScaleAppear(Object onCompleteCallObj, String onCompleteCallFunc)
    {
    	CCScene _scene = setScene();
    	
        if (PUSHSCENE)
        {
            CCDirector.sharedDirector().pushScene(CCJumpZoomTransition.transition(0.5f, _scene));
        }
        else
        {
        	// Starts at scale 0 so the back-out ease grows it to full size over 0.4 s after a 0.2
        	// s wait, overshooting slightly before settling.
        	_scene.setScale(0.0f);
        	CCAction action = CCSequence.actions(CCDelayTime.action(0.2f),
        			CCEaseBackOut.action(CCScaleTo.action(0.4f, 1.0f)),
        			CCCallFunc.action(this, "onAppear"),
                    CCCallFunc.action(this, "notUnderAnimation"));
        	if (onCompleteCallFunc != null)
        		action = CCSequence.actions(CCDelayTime.action(0.2f),
        				CCEaseBackOut.action(CCScaleTo.action(0.4f, 1.0f)),
        				CCCallFunc.action(onCompleteCallObj, onCompleteCallFunc),
        				CCCallFunc.action(this, "onAppear"),
                        CCCallFunc.action(this, "notUnderAnimation"));
            isUnderAnimation = true;
        	_scene.runAction(action);
        }
    }
    
    public void CCScaleDisappear()
    {
    	CCScaleDisappear(this, "removeView");
    }
    
    public void CCScaleDisappear(Object onCompleteCallObj, String onCompleteCallFunc)
    {
    	if (PUSHSCENE)
    	{
    		CCDirector.sharedDirector().replaceScene(CCJumpZoomTransition.transition(0.5f, DCGraphicEngine.sharedManager().scene()));
    		removeView();
    	}
    	else
    	{
	    	// The back-in ease swells the wrapper slightly before collapsing it to scale 0.
	    	CCAction action = CCSequence.actions(CCDelayTime.action(0.2f),
	    			CCEaseBackIn.action(CCScaleTo.action(0.4f, 0.0f)),
	    			CCCallFunc.action(this, "onAppear"),
                    CCCallFunc.action(this, "notUnderAnimation"));
	        if (onCompleteCallFunc != null)
	        	action = CCSequence.actions(CCDelayTime.action(0.2f),
	        			CCEaseBackIn.action(CCScaleTo.action(0.4f, 0.0f)),
	        			CCCallFunc.action(onCompleteCallObj, onCompleteCallFunc),
	        			CCCallFunc.action(this, "onAppear"),
                        CCCallFunc.action(this, "notUnderAnimation"));
            isUnderAnimation = true;
            if (parentScene != null)
                parentScene.runAction(action);
    	}
    }
    
    public void CCSlideAppear()
    {
    	CCSlideAppear(this, null, "left");
    }
    
    public void CCSlideAppear(String direction)
    {
    	CCSlideAppear(this, null, direction);
    }
    
    /**
     * direction picks the side the wrapper enters from, checked as whole-string regex matches
     * against left, right, up and down; any other value falls back to left.
     */
    public void CCSlideAppear(Object onCompleteCallObj, String onCompleteCallFunc, String direction)
    {
    	CCScene _scene = setScene();
    	
        if (PUSHSCENE)
        {
            // PUSHSCENE mode ignores direction and always uses the move-in-from-left transition.
            CCDirector.sharedDirector().pushScene(CCMoveInLTransition.transition(0.5f, _scene));
        }
        else
        {
	    	// The wrapper's current position is its resting point and the start is one stage width
	    	// or height away, e.g. right on a 480-wide stage starts at x + 480.
	    	CGPoint sceneCenter = _scene.getPosition();
	    	
	    	CGPoint startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0.0f));
	    	if (direction.matches("left"))		
	    		startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0.0f));
	    	else if (direction.matches("right"))
	    		startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(STAGESIZE.width, 0.0f));
	    	else if (direction.matches("up"))
	    		startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(0.0f, STAGESIZE.height));
	    	else if (direction.matches("down"))
	    		startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(0.0f, -STAGESIZE.height));
	    	
	    	CGPoint endPt = sceneCenter;
	    	
	    	_scene.setPosition(startPt);
	    	CCAction action = CCSequence.actions(CCDelayTime.action(0.2f),
	    			CCEaseBackOut.action(CCMoveTo.action(0.4f, endPt)),
	    			CCCallFunc.action(this, "onAppear"),
                    CCCallFunc.action(this, "notUnderAnimation"));
	        if (onCompleteCallFunc != null)
	        	action = CCSequence.actions(CCDelayTime.action(0.2f),
	        			CCEaseBackOut.action(CCMoveTo.action(0.4f, endPt)),
	        			CCCallFunc.action(onCompleteCallObj, onCompleteCallFunc),
	        			CCCallFunc.action(this, "onAppear"),
                        CCCallFunc.action(this, "notUnderAnimation"));

            isUnderAnimation = true;
	        _scene.runAction(action);
        }
    }

	public void CCSlideDisappear()
	{
		CCSlideDisappear(this, "removeView", "left");
	}
	
	public void CCSlideDisappear(String direction)
	{
		CCSlideDisappear(this, "removeView", direction);
	}
	
    public void CCSlideDisappear(Object onCompleteCallObj, String onCompleteCallFunc, String direction)
    {
    	if (PUSHSCENE)
    	{
    		CCDirector.sharedDirector().replaceScene(CCMoveInRTransition.transition(0.5f, DCGraphicEngine.sharedManager().scene()));
    		removeView();
    	}
    	else
    	{
	    	CGPoint sceneCenter = CGPoint.zero();
	    	if (parentScene != null)
	    		sceneCenter = parentScene.getPosition();
	
	    	// Exits by one stage size toward direction, defaulting to left as in CCSlideAppear.
	    	CGPoint endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0.0f));
	    	if (direction.matches("left"))		
	    		endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0.0f));
	    	else if (direction.matches("right"))
	    		endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(STAGESIZE.width, 0.0f));
	    	else if (direction.matches("up"))
	    		endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(0.0f, STAGESIZE.height));
	    	else if (direction.matches("down"))
	    		endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(0.0f, -STAGESIZE.height));
	    	
	    	CCAction action = CCSequence.actions(CCDelayTime.action(0.2f),
	    			CCEaseBackIn.action(CCMoveTo.action(0.4f, endPt)),
	    			CCCallFunc.action(this, "onAppear"),
                    CCCallFunc.action(this, "notUnderAnimation"));
	        if (onCompleteCallFunc != null)
	        	action = CCSequence.actions(CCDelayTime.action(0.2f),
	        			CCEaseBackIn.action(CCMoveTo.action(0.4f, endPt)),
	        			CCCallFunc.action(onCompleteCallObj, onCompleteCallFunc),
	        			CCCallFunc.action(this, "onAppear"),
                        CCCallFunc.action(this, "notUnderAnimation"));

            isUnderAnimation = true;
            if (parentScene != null)
                parentScene.runAction(action);
    	}
    }

    /**
     * Called at the end of each animated sequence and by CCAppear; re-enables the button disabled
     * in showView.
     */
    public void onAppear(){
    	if (buttonParent != null)
			buttonParent.setButtonEnable(true);
    	if (willPopChildrenOnAppear){
            popChildrenByTagOnAppear();
        }
    }

    public void notUnderAnimation()
    {
        isUnderAnimation = false;
    }
    
    /**
     * Children with tag n > 0 start almost invisible and bounce back to their own scale after
     * n*0.15 s, so tag 1 pops at 0.15 s and tag 3 at 0.45 s; tags 0 or below are untouched.
     */
    public void popChildrenByTagOnAppear(){
        for (CCNode node: children_){
            if (node.getTag() > 0){
                // Scales are read before shrinking so the bounce restores each axis to its own
                // value.
                float tScaleX = node.getScaleX();
                float tScaleY = node.getScaleY();
                node.setScale(0.0001f);
                node.runAction(CCSequence.actions(CCDelayTime.action(node.getTag()*0.15f),CCEaseBounceOut.action(CCScaleTo.action(0.5f,tScaleX,tScaleY))));
            }
        }
    }
    
    @Override
    public void update(float deltaTime)
    {
        super.update(deltaTime);
    }
    
    @Override
    protected void registerWithTouchDispatcher() {
        // Priority Integer.MIN_VALUE puts this view ahead of every other targeted delegate, and
        // swallowing keeps touches it claims from reaching them.
        CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this,Integer.MIN_VALUE,true);
    }
    
    @Override
    public void setDCGraphicEngine(DCGraphicEngine dcge) {
        super.setDCGraphicEngine(dcge);
    }
    
    @Override
    public boolean ccTouchesMoved(MotionEvent event) {
        return true;
    }
    
    /**
     * Returning true claims every touch that begins, which together with swallowing blocks input
     * to the layers beneath.
     */
    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        Log.d("Touch", "Accept touches");
        return true;
    }
    
    @Override
    public boolean ccTouchesEnded(MotionEvent event) { return true; }
    
    @Override
    public boolean ccTouchesCancelled(MotionEvent event) { return true; }
    
    /**
     * Calls a root activity hook, enters, then pauses the engine only when a stage is linked, this
     * view owns the pause, and PUSHSCENE is off.
     */
    @Override
    public void onEnter(){
        ((RootActivity)NSObject.sharedActivity).checkMunerisMessage();
        super.onEnter();
        // The non-short-circuit & still evaluates every operand, but all are plain booleans, so
        // the result matches &&.
        if (stage != null & willPauseStageOnEnter & !PUSHSCENE){
            pauseEngine();
        }
    }
    
    /**
     * Repeats onEnter's test so the engine is resumed only where onEnter paused it, provided the
     * flags did not change in between.
     */
    @Override
    public void onExit(){
        super.onExit();
        if (stage != null & willPauseStageOnEnter & !PUSHSCENE) {
            resumeEngine();
        }
    }    
}
