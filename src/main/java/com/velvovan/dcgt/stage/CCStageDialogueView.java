/*
 * Queues dialogue entries and plays them one at a time with cocos2d actions. Each entry is a
 * dictionary that may hold text, a character image, a full-screen picture, a side, begin and end
 * animations and a sound effect. Only the head of dialogueArray is shown: adding to an empty queue
 * shows it at once, and a tap on the picture or the skip button reaches hideLastDialogue.
 * hideLastDialogue plays the head's end animation, then after that delay either drops the head and
 * calls showNextDialogue, or for the last entry calls dialogueDidEnd. The animations flip touch
 * handling on the picture sprite in pairs, and at the end okOnClick calls a stage method named by
 * _dialogueOKBtnSelector.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import java.lang.reflect.Method;
import java.util.Iterator;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.ease.CCEaseIn;
import org.cocos2d.actions.ease.CCEaseOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCHide;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;

public class CCStageDialogueView extends CCStageView {

	public static enum DIALOGUE_ANIMATION {
		DIALOGUE_STATIC,
		DIALOGUE_WALKIN,
		DIALOGUE_WALKOUT;
	
		/**
		 * Maps a stored number to an animation: 0, 1 and 2 give STATIC, WALKIN and WALKOUT, and
		 * any other value, e.g. 7 or -1, falls back to STATIC.
		 */
		public static DIALOGUE_ANIMATION fromInt(int i){
			DIALOGUE_ANIMATION anim=DIALOGUE_ANIMATION.DIALOGUE_STATIC;
			switch(i){
			case 0:
				anim=DIALOGUE_ANIMATION.DIALOGUE_STATIC;
				break;
			case 1:
				anim=DIALOGUE_ANIMATION.DIALOGUE_WALKIN;
				break;
			case 2:
				anim=DIALOGUE_ANIMATION.DIALOGUE_WALKOUT;
				break;
			default:
				anim=DIALOGUE_ANIMATION.DIALOGUE_STATIC;
			}
			return anim;
		}
		
		/**
		 * Inverse of fromInt, giving the number stored under the animation keys; a null argument
		 * makes the switch throw NullPointerException.
		 */
		public static int toInt(DIALOGUE_ANIMATION anim){
			int i=-1;
			switch(anim){
			case DIALOGUE_STATIC:
				i=0;
				break;
			case DIALOGUE_WALKIN:
				i=1;
				break;
			case DIALOGUE_WALKOUT:
				i=2;
				break;
			default:
				i=-1;
			}
			return i;
		}
	};
	
	public static enum DIALOGUE_DIR {
		DIALOGUE_LEFT,
		DIALOGUE_RIGHT;
	
		/**
		 * Any value other than 1 yields DIALOGUE_LEFT, so a missing or unexpected side puts the
		 * character on the left.
		 */
		public static DIALOGUE_DIR fromInt(int i){
			DIALOGUE_DIR dir=DIALOGUE_DIR.DIALOGUE_LEFT;
			switch(i){
			case 0:
				dir=DIALOGUE_DIR.DIALOGUE_LEFT;
				break;
			case 1:
				dir=DIALOGUE_DIR.DIALOGUE_RIGHT;
				break;
			default:
				dir=DIALOGUE_DIR.DIALOGUE_LEFT;
			}
			return dir;
		}
		
		public static int toInt(DIALOGUE_DIR dir){
			int i=-1;
			switch(dir){
			case DIALOGUE_LEFT:
				i=0;
				break;
			case DIALOGUE_RIGHT:
				i=1;
				break;
			default:
				i=-1;
			}
			return i;
		}
	};
	
	/**
	 * Keys of each dialogue dictionary. text, char, pic and sfx hold strings; the other three hold
	 * NSNumber values that are read through the fromInt converters.
	 */
	protected static final String DIALOGUE_TEXT_KEY = "text";
	protected static final String DIALOGUE_CHAR_KEY = "char";
	protected static final String DIALOGUE_PIC_KEY = "pic";
	protected static final String DIALOGUE_DIR_KEY = "dir";
	protected static final String DIALOGUE_BEGIN_ANIMATION_KEY = "begin animation";
	protected static final String DIALOGUE_END_ANIMATION_KEY = "end animation";
	protected static final String DIALOGUE_SFX_KEY = "sfx";

	protected String iDialogueTextBasePath;
	protected String iDialogueSkipButtonPath;
	
	/* Btns and cache */
	protected DCSprite iDialogueTextBase;
	protected CCLabel_iPhone iDialogueText;
	protected TextFormat iDialogueTextFont;
	protected DCSprite iDialogueCharImg;
	protected DCSprite iDialoguePicImg;
	protected CCButton iDialogueSkipButton;
	
	/* Indicates whether the current dialogue shows the text box */
	protected boolean hasDialogueTalkingBox;
	
	/**
	 * Queue of dialogue dictionaries. Index 0 is the entry on screen, and the final entry is left
	 * in place after the dialogue ends.
	 */
	protected NSMutableArray dialogueArray;
	
	protected String _dialogueType;
	
	/**
	 * Side of the current entry, set by setDialogueDirection and read by the walk animations to
	 * choose which edge to enter from or leave through.
	 */
	protected DIALOGUE_DIR curDialogueDir;
	
	/**
	 * Name of a public no-argument stage method that okOnClick invokes when the dialogue ends;
	 * null means nothing is called.
	 */
	protected String _dialogueOKBtnSelector = null;
	
	public CCStageDialogueView(String dialogueType)
	{
		super();
		hasDialogueTalkingBox = true;
		dialogueArray = new NSMutableArray();
		_dialogueType = dialogueType;
		// Path configuration runs before setupElements, so a subclass overriding
		// onConfigureImagePaths has its paths and font in place when the sprites and label are
		// built.
		onConfigureImagePaths();
		setupElements();
	}
	
	@Override
	public void setStageViewController(StageViewController svc){
		super.setStageViewController(svc);
		// Resolves this view's dialogue ID from the stage's DNA entry; e.g. mDnaID 3, level 2 and
		// type "intro" read DNADict/3/level/2/dialogue/intro. That ID's array is then loaded from
		// DialogueDNA.plist, so stage must be usable once the superclass call returns.
		String dialogueID = (String)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(
				String.format("DNADict/%d/level/%d/dialogue/%s", 
						stage.mDnaID, stage.mLevel, _dialogueType));
		NSArray dialogueDNADict = (NSArray)PrettyManager.sharedManager().getDNADict("DialogueDNA.plist").getData(
				String.format("DNADict/%s", dialogueID));
		// Queuing into an empty array shows the first entry immediately.
		addDialogueByArrayOfDict(dialogueDNADict);
	}
	
	protected void onConfigureImagePaths()
	{
		iDialogueTextBasePath = "";
		iDialogueTextFont = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		iDialogueSkipButtonPath = "";
	}
	
	protected void setupElements()
	{
		// Buttons come before labels because setupInfoLabels attaches the text label to
		// iDialogueTextBase, which setupButtons creates.
		setupButtons();
		setupInfoLabels();
		setupPositions();
	}

	protected void setupButtons()
	{
		// The full-screen picture sprite is hit-tested in ccTouchesBegan to advance the dialogue.
		// It starts with the texture empty.png until an entry supplies pic.
		iDialoguePicImg = new DCSprite("empty.png");
		iDialoguePicImg.setAnchorPoint(0.5f, 0.5f);
		iDialoguePicImg.setPosition(posFromXIB(240f, 160f));
		addChild(iDialoguePicImg, 1);
		
		iDialogueCharImg = new DCSprite("empty.png");
		iDialogueCharImg.setAnchorPoint(0.5f, 0.5f);
		iDialogueCharImg.setPosition(posFromXIB(240, screenCenter().y));
		addChild(iDialogueCharImg, 1);
		
		if (iDialogueTextBasePath != null){
			iDialogueTextBase = new DCSprite(iDialogueTextBasePath);
			iDialogueTextBase.setAnchorPoint(0.5f, 0.5f);
			// With anchor 0.5, this puts the base's bottom-left corner at the origin;
			// setDialogueDirection later moves it to its side for each entry.
			iDialogueTextBase.setPosition(iDialogueTextBase.getContentSize().width / 2, iDialogueTextBase.getContentSize().height / 2);
			addChild(iDialogueTextBase, 1);
		}
		
		if (iDialogueSkipButtonPath != null){
			iDialogueSkipButton = new CCButton(iDialogueSkipButtonPath);
			iDialogueSkipButton.setAnchorPoint(0.5f,0.5f);
			iDialogueSkipButton.setPosition(posFromXIB(240, screenCenter().y));
			// Z order 3 keeps the skip button above the picture, the character and the text base,
			// which sit at 1.
			addChild(iDialogueSkipButton,3);
		}
	}
	
	protected void setupInfoLabels()
	{
		// The label is created only when both a font and a text base exist. showNextDialogue calls
		// setString on it whenever an entry has text.
		if (iDialogueTextFont != null && iDialogueTextBase != null){
			// Initial label text, replaced by the first entry's text.
			String string = "hello";
			
			/* Set up text */
			iDialogueText = CCLabel_iPhone.makeLabel(string, iDialogueTextFont);
			iDialogueText.setAnchorPoint(0.5f, 0.5f);
			iDialogueText.setPosition(iDialogueTextBase.getContentSize().width/2, iDialogueTextBase.getContentSize().height/2);
			iDialogueTextBase.addChild(iDialogueText, 1);
		}
	}

	@Override
	public void showView()
	{
		if (this != null) {
			this.stopAllActions();
			this.CCAppear();
		}
	}

	@Override
	public void hideView()
	{
		if (this != null ) {
			this.stopAllActions();
			this.CCDisappear();
		}
	}

	/**
	 * The skip button is checked first, so a touch over both it and the picture skips rather than
	 * advances. The event is always passed on to the superclass.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		/* Detect if user clicks skip button */
		if (iDialogueSkipButton != null && iDialogueSkipButton.containsTouch(event) && iDialogueSkipButton.getVisible())
			skipDialogueOncClick();
		/* Detect if user clicks dialogue character picture or dialogue box */
		else if (iDialoguePicImg != null && iDialoguePicImg.containsTouch(event) && iDialoguePicImg.getVisible())
			dialogueNextOnClick();
		return super.ccTouchesBegan(event);
	}

	public void setDialogueOKBtnSelector(String selector){
		_dialogueOKBtnSelector = selector;
	}
    
    public void okOnClick(){
    	// Looks the method up by name on the stage's runtime class, so it must be public and take
    	// no arguments. Any exception from the lookup or the invocation is ignored and nothing
    	// happens.
    	if (_dialogueOKBtnSelector != null && stage != null ) {
     		try {
				Class<?> cls = stage.getClass();
				Method method = cls.getMethod(_dialogueOKBtnSelector);
				method.invoke(stage);
			} catch (Exception e) {
			}
    	}
    }
    
    public void skipDialogueOncClick(){
    	if (stage!=null)
    		stage.skipDialogue();
    }

	/********************************************************************************************
	 * Interfaces																				*
	 ********************************************************************************************/
	@Override
	public CGPoint posFromXIB(float xibX, float xibY){
		// Converts a position given in a 480 by 320 layout into screen pixels. HD and LD first
		// rescale the layout coordinates to 1024 by 768 or 320 by 240; e.g. on HD, (240, 160)
		// becomes (512, 384).
		if (GameSetting.DETECT_HD && GameUnit.isUsingHD()) {
			xibX = 1024.0f * xibX / 480.0f;
			xibY = 768.0f * xibY / 320.0f;
		}
		if (GameSetting.DETECT_LD && GameUnit.isUsingLD()) {
			xibX = xibX * 320.0f / 480.0f;
			xibY = 240.0f * xibY / 320.0f;
		}

		// Layout width at the current resolution, used to center the layout horizontally on the
		// device.
		float xibWidth = 480;
		if (GameUnit.isUsingHD()) {
			xibWidth = 1024;
		}
		else if (GameUnit.isUsingLD()) {
			xibWidth = 320;
		}
		
		// The first term is the side margin between the screen and the scaled layout; with the HD
		// example, x 512 of width 1024 lands at exactly half the screen width. Y is subtracted
		// from the screen height because layout y counts down from the top.
		float pixelX = (GameUnit.getDeviceScreenSize().width - GameUnit.getImageScale().width * xibWidth) / 2.0f + GameUnit.getImageScale().width * xibX;
		float pixelY = GameUnit.getDeviceScreenSize().height - GameUnit.getImageScale().height * xibY;

		return CGPoint.ccp(pixelX, pixelY);
	}
	
	public void showDialogueView(){
	    showView();
	}

	public void hideDialogueView(){
	    hideView();
	}

	/********************************************************************************************
	 * Animation Settings 																		*
	 ********************************************************************************************/
	
	protected void setDialogueDirection(DIALOGUE_DIR dir){
		// Sets resting positions from scaled sizes. LEFT puts the character's bottom-left corner
		// at the origin and the text base flush with the right edge; RIGHT mirrors both and flips
		// their textures. E.g. a character 200 wide at scale 1 centers at x 100 on LEFT. Both
		// sprites must exist.
		curDialogueDir = dir;
		/* Set the character pic's left-right direction */
		if (curDialogueDir == DIALOGUE_DIR.DIALOGUE_LEFT) {
			iDialogueCharImg.setFlipX(false);
			iDialogueTextBase.setFlipX(false);
			iDialogueCharImg.setPosition(iDialogueCharImg.getScale() * iDialogueCharImg.getContentSize().width / 2, iDialogueCharImg.getScale() * iDialogueCharImg.getContentSize().height / 2);
			iDialogueTextBase.setPosition(getContentSize().width - iDialogueTextBase.getScale() * iDialogueTextBase.getContentSize().width / 2,
			    iDialogueTextBase.getScale() * iDialogueTextBase.getContentSize().height / 2);
		} else {
			iDialogueCharImg.setFlipX(true);
			iDialogueTextBase.setFlipX(true);
			iDialogueCharImg.setPosition(getContentSize().width - iDialogueCharImg.getScale() * iDialogueCharImg.getContentSize().width / 2,
			    iDialogueCharImg.getScale() * iDialogueCharImg.getContentSize().height / 2);
		  
			iDialogueTextBase.setPosition(iDialogueTextBase.getScale() * iDialogueTextBase.getContentSize().width / 2,
			    iDialogueTextBase.getScale() * iDialogueTextBase.getContentSize().height / 2);
		}
	}

	/**
	 * Returns the chosen animation's duration in seconds, which hideLastDialogue uses as the delay
	 * before the next step; STATIC returns 0.
	 */
	protected float processDialogueAnimation(DIALOGUE_ANIMATION animation){
		float t = 0.0f;
		switch (animation) {
		case DIALOGUE_WALKIN:
			t = dialogueWalkIn();
			break;
		case DIALOGUE_WALKOUT:
			t = dialogueWalkOut();
			break;
		case DIALOGUE_STATIC:
			break;
		default:
			break;
		}
		return t;
	}

	/* Either WALKIN or WALKOUT would toggle the touch enabled & disabled */
	/* It might cause problems if 2 animations are triggered simultaneously */
	protected float dialogueWalkIn() {
		// Re-applies the resting position so it can be captured as the walk-in target before the
		// sprite is moved off screen.
		setDialogueDirection(curDialogueDir);
		
		float fTime = 0.25f;
		CGPoint charPos = iDialogueCharImg.getPosition();
		if (curDialogueDir == DIALOGUE_DIR.DIALOGUE_LEFT) {
			/* come from the left to middle */
			iDialogueCharImg.setPosition(-iDialogueCharImg.getScale() * iDialogueCharImg.getContentSize().width / 2, 0);
			CCAction action = CCSequence.actions(
					CCEaseOut.action(CCMoveTo.action(fTime, charPos))
					);
			iDialogueCharImg.runAction(action);
		} else {
			/* come from the right to middle */
			iDialogueCharImg.setPosition(getContentSize().width+ iDialogueCharImg.getScale() * iDialogueCharImg.getContentSize().width / 2, 0);
			CCAction action = CCSequence.actions(
					CCEaseOut.action(CCMoveTo.action(fTime, charPos))
					);
			iDialogueCharImg.runAction(action);
		}
	
		// First toggle of a pair; the last action of the text base sequence below flips touch
		// handling back.
		toggleDialogieViewTouchEnabled();
	
		float originalScale = iDialogueTextBase.getScale();
		// The text base collapses at once and waits for the character to arrive. It then pops to
		// 110%, plays the entry's sound, settles through 90% to its original scale and toggles
		// touch again.
		CCAction action = CCSequence.actions(
				CCScaleTo.action(0.0001f, 0),
				CCDelayTime.action(fTime),
				CCScaleTo.action(0.2f, 1.1F * originalScale),
				
				CCCallFunc.action(this, "playDialogueSfx"),
				
				CCScaleTo.action(0.1F, 0.9F * originalScale),
				CCScaleTo.action(0.1F, 1 * originalScale),
				CCCallFunc.action(this, "toggleDialogieViewTouchEnabled")
				);
		iDialogueTextBase.runAction(action);
		// Reported duration is 0.75 seconds for fTime 0.25.
		return fTime + 0.5f;
	}
	
	protected float dialogueWalkOut(){
		float fTime = 0.25f;
		// The character eases out past the edge on its own side, mirroring the walk-in start
		// points.
		if (curDialogueDir == DIALOGUE_DIR.DIALOGUE_LEFT) {
			/* go to left */
			CCAction action = CCSequence.actions(
					CCEaseIn.action(CCMoveTo.action(fTime,CGPoint.ccp(-iDialogueCharImg.getScale() * iDialogueCharImg.getContentSize().width / 2, 0)))
					);
			iDialogueCharImg.runAction(action);
		} else {
			/* go to right */
			CCAction action = CCSequence.actions(
					CCEaseIn.action(CCMoveTo.action(fTime,CGPoint.ccp(getContentSize().width + iDialogueCharImg.getScale() * iDialogueCharImg.getContentSize().width / 2, 0)))
					);
			iDialogueCharImg.runAction(action);
		}
		iDialoguePicImg.setVisible(false);
		// Stopping the text base's actions first keeps an unfinished walk-in or bounce from
		// competing with the exit shrink.
		iDialogueTextBase.stopAllActions();
	    
		float originalScale = iDialogueTextBase.getScale();
		// Pops to 110%, shrinks to zero and hides, then restores the original scale while hidden
		// so the next entry appears at normal size.
		CCAction action = CCSequence.actions(
				CCScaleTo.action(0.1f, 1.1f * originalScale),
				CCScaleTo.action(0.2f, 0),
				CCHide.action(),
				CCScaleTo.action(0.0001f, originalScale)
				);
		iDialogueTextBase.runAction(action);
	    
		// Touch is toggled only once here. hideLastDialogue adds the matching toggle before
		// showNextDialogue when more entries remain, and dialogueDidEnd adds it after the last
		// one.
		toggleDialogieViewTouchEnabled();
		return 0.4f;
	}

	protected float dialogueDidChangeToNextText(){
		// Touch is toggled at the start and again by the final callback. Between them runs a 0.3
		// second bounce through 95%, 105% and 100%, during which the sound plays.
		toggleDialogieViewTouchEnabled();
		float originalScale = iDialogueTextBase.getScale();
		CCAction action = CCSequence.actions(
				CCScaleTo.action(0.1F, 0.95f * originalScale),
			    
				CCCallFunc.action(this, "playDialogueSfx"),
				
				CCScaleTo.action(0.1F, 1.05f * originalScale),
				CCScaleTo.action(0.1F, 1 * originalScale),
				CCCallFunc.action(this, "toggleDialogieViewTouchEnabled")
				);
		iDialogueTextBase.runAction(action);
		return 0.4f;
	}

	public void dialogueDidEnd(){
		// Calls the stage's configured method, then toggles touch back after the final entry's end
		// animation.
		this.okOnClick();
		
		toggleDialogieViewTouchEnabled();
	}

	/********************************************************************************************
	 * Dialogue System																			*
	 ********************************************************************************************/
	
	protected boolean canShowNextDialogue(){
		return dialogueArray.count() > 0;
	}

	protected void hideLastDialogue() {
		// The head entry must carry a number under the end animation key; its animation's duration
		// decides when the next step runs.
		NSDictionary dialogueDict = (NSDictionary)dialogueArray.objectAtIndex(0);
		DIALOGUE_ANIMATION endAnimation = DIALOGUE_ANIMATION.fromInt(((NSNumber)dialogueDict.objectForKey(DIALOGUE_END_ANIMATION_KEY)).intValue());
		
		/* process animation */
		float delay = processDialogueAnimation(endAnimation);

		// With more entries, the head is removed now and the next one is shown after the delay.
		// After a WALKOUT, an extra toggle restores touch first, balancing the single toggle in
		// dialogueWalkOut.
		if (dialogueArray.count() > 1) {
		    dialogueArray.removeObjectAtIndex(0);
		    CCAction action = CCSequence.actions(
		    		CCDelayTime.action(delay),
					CCCallFunc.action(this, "showNextDialogue")
					);
		    if (endAnimation == DIALOGUE_ANIMATION.DIALOGUE_WALKOUT)
		    	action = CCSequence.actions(
		    			CCDelayTime.action(delay),
		    			CCCallFunc.action(this, "toggleDialogieViewTouchEnabled"),
		    			CCCallFunc.action(this, "showNextDialogue")
		    			);
		    runAction(action);
		} else {
		    // The last entry is not removed. After the delay dialogueDidEnd runs, and meanwhile
		    // the skip button is disabled and fades out over 0.25 seconds.
		    CCAction action = CCSequence.actions(
		    		CCDelayTime.action(delay),
					CCCallFunc.action(this, "dialogueDidEnd")
					);
		    runAction(action);
		    iDialogueSkipButton.setButtonEnable(false);
		    iDialogueSkipButton.stopAllActions();
		    CCAction fadeAction = CCSequence.actions(
					CCFadeOut.action(0.25f)
					);
		    iDialogueSkipButton.runAction(fadeAction);
		}
	}

	public void showNextDialogue(){
		
		if (dialogueArray.count()>0) {
			if (iDialoguePicImg!= null) {
				// Views hidden by a walk-out are made visible again before the new entry is
				// applied.
				iDialoguePicImg.setVisible(true);
			}
			if (iDialogueCharImg != null){
				iDialogueCharImg.setVisible(true);
			}
			if (iDialogueTextBase != null){
				iDialogueTextBase.setVisible(true);
			}
			if (iDialogueText != null){
				iDialogueText.setVisible(true);
			}
			
			NSDictionary dialogueDict = (NSDictionary)dialogueArray.objectAtIndex(0L);
			String text = (String)dialogueDict.objectForKey(DIALOGUE_TEXT_KEY);
			String character = (String)dialogueDict.objectForKey(DIALOGUE_CHAR_KEY);
			String pic = (String)dialogueDict.objectForKey(DIALOGUE_PIC_KEY);
			NSNumber ddn = (NSNumber)dialogueDict.objectForKey(DIALOGUE_DIR_KEY);
			// A missing dir or begin animation number defaults to LEFT or STATIC through
			// fromInt(0).
			DIALOGUE_DIR dir = null;
			if(ddn == null){
				dir = DIALOGUE_DIR.fromInt(0);
			}
			else{
				dir = DIALOGUE_DIR.fromInt(ddn.intValue());
			}
			DIALOGUE_ANIMATION beginAnimation = null;
			ddn = (NSNumber)dialogueDict.objectForKey(DIALOGUE_BEGIN_ANIMATION_KEY);
			if(ddn == null){
				beginAnimation = DIALOGUE_ANIMATION.fromInt(0);
			}
			else{
				beginAnimation = DIALOGUE_ANIMATION.fromInt(ddn.intValue());
			}
			
			/* put text to text field */
			if (text != null && text != "" && text.length() > 0) {
			    hasDialogueTalkingBox = true;
			    iDialogueText.setString(text);
			} else {
			    hasDialogueTalkingBox = false;
			}
			iDialogueTextBase.setVisible(hasDialogueTalkingBox);
			
			/* put picture to pic box */
			if (hasDialogueTalkingBox && character != null && character != "" && character.length() > 0) {
			    iDialogueCharImg.setTextureWithFilename(character);
			    
			}
			
			if (pic != null && pic != "" && pic.length() > 0) {
			    iDialoguePicImg.setTextureWithFilename(pic);
				// Each new picture is stretched to the full screen; an entry without pic keeps the
				// previous picture.
				GameUnit.scale(iDialoguePicImg, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
			}
			
			/* Process animation */
			if (hasDialogueTalkingBox) {
			    setDialogueDirection(dir);
			    if (beginAnimation == DIALOGUE_ANIMATION.DIALOGUE_STATIC) {
			    	/* STATIC = when displaying new texts blow the old ones */
			        dialogueDidChangeToNextText();
			    } else {
			        /* other animations */
			        processDialogueAnimation(beginAnimation);
			    }
			}
		}
	}

	/**
	 * Flips touch handling on the picture sprite rather than setting it, so calls must come in
	 * pairs to leave it as it was. It is also called by name from the CCCallFunc sequences.
	 */
	protected void toggleDialogieViewTouchEnabled(){
		if (iDialoguePicImg != null) {
			iDialoguePicImg.setUserInteractionEnabled(!iDialoguePicImg.userInteractionEnabled());
		}
	}
	
	protected void playDialogueSfx() {
		// Reads the sound of whichever entry is at index 0 when the callback fires.
		if (dialogueArray.count() > 0) {
			NSDictionary dialogueDict = (NSDictionary)dialogueArray.objectAtIndex(0);
			String sfx = (String)dialogueDict.objectForKey(DIALOGUE_SFX_KEY);
			if (sfx != null && sfx != "" && sfx.length() > 0) {
				SoundEngine.sharedManager().playSoundEffect(sfx);
			}
		}
	}
	
	/**
	 * Builds an entry dictionary. Null strings are left out, while dir and both animations are
	 * always stored and must not be null.
	 */
	protected void addDialogueByText(String text, String character, String pictureName, DIALOGUE_DIR dir, DIALOGUE_ANIMATION beginAnimation, DIALOGUE_ANIMATION endAnimation, String soundEffectName/*can be null*/){
		NSMutableDictionary dialogueDict=new NSMutableDictionary();
		if(text!=null) dialogueDict.setObject(text, DIALOGUE_TEXT_KEY);
		if (character!=null) dialogueDict.setObject(character, DIALOGUE_CHAR_KEY);
		if (pictureName!=null) dialogueDict.setObject(pictureName, DIALOGUE_PIC_KEY);
		dialogueDict.setObject(NSNumber.numberWithInt(DIALOGUE_DIR.toInt(dir)), DIALOGUE_DIR_KEY);
		dialogueDict.setObject(NSNumber.numberWithInt(DIALOGUE_ANIMATION.toInt(beginAnimation)), DIALOGUE_BEGIN_ANIMATION_KEY);
		dialogueDict.setObject(NSNumber.numberWithInt(DIALOGUE_ANIMATION.toInt(endAnimation)), DIALOGUE_END_ANIMATION_KEY);
		if(soundEffectName!=null) dialogueDict.setObject(soundEffectName, DIALOGUE_SFX_KEY);
		addDialogueByDict(dialogueDict);
	}
	
	protected void addDialogueByDict(NSDictionary dialogueDict){
		// The entry is shown at once only if the queue was empty; otherwise it waits until
		// hideLastDialogue reaches it.
		int oldSize = dialogueArray.count();
		dialogueArray.addObject(dialogueDict);
		if (oldSize == 0) {
		    showNextDialogue();
		}
	}

	protected void addDialogueByArrayOfDict(NSArray arrayOfDialogueDict){
		int oldSize = dialogueArray.count();
		Object obj = null;
		// Entries are appended in the array's order without checking their type.
		for(Iterator iter = arrayOfDialogueDict.iterator();iter.hasNext();){
			obj = iter.next();
			dialogueArray.addObject(obj);
		}
		if (oldSize == 0) {
			showNextDialogue();
		}
	}
	
	protected void cleanDialogue() {
	    // Empties the queue without changing any visible sprite.
	    dialogueArray.removeAllObjects();
	}

	public void skipDialogue() {
		// Drops every entry but the head; e.g. four entries leave one. hideLastDialogue then takes
		// its final-entry path and ends the dialogue after the head's end animation.
		while(dialogueArray.count()>1)
			dialogueArray.removeLastObject();
		hideLastDialogue();
	}

	protected void dialogueNextOnClick() {
	    hideLastDialogue();
	}
	
}
