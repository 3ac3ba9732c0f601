/*
 * Customizes a stage dialogue view. It sets the asset paths and fonts, adds a hidden pointing-hand
 * sprite, and puts a "Skip" label on the skip button. For each new dialogue entry, it reads the
 * front dictionary of dialogueArray to set a fallback picture, the hand and skip-button positions,
 * and an optional method name. The walk-in and text-change animations toggle touch, bounce the
 * text base, toggle touch again, and then call performSelector. performSelector invokes the stored
 * name reflectively on this object, and the public no-argument handlers it can reach open upgrade
 * bubbles, purchase, card or daily-reward views.
 */
package com.dalmevia.GarfieldDiner;

import android.util.Log;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.dailyRewards.DailyRewardsViewController;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageDialogueView;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import java.lang.reflect.Method;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.ease.CCEaseOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;

public class FruitCCStageDialogueView extends CCStageDialogueView{

	protected TextFormat GD_dialogueSkipBtnLabelFont;
	protected DCSprite iDialogueTip;
	/**
	 * Name of a public no-argument method to run when the current entry's animation ends; null
	 * means nothing runs. It is reassigned on every showNextDialogue.
	 */
	protected String mSelector = null;
	
	public FruitCCStageDialogueView(String dialogueType) {
		super(dialogueType);
	}

	
	protected void onConfigureImagePaths() {
		iDialogueTextBasePath = "gd_pop2.png";
		iDialogueTextFont = TextFormatManager.sharedManager().getTextFormat("GD_dialogueTextFont");
		GD_dialogueSkipBtnLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_dialogueSkipBtnLabelFont");
		iDialogueSkipButtonPath = "UI_GameMenu_next_day.png";
	}
	
	
	protected void setupButtons() {
		super.setupButtons();
		
		// Tip pointer
		iDialogueTip = new DCSprite("help_hand_01.png");
		iDialogueTip.setAnchorPoint(0.5f, 0.5f);
		// Stays hidden until a dialogue entry supplies tipPointer; it is drawn at z-order 3.
		iDialogueTip.setVisible(false);
		iDialogueTip.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
		addChild(iDialogueTip, 3);
		
	}
	
	
	protected void setupInfoLabels(){
		
		super.setupInfoLabels();
		
		// The label is added only if the superclass created the button. It uses the font assigned
		// in onConfigureImagePaths, so that font must already be set.
		if(iDialogueSkipButton!=null){
			CCLabel_iPhone iDialogueSkipBtnLabel = CCLabel_iPhone.makeLabel("Skip", GD_dialogueSkipBtnLabelFont);
			iDialogueSkipBtnLabel.setAnchorPoint(0.5f, 0.5f);
			iDialogueSkipBtnLabel.setPosition((iDialogueSkipButton.getContentSize().width/2), 
					(iDialogueSkipButton.getContentSize().height/2));
			iDialogueSkipBtnLabel.setScale(1.0f);
			iDialogueSkipButton.addChild(iDialogueSkipBtnLabel, 1);
		}
	}
	
	
	public void showNextDialogue() {
		super.showNextDialogue();
		
		if (dialogueArray.count() > 0) {
			NSDictionary iDict = (NSDictionary) dialogueArray.objectAtIndex(0);
			String picName=(String)iDict.objectForKey("pic");
			// A missing or empty "pic" swaps in gd_dim.png stretched to full screen.
			if(picName==null || picName=="" || picName.length()<=0)
			{
				//avoid empty picture
				iDialoguePicImg.setTextureWithFilename("gd_dim.png");
				GameUnit.scale(iDialoguePicImg, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
			}
			
			if (iDict.objectForKey("perfromSelector", null)!=null)
			{
				mSelector = (String)iDict.objectForKey("perfromSelector", null);
				// Drops a trailing colon, so "buyPointOnClick:" becomes "buyPointOnClick", which
				// getMethod can then find.
				if( mSelector.lastIndexOf(":") > 0 ){
					mSelector = mSelector.substring(0, mSelector.length() - 1);
				}
			} else {
				mSelector = null;
			}
			
			if (iDict.objectForKey("tipPointer") != null) {
				// Grid units become XIB coordinates. For example, x = 5 gives 5 * 10 + 31 = 81
				// before posFromXIB.
				float x = ((NSNumber)iDict.getData("tipPointer/x")).floatValue() * 10 + 31;
				float y = ((NSNumber)iDict.getData("tipPointer/y")).floatValue() * 10 + 31;
				
				iDialogueTip.setPosition(posFromXIB(x, y));
				iDialogueTip.setVisible(true);
			} else {
				iDialogueTip.setVisible(false);
			}
			
			if (iDict.objectForKey("skipBtnPosition") != null) {
				// Same scaling with different offsets: x = 2 gives 63 and y = 1 gives 23.5.
				// Without this key the button keeps its previous position.
				float x = ((NSNumber)iDict.getData("skipBtnPosition/x")).floatValue() * 10 + 43;
				float y = ((NSNumber)iDict.getData("skipBtnPosition/y")).floatValue() * 10 + 13.5f;
				
				iDialogueSkipButton.setPosition(posFromXIB(x, y));
			}
		}
	}
	
	
	protected float dialogueWalkIn() {
		
		setDialogueDirection(curDialogueDir);
		
		float fTime = 0.25f;
		// Set pos of char img outside of view
		CGPoint charPos = iDialogueCharImg.getPosition();
		// The character starts half its scaled width past the screen edge at y 0, then eases back
		// to its stored position over fTime.
		if (curDialogueDir == DIALOGUE_DIR.DIALOGUE_LEFT) {
			iDialogueCharImg.setPosition(-iDialogueCharImg.getScale() * iDialogueCharImg.getContentSize().width / 2, 0);
			CCAction action = (CCSequence.actions(CCEaseOut.action(CCMoveTo.action(fTime, charPos))));
			iDialogueCharImg.runAction(action);
		} else {
			iDialogueCharImg.setPosition(getContentSize().width + iDialogueCharImg.getScale() * iDialogueCharImg.getContentSize().width / 2, 0);
			CCAction action = (CCSequence.actions(CCEaseOut.action(CCMoveTo.action(fTime, charPos))));
			iDialogueCharImg.runAction(action);
		}
		
		// Touch is switched here and switched back by the CCCallFunc at the end of the sequence,
		// so the two calls must stay paired.
		toggleDialogieViewTouchEnabled();
		
		float originalScale = iDialogueTextBase.getScale();
		// Hides the text base instantly, waits out the walk-in, overshoots to 1.1, dips to 0.9 and
		// settles at the original scale. The sound plays at the peak.
		CCAction action = (CCSequence.actions( 
				
				CCScaleTo.action(0.0001f, 0.0f),
				
				CCDelayTime.action(fTime),
				
				CCScaleTo.action(0.2f, 1.1f * originalScale), 
				CCCallFunc.action(this, "playDialogueSfx"),
				CCScaleTo.action(0.1f, 0.9f * originalScale), 
				CCScaleTo.action(0.1f, 1.0f * originalScale), 
				
				CCCallFunc.action(this, "toggleDialogieViewTouchEnabled"),
				CCCallFunc.action(this, "performSelector"))
		);
		iDialogueTextBase.runAction(action);
		
		// Returns 0.25 + 0.5 = 0.75 seconds.
		return fTime + 0.5f;
	}
	
	
	protected float dialogueDidChangeToNextText(){
		toggleDialogieViewTouchEnabled();
		float originalScale = iDialogueTextBase.getScale();
		// A shorter squash (0.95 to 1.05 to 1.0, 0.3 seconds in all) with the same touch toggling
		// and selector call as the walk-in.
		CCAction action = (CCSequence.actions( 
				
				CCScaleTo.action(0.1f, 0.95f * originalScale), 
				CCCallFunc.action(this, "playDialogueSfx"),
				CCScaleTo.action(0.1f, 1.05f * originalScale), 
				CCScaleTo.action(0.1f, 1.0f * originalScale), 
				
				CCCallFunc.action(this, "toggleDialogieViewTouchEnabled"),
				CCCallFunc.action(this, "performSelector"))
		);
		iDialogueTextBase.runAction(action);
		
		return 0.4f;
	}
	
	
	// override
	public void setupPositions(){
		// Places the text at (170, 45) relative to the text base.
		iDialogueText.setPosition(posFromXIBInParent(170, 45, iDialogueTextBase));
	}
	
	
	public void performSelector(){
		if( mSelector != null ){
			try{
				Class<?> cls = this.getClass();
				// getMethod finds only public methods with no parameters. Any failure, including a
				// missing method or an exception inside it, is logged at debug level with the name
				// and swallowed.
				Method invocation = cls.getMethod(mSelector);
				invocation.invoke(this);
			} catch( Exception e ){
				Log.d("Method not found", mSelector);
			}
		}
	}
	
	public void showFacilityUpgradeOnClick(){		
		// Casts stage to FruitPrettyStage; with no stage, nothing happens.
		if( stage != null ){
			((FruitPrettyStage)stage).showFacilityUpgradeBubble();
		}
	}
	
	public void showStaffUpgradeOnClick(){
		if( stage != null ){
			((FruitPrettyStage)stage).showStaffUpgradeBubble();
		}
	}
	
	public void buyPointOnClick(){
		// Opens the purchase view through the shared activity cast to RootActivity.
		if(stageViewController!=null)
		{
			((RootActivity)(NSObject.sharedActivity)).showInAppPurchaseView(stageViewController);
		}
	}
	
	public void showCardViewOnClick(){
		if( stage != null ){
			((FruitPrettyStage)stage).showCardCollectionView();
		}
	}
	
	public void showDailyRewardOnClick(){		
		// The controller is built from its class name through AutoClass and bound to this view's
		// stage controller before showing.
		DailyRewardsViewController DailyRewardsView = (DailyRewardsViewController)AutoClass.newInstance("com.velvovan.dcgt.dailyRewards.DailyRewardsViewController");
		DailyRewardsView.setStageViewController(stageViewController);
		DailyRewardsView.showView();
	}
	
	public void showView()
	{
		if(this!=null)
		{
			// Running actions are stopped before appearing, then the cutscene track starts and
			// loops.
			this.stopAllActions();
			CCAppear();
			SoundEngine.sharedManager().playMusicTrack("cutscene.ogg");
			SoundEngine.sharedManager().setMusicTrackLoop(true);
		}
	}
}
