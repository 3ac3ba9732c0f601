/*
 * Builds the in-app purchase screen on top of CCInAppPurchase by filling in resource paths, fonts
 * and sounds, adding decorative sprites, decorating five package buttons, and laying everything
 * out. The configure methods set the fields that the setup methods later read, so they have to run
 * first. setupInfoLabels adds a description label with tag 1 to each package button, and
 * setupPositions later finds that label by tag and moves it. showView and hideView stop running
 * actions, then slide the scene in or out. Slides use either a pushed or replaced scene transition
 * or a timed move action, depending on PUSHSCENE.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.inapp.CCInAppPurchase;
import com.velvovan.dcgt.inapp.InAppPurchaseManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.ease.CCEaseSineOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.transitions.CCMoveInLTransition;
import org.cocos2d.transitions.CCMoveInRTransition;
import org.cocos2d.types.CGPoint;

//Class for In-App Purchase View
public class FruitCCInAppPurchase extends CCInAppPurchase {
	//Only setup resource information in this method
	public void onConfigureImagePaths()
	{
		// Calls the base configuration first, so the assignments below take precedence over
		// anything it sets.
		super.onConfigureImagePaths();
	
		// Every package loop in this class runs over keys 1 to packageCount inclusive, so this
		// count also fixes how many package buttons get paths, images, labels and positions.
		packageCount = 5;
		
		bgPath = "gd_bg2.png";
		buttonBackPath = "gd_close_btn.png";
		
		ppStatusPath = "gd_current.png";
		// All five packages share one base image; packageButtonsPath is keyed by Integer from 1,
		// not 0.
		for(int i=1;i<=packageCount;i++){
			packageButtonsPath.put(new Integer(i), "gd_get_gar_base.png");
		}
		
		earnPPPath = "btn_get_pt_base2.png";
		earnPPIconPath = "wheel_pt.png";
				
		_buttonLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_inappButtonLabelFont");
		_earnPPLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_inappEarnPPLabelFont");
		_ppLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_inappPPLabelFont");

		_backLabelFont = null;
		_titleLabelFont = null;
	}

	
	//Setup Paths of Sound Effect
	public void onConfigureSoundPaths()
	{
		cancelSoundPath = "click.ogg";
		clickSoundPath = "click.ogg";
	}
	
	/**
	 * Call it to setup Background Sprite of your user interface.Don't call directly.
	 * it's protected function
	 * **/
	protected void setupBackgroundSprite()
	{
		// The background sits at z-order 1, so the frame (z 2) and the footprints and thumbnail (z
		// 3) draw above it.
		if(bgPath != null) {
			_bg = new DCSprite(bgPath);
			_bg.setAnchorPoint(0.5f, 0.5f);
			GameUnit.scale(_bg,GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
			_bg.setPosition( posFromXIB(240, 160) );
			addChild(_bg,1);
		}
		
		setupGarfieldDecorations();
	}


	/**
	 * Creates fresh sprites on each call and adds them as children, so calling it twice would
	 * stack duplicates.
	 */
	protected void setupGarfieldDecorations() {
		DCSprite _frameBg = new DCSprite("upgrade_bg.png");
		_frameBg.setAnchorPoint(0.5f, 0.5f);
		_frameBg.setPosition( posFromXIB(240, 160) );
		addChild(_frameBg, 2);
		
		DCSprite footPrint1 = new DCSprite("profile_bg_mk1.png");
		footPrint1.setAnchorPoint(0.5f, 0.5f);
		footPrint1.setPosition( posFromXIB(238, 47) );
		addChild(footPrint1, 3);
		
		DCSprite footPrint2 = new DCSprite("profile_bg_mk2.png");
		footPrint2.setAnchorPoint(0.5f, 0.5f);
		footPrint2.setPosition( posFromXIB(53, 40) );
		addChild(footPrint2, 3);
		
		DCSprite footPrint3 = new DCSprite("profile_bg_mk3.png");
		footPrint3.setAnchorPoint(0.5f, 0.5f);
		footPrint3.setPosition( posFromXIB(46, 59) );
		addChild(footPrint3, 3);
		
		
		DCSprite thumbnail = new DCSprite("upgrade_npc1.png");
		thumbnail.setAnchorPoint(0.5f, 0.5f);
		thumbnail.setPosition( posFromXIB(157, 97) );
		addChild(thumbnail,3);
	}
	
	//Setup Base Button.Don't Call this function directly.it's protected method
	protected void setupButtons(){
		super.setupButtons();
	
		if (_buttonBack != null) _buttonBack.setClickSoundEffect("click.ogg");
		// Each existing package button gets its own coin image named by index, e.g. i = 3 loads
		// "gd_get_gar3.png". It is added with z 2 and tag 2, above the description label that
		// setupInfoLabels adds with z 1 and tag 1.
		for(int i=1; i<=packageCount; i++) {
			CCButton tPackageButton = packageButtons.get(new Integer(i));
			if (tPackageButton != null)
			{
				DCSprite gdCoinImg = new DCSprite("gd_get_gar" + i + ".png");
				gdCoinImg.setAnchorPoint(0.5f, 0.6f);
				gdCoinImg.setScale(1f);
				// The coin is placed 50 SD-scaled pixels from the button's left edge. With anchor
				// y 0.6 at half the button height, its centre sits a tenth of its own height below
				// the button's centre.
				gdCoinImg.setPosition(GameUnit.pixelWidthFromSDScale(50), tPackageButton.getContentSize().height/2);
				tPackageButton.addChild(gdCoinImg, 2, 2);
 			}
		}
	}
	
	//Call it to setup information label of your user interface.
	protected void setupInfoLabels(){
		if (_ppLabelFont != null) {
			// Shows the current game point total as text at XIB point (78, 31) inside _ppStatus.
			// It is only created when a font is configured.
			_ppLabel = CCLabel_iPhone.makeLabel( ""+GamePointManager.sharedManager().gamePoint(), _ppLabelFont, false);
			_ppLabel.setAnchorPoint(0.5f, 0.5f);
			_ppLabel.setPosition(posFromXIBInParent(78,31, _ppStatus));
			_ppStatus.addChild(_ppLabel,1);
		}
		
		for(int i=1; i<=packageCount; i++) {
			CCButton tPackageButton = packageButtons.get(new Integer(i) );
			if (tPackageButton != null ) {
				// The button text is the desc of the purchase package with the same index. Tag 1
				// is what setupPositions later uses to find and move this label.
				CCLabel_iPhone _buttonLabel = CCLabel_iPhone.makeLabel( InAppPurchaseManager.sharedManager().getInAppPurchasePackage(new Integer(i)).desc, _buttonLabelFont, false);
				_buttonLabel.setAnchorPoint(0.5f, 0.5f);
				_buttonLabel.setPosition(tPackageButton.getContentSize().width/2, tPackageButton.getContentSize().height/2);
				tPackageButton.addChild(_buttonLabel,1,1);
			}
		}
		
		if (earnPPIconPath != null) {
			DCSprite ppStatusIcon = new DCSprite(earnPPIconPath);
			ppStatusIcon.setAnchorPoint(0.5f, 0.5f);
			ppStatusIcon.setScale(1f);
			ppStatusIcon.setPosition(posFromXIBInParent(24,32, _ppStatus));
			_ppStatus.addChild(ppStatusIcon,1);
		}
		if (_earnPPLabelFont != null) {
			// The caption text is fixed here rather than read from a text format, and the label is
			// only added when its font is set.
			_earnPPLabel = CCLabel_iPhone.makeLabel( "Free Garfield Points", _earnPPLabelFont);
			_earnPPLabel.setAnchorPoint(0.5f, 0.5f);
			_earnPPLabel.setPosition(posFromXIBInParent(99,34, _buttonEarnPP));
			_buttonEarnPP.addChild(_earnPPLabel,1);
		}
	}
	
	/**
	 * setup position of button UI and other view component
	 * **/
	public void setupPositions(){
		_buttonBack.setPosition( posFromXIB(450, 30));
		
		for(int i=1; i<=packageCount; i++) {
			CCButton tPackageButton = packageButtons.get(new Integer(i));
			if (tPackageButton != null) 
			{
				// Rows are 51 XIB units apart starting at y 55, so i = 1 lands at y 55 and i = 5
				// at y 259, all in one column at x 346.
				tPackageButton.setPosition( posFromXIB(346, (i-1)*51 +55) );
				CCLabel_iPhone _buttonLabel = (CCLabel_iPhone)tPackageButton.getChildByTag(1);
				// Shifts the description 30 SD-scaled pixels right of the button centre, away from
				// the coin image at x 50.
				_buttonLabel.setPosition(tPackageButton.getContentSize().width/2 + GameUnit.pixelWidthFromSDScale(30), tPackageButton.getContentSize().height/2);
			}
		}
		_ppStatus.setPosition(posFromXIB(155, 185));
		_buttonEarnPP.setPosition(posFromXIB(155, 253));
		
		// View-wide scaling by screen height, then the 0.93 factor for small devices. The
		// background stretch is reapplied afterwards, so it is the last scale set on _bg.
		setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		tuneViewForSmallDevices(0.93f);
		GameUnit.scale(_bg,GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
	}
	
	
	/**
	 * call it to display your view by sliding it in from above.
	 * Don't call it directly by own.
	 * **/
	public void showView(){	
		if (this != null) {
			// Cancels any slide still in progress, so a new slide does not run against an
			// unfinished one.
			stopAllActions();
			
			CCSlideAppear("up");
		}
	}
	
	/**
	 * call it to hide your view by sliding it out upwards.
	 * Don't call it directly by own.
	 * **/
	public void hideView(){
		if (this != null) {
			stopAllActions();
			
			CCSlideDisappear("up");
		}
	}
	
	/**
	 * Appear low level function for showView()
	 * Don't call it directly by own.
	 * **/
	public void CCSlideAppear(Object onCompleteCallObj, String onCompleteCallFunc, String direction)
	{					
		CCScene _scene = setScene();
		
		// In push mode the scene is pushed with a 0.5 second move-in-from-left transition, and
		// direction and the completion callback are ignored.
		if(PUSHSCENE) {
			CCDirector.sharedDirector().pushScene(CCMoveInLTransition.transition(0.5f, _scene));
		}
		else {
		
			CGPoint sceneCenter = _scene.getPosition();
			// Defaults to one stage width left of the scene's position. String.matches needs the
			// whole string to match, so a direction other than exactly left, right, up or down
			// keeps this default.
			CGPoint startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0));
		
			if (direction.matches("left")) { startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0)); }
			else
			if (direction.matches("right")) { startPt = CGPoint.ccpAdd(sceneCenter,CGPoint.ccp(STAGESIZE.width, 0)); }
			else
			if (direction.matches("up")) {startPt = CGPoint.ccpAdd(sceneCenter,CGPoint.ccp(0, STAGESIZE.height)); }
			else
			if (direction.matches("down")){ startPt = CGPoint.ccpAdd(sceneCenter,CGPoint.ccp(0, -STAGESIZE.height)); }
	
			CGPoint endPt = sceneCenter;
			_scene.setPosition(startPt);
			 
			//run the action
			CCAction action = CCSequence.actions( CCDelayTime.action(0.2f), CCEaseSineOut.action(CCMoveTo.action(0.4f,endPt)), CCCallFunc.action(this, "onAppear"), CCCallFunc.action(this, "notUnderAnimation"));
			// A supplied callback runs after the move but before onAppear; it is passed by name
			// through CCCallFunc.
			if (onCompleteCallFunc != null) {
				action = CCSequence.actions( CCDelayTime.action(0.2f), CCEaseSineOut.action(CCMoveTo.action(0.4f,endPt)), CCCallFunc.action(onCompleteCallObj, onCompleteCallFunc), CCCallFunc.action(this, "onAppear"), CCCallFunc.action(this, "notUnderAnimation"));
			}
			// The flag is set before the action starts and is cleared only by notUnderAnimation at
			// the end of the sequence.
			isUnderAnimation = true;
			_scene.runAction( action );
		}
	}
	
	/**
	 * Disappear low level function for hideView()
	 * Don't call it directly by own.
	 * **/
	public void CCSlideDisappear(Object onCompleteCallObj, String onCompleteCallFunc, String  direction)
	{
		// In push mode the graphic engine's scene replaces this one with a 0.5 second
		// move-in-from-right, and removeView runs immediately rather than after the transition.
		if(PUSHSCENE) {
			CCDirector.sharedDirector().replaceScene(CCMoveInRTransition.transition(0.5f, DCGraphicEngine.sharedManager().scene()));
			removeView();
		}
		else {
		
			// Without a parentScene the slide starts from the origin, and because of the check
			// below no action runs at all.
			CGPoint sceneCenter = CGPoint.zero();
			if (parentScene != null) sceneCenter = parentScene.getPosition();
			
			// The end point is one stage width or height off-screen in the given direction, left
			// by default. "up" adds the stage height, and in cocos2d y grows upward.
			CGPoint endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0));
			
			
			if (direction.matches("left")) { endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0)); }
			else
			if (direction.matches("right")) { endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(STAGESIZE.width, 0)); }
			else
			if (direction.matches("up")) {endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(0, STAGESIZE.height)); }
			else
			if (direction.matches("down")){ endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(0, -STAGESIZE.height)); }
			 
			// Uses the same 0.2 second delay and 0.4 second eased move as the appear slide, but
			// moves parentScene instead of the scene from setScene.
			CCAction action = CCSequence.actions( CCDelayTime.action(0.2f), CCEaseSineOut.action(CCMoveTo.action(0.4f,endPt)), CCCallFunc.action(this, "onAppear"), CCCallFunc.action(this, "notUnderAnimation"));
			if (onCompleteCallFunc != null) {
				action = CCSequence.actions( CCDelayTime.action(0.2f), CCEaseSineOut.action(CCMoveTo.action(0.4f,endPt)), CCCallFunc.action(onCompleteCallObj, onCompleteCallFunc), CCCallFunc.action(this, "onAppear"), CCCallFunc.action(this, "notUnderAnimation"));
			}
			isUnderAnimation = true;
			if (parentScene != null) {
				parentScene.runAction( action );
			}
		}
	}
}
