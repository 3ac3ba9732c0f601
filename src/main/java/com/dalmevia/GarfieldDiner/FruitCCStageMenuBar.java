/*
 * Builds and runs the in-game menu bar: the background, the back, ready, quest and report buttons,
 * the level, score, money, day and time labels, three consumable-item slots with their buy badges,
 * five category buttons, a game-speed panel and a set of debug buttons. Image paths and fonts are
 * set in onConfigureImagePaths, and the setup methods read them. setupElements builds the base
 * elements and scales them. setStageViewController then adds the parts that need the stage.
 * Touches pass through ccTouchesBegan, which hands each one to the first element that claims it,
 * in a fixed priority order. setPauseEnable switches the groups of controls between the two bar
 * states.
 */
package com.dalmevia.GarfieldDiner;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.CHANGE_STYLE;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.dailyRewards.DailyRewardsViewController;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyCCStageMenuBar;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import java.util.HashMap;

import muneris.android.core.Muneris;

import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseOut;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.opengl.CCBitmapFontAtlas;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class FruitCCStageMenuBar extends PrettyCCStageMenuBar {

	/**
	 * Image shared by all three buy badges; when null, setupBuyConsumItemsButtons creates none of
	 * them.
	 */
	protected String mBuyConsumItemsBtnPath;
	/**
	 * The category buttons start with the normal image and switch to the selected image through
	 * the change-sprite effect set in addCatagoryButtons.
	 */
	protected String mCatagorySelectedIconPath;
	protected String mCatagoryNormalIconPath;
	/**
	 * Click handlers for the three consumable items, rebuilt on each addConsumableItemButtons
	 * call. ccTouchesBegan checks getBtnEnable on them before calling buttonOnClick.
	 */
	public FruitSpawnBoostBtn mSpawnBoostBtn;
	public FruitWildCardFacilityBtn mWildCardBtn;
	public FruitStaffBoostBtn mStaffBoostBtn;
	protected String mCatagoryIconCardPath;
	protected String mCatagoryIconCoinsPath;
	protected String mCatagoryIconDailyBonusPath;
	protected String mCatagoryIconFacilityUpgradePath;
	protected String mCatagoryIconStaffUpgradePath;
	
	/**
	 * Nodes of the game-speed panel; all are children of mGameSpeedBg and are positioned relative
	 * to it.
	 */
	protected DCSprite mGameSpeedDownImg;
	protected DCSprite mGameSpeedUpImg;
	/**
	 * Stretched transparent hit areas laid over the speed and profit rows; gameSpeedControl
	 * toggles their enabled state.
	 */
	protected CCButton mGameDecelerateBtn;
	protected CCButton mGameAccelerateBtn;
	protected DCSprite mGameSpeedDownBtn;
	protected DCSprite mGameSpeedUpBtn;
	protected DCSprite mGameSpeedBg;
	protected CCLabel_iPhone mGameSpeedLabel;
	protected CCLabel_iPhone mGameProfitLabel;
	/**
	 * Each category button carries its icon sprite as a child; setCatagoryButtonsEnable shows and
	 * hides buttons and icons together.
	 */
	protected CCButton mCatagoryButtonCard;
	protected DCSprite mCatagoryIconCard;
	protected CCButton mCatagoryButtonCoins;
	protected DCSprite mCatagoryIconCoins;
	protected CCButton mCatagoryButtonDailyBonus;
	protected DCSprite mCatagoryIconDailyBonus;
	protected CCButton mCatagoryButtonFacilityUpgrade;
	protected DCSprite mCatagoryIconFacilityUpgrade;
	protected CCButton mCatagoryButtonStaffUpgrade;
	protected DCSprite mCatagoryIconStaffUpgrade;

	protected DCSprite mCatagoryNormalIcon;
	protected DCSprite mCatagorySelectedIcon;
	/**
	 * For each item, the base and count sprites are the touch targets, the effect image and mini
	 * icon are decoration, and the bitmap-font label shows the count.
	 */
	protected DCSprite mSpawnBoostImageBtn;
	protected DCSprite mSpawnBoostCountBtn;
	protected DCSprite mSpawnBoostMiniIcon;
	protected DCSprite mSpawnBoostEffectImage;
	protected CCBitmapFontAtlas mSpawnBoostCount;
	protected DCSprite mWildCardImageBtn;
	protected DCSprite mWildCardCountBtn;
	protected DCSprite mWildCardMiniIcon;
	protected DCSprite mWildCardEffectImage;
	protected CCBitmapFontAtlas mWildCardCount;
	protected DCSprite mStaffBoostImageBtn;
	protected DCSprite mStaffBoostCountBtn;
	protected DCSprite mStaffBoostMiniIcon;
	protected DCSprite mStaffBoostEffectImage;
	protected CCBitmapFontAtlas mStaffBoostCount;

	/**
	 * Buy badges above the three item slots. setBuyConsumItemsButtonsEnable shows them and makes
	 * them wobble; ccTouchesBegan routes them to the matching item's buttonOnClick.
	 */
	protected DCSprite mBuyStaffBoostBtn;
	protected DCSprite mBuyWildCardBtn;
	protected DCSprite mBuySpawnBoostBtn;
	/**
	 * Looked up by name in onConfigureImagePaths. Any of them may be null, and the label-building
	 * code skips a label whose font is missing.
	 */
	protected TextFormat GD_menuBarLvLabelFont;
	protected TextFormat GD_menuBarScoreLabelFont;
	protected TextFormat GD_menuBarMoneyLabelFont;
	protected TextFormat GD_menuBarTimeLabelFont;
	protected TextFormat GD_menuBarDebugLabelsFont;
	protected TextFormat GD_menuBarNextDayBtnlFont;
	protected TextFormat GD_menuBarDayLabelFont;
	protected TextFormat GD_menuBarChangeLabelsFont;

	/**
	 * Computed once when the class is first loaded, so later changes to GameUnit's scale or screen
	 * size do not reach these fields.
	 */
	protected static float PIXELSCALE = GameUnit.getImageScale().width;
	protected static CGSize STAGESIZE = GameUnit.getDeviceScreenSize();
	
	/**
	 * Holds the daily-rewards view most recently opened by showDailyBonusOnClick, so the next open
	 * can remove it first.
	 */
	protected DailyRewardsViewController DailyRewardsView;

	@Override
	protected void onConfigureImagePaths() {
		// The setup methods check these paths against null and skip the matching element, so
		// setting a path to null here removes that element. The report button uses an image that
		// setupPositions later stretches into a wide touch area.
		mBGImagePath = "UI_GameMenu_Bar.png";
		mReportButtonPath = "empty.png";
		mBackButtonPath = "UI_GameMenu_back.png";
		mReadyButtonPath = "UI_GameMenu_next_day.png";
		mCatagorySelectedIconPath ="UI_btn1.png";
		mCatagoryNormalIconPath ="UI_btn2.png";
		mCatagoryIconCardPath ="UI_btn_card.png";
		mCatagoryIconCoinsPath ="UI_btn_coin.png";
		mCatagoryIconDailyBonusPath ="UI_btn_bonus.png";
		mCatagoryIconFacilityUpgradePath ="UI_btn_device.png";
		mCatagoryIconStaffUpgradePath ="UI_btn_staff.png";	
		mQuestButtonPath="UI_GameMenu_task.png";
		mBuyConsumItemsBtnPath ="bub_special.png";
		mDebugBtnPath="UI_btn1.png";
		mDebugBtnCharPath ="arial12.fnt";

		// Fetching the fonts here makes them available to setupButtons, setupInfoLabels,
		// setupDebugButtons and the change-label methods, which all read these fields.
		GD_menuBarLvLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_menuBarLvLabelFont");
		GD_menuBarScoreLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_menuBarScoreLabelFont");
		GD_menuBarMoneyLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_menuBarMoneyLabelFont");
		GD_menuBarDayLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_menuBarDayLabelFont");
		GD_menuBarTimeLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_menuBarTimeLabelFont");
		GD_menuBarNextDayBtnlFont = TextFormatManager.sharedManager().getTextFormat("GD_menuBarNextDayBtnlFont");
		GD_menuBarDebugLabelsFont = TextFormatManager.sharedManager().getTextFormat("GD_menuBarDebugLabelsFont");
		GD_menuBarChangeLabelsFont = TextFormatManager.sharedManager().getTextFormat("GD_menuBarChangeLabelsFont");
	}


	@Override
	protected void setupElements() {
		// The menubar sprite-frame sheet is registered before any element is built.
		CCSpriteFrameCache.sharedSpriteFrameCache().addSpriteFrames(GameSetting.getAssetPath("image", "menubar.plist"));
		// Building comes first and positioning last, because setupPositions moves the buttons and
		// labels built by these calls and then scales every child present at that point.
		this.setupBackgroundSprite();
		this.setupButtons();
		this.setupInfoLabels();

		this.setupPositions();

		// Touch is switched on for both this bar and the engine's shared layer; ccTouchesBegan
		// relies on it.
		this.setIsTouchEnabled(true);

		DCGraphicEngine.sharedManager().layer().setIsTouchEnabled(true);

	}


	@Override
	public void setStageViewController(StageViewController svc) {
		// super runs first so that stageViewController is set before the additions below, which
		// need the stage.
		super.setStageViewController(svc);

		// These parts are added after setupElements, so the setViewScale call in setupPositions
		// has not scaled them; they use their own scale settings. Each call builds and adds a
		// fresh set of nodes and points the fields at the newest ones.
		this.addConsumableItemButtons(svc.mStage);
		
		this.addCatagoryButtons();
		this.addGameSpeedView();
	}


	@Override
	protected void setupBackgroundSprite() {
		// Drawn at z 1, under every button and label. It is centered using the 480x320 layout
		// coordinate (240, 18).
		mBGImage = new DCSprite(mBGImagePath,true);
		this.addChild(mBGImage,1);
		mBGImage.setPosition(posFromXIB(240f,18f));

	}

	@Override
	protected void setupButtons() {
		//report button
		if (mReportButtonPath !=null){
			// The z orders 3 to 6 stack the report, back, ready and quest buttons in that order.
			// setupPositions places them all later.
			mReportButton = new CCButton(mReportButtonPath,true);
			mReportButton.setAnchorPoint(0.5f,0.5f);
			mReportButton.setClickSoundEffect("");
			this.addChild(mReportButton,3);
		}
		//back button
		if (mBackButtonPath !=null){
			mBackButton = new CCButton(mBackButtonPath,true);
			mBackButton.setAnchorPoint(0.5f,0.5f);
			this.addChild(mBackButton,4);
		}
		//ready button
		if(mReadyButtonPath !=null ){
			mReadyButton = new CCButton(mReadyButtonPath,true);
			mReadyButton.setAnchorPoint(0.5f,0.5f);
			this.addChild(mReadyButton,5);
		}
		// Attaches the "Next Day" caption centered on the ready button. This relies on
		// mReadyButton having been built just above.
		if(GD_menuBarNextDayBtnlFont != null){
			mReadyButtonLabel2 = CCLabel_iPhone.makeLabel("Next Day",GD_menuBarNextDayBtnlFont);
			mReadyButtonLabel2.setAnchorPoint(0.5f,0.5f);
			mReadyButtonLabel2.setPosition(mReadyButton.getContentSize().width/2,mReadyButton.getContentSize().height/2);
			mReadyButton.addChild(mReadyButtonLabel2,1);
		}	
		//quest button
		if(mQuestButtonPath != null){
			mQuestButton = new CCButton(mQuestButtonPath,true);
			mQuestButton.setAnchorPoint(0.5f,0.5f);
			this.addChild(mQuestButton,6);
		}
		// The buy badges are built here with the other buttons, so setupPositions scales them as
		// well.
		this.setupBuyConsumItemsButtons() ;

	}

	@Override
	protected void setupInfoLabels() {
		if (GD_menuBarTimeLabelFont != null){
			// The placeholder text sets each label's initial width, for example nine digits for
			// score and money, until the real values replace it. Every label is scaled by the
			// image-scale width.
			mTimeLabel = CCLabel_iPhone.makeLabel("-- : --",GD_menuBarTimeLabelFont, false);
			mTimeLabel.setScale(GameUnit.getImageScale().width);
			mTimeLabel.setAnchorPoint(0.5f,0.5f);
			this.addChild(mTimeLabel,5);

		}
		if (GD_menuBarDayLabelFont != null){
			mDayLabel = CCLabel_iPhone.makeLabel("0000",GD_menuBarDayLabelFont, false);
			mDayLabel.setScale(GameUnit.getImageScale().width);
			mDayLabel.setAnchorPoint(0.5f,0.5f);
			this.addChild(mDayLabel,7);
		}
		if (GD_menuBarScoreLabelFont != null){
			mScoreLabel = CCLabel_iPhone.makeLabel("000000000",GD_menuBarScoreLabelFont, false);
			mScoreLabel.setScale(GameUnit.getImageScale().width);
			mScoreLabel.setAnchorPoint(0.5f,0.5f);
			this.addChild(mScoreLabel,8);
		}
		if (GD_menuBarMoneyLabelFont != null){
			mMoneyLabel = CCLabel_iPhone.makeLabel("000000000",GD_menuBarMoneyLabelFont, false);
			mMoneyLabel.setScale(GameUnit.getImageScale().width);
			mMoneyLabel.setAnchorPoint(0.5f,0.5f);
			this.addChild(mMoneyLabel,10);
		}
		if (GD_menuBarLvLabelFont != null){
			mLevelLabel = CCLabel_iPhone.makeLabel("00",GD_menuBarLvLabelFont, false);
			mLevelLabel.setScale(GameUnit.getImageScale().width);
			mLevelLabel.setAnchorPoint(0.5f,0.5f);
			this.addChild(mLevelLabel,11);
		}

	}


	/**
	 * Builds the three consumable-item slots: staff boost, then wild card, then spawn boost. They
	 * sit at the same y and at x 345, 400 and 453. Each one hands its count sprite, count label
	 * and the stage to a new handler object.
	 */
	protected void addConsumableItemButtons(PrettyStage pStage){		
		// Picks the count-label font for the display mode. The default is 12, HD gives 18 and LD
		// gives 9. The LD check runs second, so it wins if both checks are true.
		String btnCountFont = "arial12.fnt";

		if (GameSetting.getSDHDInOneAndIsHD()){
			btnCountFont = "arial18.fnt";
		}
		if (GameSetting.getSDLDInOneAndIsLD()){
			btnCountFont = "arial9.fnt";
		}

		// Base image at z 9, count sprite at z 10, effect image at z 11, mini icon and count label
		// at z 12. Later layers draw over earlier ones.
		mStaffBoostImageBtn = new DCSprite("UI_special_base.png",true);
		mStaffBoostImageBtn.setScale(GameUnit.getImageScale().width);
		mStaffBoostImageBtn.setPosition(posFromXIB(345f, 20f));
		this.addChild(mStaffBoostImageBtn,9);
		// Positioned using half of the base sprite's content size but added to the bar itself, so
		// the point is read in the bar's coordinates.
		mStaffBoostCountBtn = new DCSprite("empty.png",true);
		mStaffBoostCountBtn.setScale(GameUnit.getImageScale().width);
		mStaffBoostCountBtn.setPosition(mStaffBoostImageBtn.getContentSize().width/2, mStaffBoostImageBtn.getContentSize().height/2);
		this.addChild(mStaffBoostCountBtn,10);
		mStaffBoostEffectImage = new DCSprite("UI_special3b.png");	
		mStaffBoostEffectImage.setScale(GameUnit.getImageScale().width);
		mStaffBoostEffectImage.setPosition(posFromXIB(334f, 31f));		
		this.addChild(mStaffBoostEffectImage,11);
		mStaffBoostMiniIcon = new DCSprite("UI_special3a.png",true);
		mStaffBoostMiniIcon.setScale(GameUnit.getImageScale().width);
		mStaffBoostMiniIcon.setPosition(posFromXIB(333f, 20f));
		this.addChild(mStaffBoostMiniIcon,12);
		// Starts as "00" with a fixed 20x20 content size. The handler built below receives this
		// label, which lets it update the count.
		mStaffBoostCount = CCBitmapFontAtlas.bitmapFontAtlas("00",btnCountFont);
		mStaffBoostCount.setPosition(posFromXIB(361f, 26f));
		mStaffBoostCount.setContentSize(CGSize.make(20, 20) );
		mStaffBoostCount.setScale(GameUnit.getImageScale().width);
		this.addChild(mStaffBoostCount,12);
		// The handler is built from the nodes above, so the count sprite and label must already
		// exist.
		mStaffBoostBtn = new FruitStaffBoostBtn(mStaffBoostCountBtn,mStaffBoostCount,pStage);


		// Wild-card slot, built the same way as the staff-boost slot but 55 layout units to the
		// right.
		mWildCardImageBtn= new DCSprite("UI_special_base.png",true);
		mWildCardImageBtn.setScale(GameUnit.getImageScale().width);
		mWildCardImageBtn.setPosition(posFromXIB(400f, 20f));
		this.addChild(mWildCardImageBtn,9);
		mWildCardCountBtn = new DCSprite("empty.png",true);
		mWildCardCountBtn.setScale(GameUnit.getImageScale().width);
		mWildCardCountBtn.setPosition(mWildCardImageBtn.getContentSize().width/2, mWildCardImageBtn.getContentSize().height/2);
		this.addChild(mWildCardCountBtn,10);
		mWildCardEffectImage= new DCSprite("UI_special2b.png");
		mWildCardEffectImage.setScale(GameUnit.getImageScale().width);	
		mWildCardEffectImage.setPosition(posFromXIB(388f, 31f));		
		this.addChild(mWildCardEffectImage,11);
		mWildCardMiniIcon = new DCSprite("UI_special2a.png",true);
		mWildCardMiniIcon.setScale(GameUnit.getImageScale().width);
		mWildCardMiniIcon.setPosition(posFromXIB(388f, 20f));
		this.addChild(mWildCardMiniIcon,12);
		mWildCardCount = CCBitmapFontAtlas.bitmapFontAtlas("00",btnCountFont);
		mWildCardCount.setPosition(posFromXIB(415f, 26f));
		mWildCardCount.setContentSize(CGSize.make(20, 20) );
		mWildCardCount.setScale(GameUnit.getImageScale().width);
		this.addChild(mWildCardCount,12);
		mWildCardBtn =new FruitWildCardFacilityBtn(mWildCardCountBtn,mWildCardCount,pStage);

		// Spawn-boost slot, the rightmost of the three.
		mSpawnBoostImageBtn = new DCSprite("UI_special_base.png",true);
		mSpawnBoostImageBtn.setScale(GameUnit.getImageScale().width);
		mSpawnBoostImageBtn.setPosition(posFromXIB(453f, 20f));
		this.addChild(mSpawnBoostImageBtn,9);
		mSpawnBoostCountBtn = new DCSprite("empty.png",true);
		mSpawnBoostCountBtn.setScale(GameUnit.getImageScale().width);
		mSpawnBoostCountBtn.setPosition(mSpawnBoostImageBtn.getContentSize().width/2f, mSpawnBoostImageBtn.getContentSize().height/2f);
		this.addChild(mSpawnBoostCountBtn,10);
		mSpawnBoostEffectImage= new DCSprite("UI_special1b.png");
		mSpawnBoostEffectImage.setScale(GameUnit.getImageScale().width);		
		mSpawnBoostEffectImage.setPosition(posFromXIB(442f, 31f));		
		this.addChild(mSpawnBoostEffectImage,11);
		mSpawnBoostMiniIcon = new DCSprite("UI_special1a.png",true);
		mSpawnBoostMiniIcon.setScale(GameUnit.getImageScale().width);
		mSpawnBoostMiniIcon.setPosition(posFromXIB(443f, 20f));
		this.addChild(mSpawnBoostMiniIcon,12);
		mSpawnBoostCount= CCBitmapFontAtlas.bitmapFontAtlas("00",btnCountFont);
		mSpawnBoostCount.setPosition(posFromXIB(470f, 26f));
		mSpawnBoostCount.setContentSize(CGSize.make(20, 20) );
		mSpawnBoostCount.setScale(GameUnit.getImageScale().width);
		this.addChild(mSpawnBoostCount,12);
		mSpawnBoostBtn = new FruitSpawnBoostBtn(mSpawnBoostCountBtn,mSpawnBoostCount,pStage);
	}


	/**
	 * Builds the three wobbling buy badges with one shared image, at x 332, 386 and 442, y 47,
	 * just above the item slots. The whole group is skipped when the path is null.
	 */
	protected void setupBuyConsumItemsButtons(){
		if(mBuyConsumItemsBtnPath != null){
			mBuyStaffBoostBtn = new DCSprite(mBuyConsumItemsBtnPath,true);
			mBuyStaffBoostBtn.setAnchorPoint(0.5f, 0.5f);
			mBuyStaffBoostBtn.setPosition(posFromXIB(332f, 47f));	
			this.addChild(mBuyStaffBoostBtn,12);
			mBuyWildCardBtn = new DCSprite(mBuyConsumItemsBtnPath,true);
			mBuyWildCardBtn.setAnchorPoint(0.5f, 0.5f);
			mBuyWildCardBtn.setPosition(posFromXIB(386f, 47f));
			this.addChild(mBuyWildCardBtn,12);
			mBuySpawnBoostBtn = new DCSprite(mBuyConsumItemsBtnPath,true);
			mBuySpawnBoostBtn.setAnchorPoint(0.5f, 0.5f);
			mBuySpawnBoostBtn.setPosition(posFromXIB(442f, 47f));
			this.addChild(mBuySpawnBoostBtn,12);
		}
	}


	/**
	 * The flag works inversely on the badges. true hides each badge, turns off its interaction and
	 * stops its animation. false shows it, enables it and starts an endless wobble. Badges that
	 * were never built are skipped.
	 */
	public void setBuyConsumItemsButtonsEnable(boolean enable){
		if (mBuyStaffBoostBtn != null){
			// Rotation is reset to 0 before each new wobble. Without that, a badge stopped partway
			// through a swing would swing around a tilted angle. The wobble is a 0.4 s turn of -20
			// degrees and then +20 degrees, so each 0.8 s cycle ends where it began.
			mBuyStaffBoostBtn.setUserInteractionEnabled(!enable);
			if (enable == true){
				mBuyStaffBoostBtn.stopAllActions();
			}
			else{
				mBuyStaffBoostBtn.setRotation(0f);
				mBuyStaffBoostBtn.runAction(CCRepeatForever.action(CCSequence.actions(CCRotateBy.action(0.4f,-20f),CCRotateBy.action(0.4f,20f))));
			}
			mBuyStaffBoostBtn.setVisible(!enable);
		}
		if (mBuyWildCardBtn != null){
			mBuyWildCardBtn.setUserInteractionEnabled(!enable);
			if (enable == true){
				mBuyWildCardBtn.stopAllActions();
			}
			else{
				mBuyWildCardBtn.setRotation(0f);
				mBuyWildCardBtn.runAction(CCRepeatForever.action(CCSequence.actions(CCRotateBy.action(0.4f,-20f),CCRotateBy.action(0.4f,20f))));
			}
			mBuyWildCardBtn.setVisible(!enable);
		}
		if (mBuySpawnBoostBtn != null){
			mBuySpawnBoostBtn.setUserInteractionEnabled(!enable);
			if (enable == true){
				mBuySpawnBoostBtn.stopAllActions();
			}
			else{
				mBuySpawnBoostBtn.setRotation(0f);
				mBuySpawnBoostBtn.runAction(CCRepeatForever.action(CCSequence.actions(CCRotateBy.action(0.4f,-20f),CCRotateBy.action(0.4f,20f))));
			}
			mBuySpawnBoostBtn.setVisible(!enable);
		}
	}


	@Override
	protected void setupDebugButtons() {

		// Nothing is built when no debug image path is set. setDebugButtonsEnable and
		// moveDebugKeyWhenStageStart then find the buttons unset.
		if (mDebugBtnPath == null || mDebugBtnPath == ""){
			return;
		}

		//level up button
		iDebugLvUpBtn = new CCButton(mDebugBtnPath, true);
		// The five action buttons form a row at y 55, 40 layout units apart from x 296 to 456,
		// with z 13 above the item slots. moveDebugKeyWhenStageStart later moves this row.
		iDebugLvUpBtn.setAnchorPoint(.5f,.5f);
		iDebugLvUpBtn.setPosition(posFromXIB(296f, 55f));
		this.addChild(iDebugLvUpBtn,13);
		
		CCLabel_iPhone iDebugLvUpBtnLb = CCLabel_iPhone.makeLabel("+Lv", GD_menuBarDebugLabelsFont,false);
		iDebugLvUpBtnLb.setAnchorPoint(0.5f,0.5f);
		iDebugLvUpBtnLb.setPosition(iDebugLvUpBtn.getContentSize().width/2,iDebugLvUpBtn.getContentSize().height/2);
		iDebugLvUpBtn.addChild(iDebugLvUpBtnLb,1);




		//game point button
		iDebugAddGamePtBtn = new CCButton(mDebugBtnPath, true);
		iDebugAddGamePtBtn.setAnchorPoint(.5f,.5f);
		iDebugAddGamePtBtn.setPosition(posFromXIB(336f, 55f));
		this.addChild(iDebugAddGamePtBtn,13);
		
		CCLabel_iPhone iDebugAddGamePtBtnLb = CCLabel_iPhone.makeLabel("+Pt", GD_menuBarDebugLabelsFont,false);
		iDebugAddGamePtBtnLb.setAnchorPoint(0.5f,0.5f);
		iDebugAddGamePtBtnLb.setPosition(iDebugAddGamePtBtn.getContentSize().width/2,iDebugAddGamePtBtn.getContentSize().height/2);
		iDebugAddGamePtBtn.addChild(iDebugAddGamePtBtnLb,1);




		//money button
		iDebugAddMoneyBtn = new CCButton(mDebugBtnPath, true);
		iDebugAddMoneyBtn.setAnchorPoint(.5f,.5f);
		iDebugAddMoneyBtn.setPosition(posFromXIB(376f, 55f));
		this.addChild(iDebugAddMoneyBtn,13);

		
		CCLabel_iPhone iDebugAddMoneyBtnLb = CCLabel_iPhone.makeLabel("+$", GD_menuBarDebugLabelsFont,false);
		iDebugAddMoneyBtnLb.setAnchorPoint(0.5f,0.5f);
		iDebugAddMoneyBtnLb.setPosition(iDebugAddMoneyBtn.getContentSize().width/2,iDebugAddMoneyBtn.getContentSize().height/2);
		iDebugAddMoneyBtn.addChild(iDebugAddMoneyBtnLb,1);


		
		//score button
		iDebugAddScoreExpBtn = new CCButton(mDebugBtnPath, true);
		iDebugAddScoreExpBtn.setAnchorPoint(.5f,.5f);
		iDebugAddScoreExpBtn.setPosition(posFromXIB(416f, 55f));
		this.addChild(iDebugAddScoreExpBtn,13);

		
		CCLabel_iPhone iDebugAddScoreExpBtnLb = CCLabel_iPhone.makeLabel("+:)", GD_menuBarDebugLabelsFont,false);
		iDebugAddScoreExpBtnLb.setAnchorPoint(0.5f,0.5f);
		iDebugAddScoreExpBtnLb.setPosition(iDebugAddScoreExpBtn.getContentSize().width/2,iDebugAddScoreExpBtn.getContentSize().height/2);
		iDebugAddScoreExpBtn.addChild(iDebugAddScoreExpBtnLb,1);



		//auto play button
		iDebugAutoPlayBtn = new CCButton(mDebugBtnPath, true);
		iDebugAutoPlayBtn.setAnchorPoint(.5f,.5f);
		iDebugAutoPlayBtn.setPosition(posFromXIB(456f, 55f));
		this.addChild(iDebugAutoPlayBtn,13);

		
		// The caption shows the auto-play state at the moment the buttons are built. It reads
		// "off" when there is no controller or stage yet, and nothing here updates it afterwards.
		CCLabel_iPhone iDebugAutoPlayBtnLb = CCLabel_iPhone.makeLabel((stageViewController != null && stageViewController.mStage != null && stageViewController.mStage.isAutoPlay ) ? "on" : "off" , GD_menuBarDebugLabelsFont,false);
		iDebugAutoPlayBtnLb.setAnchorPoint(0.5f,0.5f);
		iDebugAutoPlayBtnLb.setPosition(iDebugAutoPlayBtn.getContentSize().width/2,iDebugAutoPlayBtn.getContentSize().height/2);
		iDebugAutoPlayBtn.addChild(iDebugAutoPlayBtnLb,1);



		// The four rank buttons get no position here; moveDebugKeyWhenStageStart(false) places
		// them in a second row at y 95.
		iDebugAddRankSCompleteBtn = new CCButton(mDebugBtnPath, true);
		CCBitmapFontAtlas btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("0",mDebugBtnCharPath);
		btnLabel.setPosition(iDebugAddRankSCompleteBtn.getContentSize().width/2,iDebugAddRankSCompleteBtn.getContentSize().height/2);
		btnLabel.setAnchorPoint(0.5f,0.5f);
		// Tag 101 marks the bitmap-font caption child of each rank button, so other code can fetch
		// it by tag.
		iDebugAddRankSCompleteBtn.addChild(btnLabel,1,101);
		this.addChild(iDebugAddRankSCompleteBtn);

		iDebugAddRankACompleteBtn = new CCButton(mDebugBtnPath, true);
		btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("0",mDebugBtnCharPath);
		btnLabel.setPosition(iDebugAddRankACompleteBtn.getContentSize().width/2,iDebugAddRankACompleteBtn.getContentSize().height/2);
		btnLabel.setAnchorPoint(0.5f,0.5f);
		iDebugAddRankACompleteBtn.addChild(btnLabel,1,101);
		this.addChild(iDebugAddRankACompleteBtn);

		iDebugAddRankBCompleteBtn = new CCButton(mDebugBtnPath, true);
		btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("0",mDebugBtnCharPath);
		btnLabel.setPosition(iDebugAddRankBCompleteBtn.getContentSize().width/2,iDebugAddRankBCompleteBtn.getContentSize().height/2);
		btnLabel.setAnchorPoint(0.5f,0.5f);
		iDebugAddRankBCompleteBtn.addChild(btnLabel,1,101);
		this.addChild(iDebugAddRankBCompleteBtn);

		iDebugAddRankCCompleteBtn = new CCButton(mDebugBtnPath, true);
		btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("0",mDebugBtnCharPath);
		btnLabel.setPosition(iDebugAddRankCCompleteBtn.getContentSize().width/2,iDebugAddRankCCompleteBtn.getContentSize().height/2);
		btnLabel.setAnchorPoint(0.5f,0.5f);
		iDebugAddRankCCompleteBtn.addChild(btnLabel,1,101);
		this.addChild(iDebugAddRankCCompleteBtn);
	}

	/**
	 * The two buttons react to the flag in opposite ways. With true, the level-up button is
	 * disabled and at half opacity (127) while the auto-play button is enabled and fully opaque;
	 * false reverses both.
	 */
	public void setDebugButtonsEnable(boolean enable){
		if (iDebugLvUpBtn != null ){
			iDebugLvUpBtn.setButtonEnable(!enable);
			iDebugLvUpBtn.setOpacity(enable? 127 : 255);
		}
		if (iDebugAutoPlayBtn != null ){
			iDebugAutoPlayBtn.setButtonEnable(enable);
			iDebugAutoPlayBtn.setOpacity(!enable? 127 : 255);
		}

	}


	@Override
	public void debugAutoPlay() {
	}

	/**
	 * Shows and enables the five category buttons and their icons together when true, and hides
	 * and disables them when false. ccTouchesBegan also checks visibility, so hidden buttons stop
	 * taking touches. Null fields are skipped.
	 */
	public void setCatagoryButtonsEnable(boolean enable){
		
		if (mCatagoryButtonCard!= null ){
			mCatagoryButtonCard.setVisible(enable);
			mCatagoryButtonCard.setUserInteractionEnabled(enable);
		}
		if (mCatagoryButtonCoins!= null ){
			mCatagoryButtonCoins.setVisible(enable);
			mCatagoryButtonCoins.setUserInteractionEnabled(enable);
		}
		if (mCatagoryButtonDailyBonus!= null ){
			mCatagoryButtonDailyBonus.setVisible(enable);
			mCatagoryButtonDailyBonus.setUserInteractionEnabled(enable);
		}
		if (mCatagoryButtonFacilityUpgrade!= null ){
			mCatagoryButtonFacilityUpgrade.setVisible(enable);
			mCatagoryButtonFacilityUpgrade.setUserInteractionEnabled(enable);
		}
		if (mCatagoryButtonStaffUpgrade!= null ){
			mCatagoryButtonStaffUpgrade.setVisible(enable);
			mCatagoryButtonStaffUpgrade.setUserInteractionEnabled(enable);
		}
		if (mCatagoryIconCard!= null ){
			mCatagoryIconCard.setVisible(enable);
			mCatagoryIconCard.setUserInteractionEnabled(enable);
		}
		if (mCatagoryIconCoins!= null ){
			mCatagoryIconCoins.setVisible(enable);
			mCatagoryIconCoins.setUserInteractionEnabled(enable);
		}
		if (mCatagoryIconDailyBonus!= null ){
			mCatagoryIconDailyBonus.setVisible(enable);
			mCatagoryIconDailyBonus.setUserInteractionEnabled(enable);
		}
		if (mCatagoryIconFacilityUpgrade!= null ){
			mCatagoryIconFacilityUpgrade.setVisible(enable);
			mCatagoryIconFacilityUpgrade.setUserInteractionEnabled(enable);
		}
		if (mCatagoryIconStaffUpgrade!= null ){
			mCatagoryIconStaffUpgrade.setVisible(enable);
			mCatagoryIconStaffUpgrade.setUserInteractionEnabled(enable);
		}
	}


	/**
	 * Builds the five category buttons in a row at y 42. From left to right, at x 28 to 188 in
	 * steps of 40, they are facility upgrade, staff upgrade, coins, card and daily bonus.
	 */
	public void addCatagoryButtons(){
		mCatagoryNormalIcon =  new DCSprite (mCatagoryNormalIconPath,true);
		mCatagorySelectedIcon =  new DCSprite (mCatagorySelectedIconPath,true);

		// The change-sprite effect swaps in the selected image while the button reacts, and the
		// normal image shows otherwise.
		mCatagoryButtonCard = new CCButton(mCatagoryNormalIconPath,true);
		mCatagoryButtonCard.setAnchorPoint(.5f,.5f);
		mCatagoryButtonCard.setPosition(posFromXIB(148f,42f));
		mCatagoryButtonCard.setBtnEffectType(CCButton.btnEffectType.BTN_EFFECT_CHANGESPRITE);
		mCatagoryButtonCard.setChangeSpriteFileName(mCatagorySelectedIconPath);
		this.addChild(mCatagoryButtonCard,4);
		// The icon is a child of its button, centered in it at scale 1, so it moves, scales and
		// hides along with the button.
		mCatagoryIconCard = new DCSprite( mCatagoryIconCardPath,true);
		mCatagoryIconCard.setAnchorPoint(.5f,.5f);
		mCatagoryIconCard.setScale(1.0f);
		mCatagoryIconCard.setPosition(mCatagoryButtonCard.getContentSize().width/2,mCatagoryButtonCard.getContentSize().height/2);
		mCatagoryButtonCard.addChild(mCatagoryIconCard,1);

		mCatagoryButtonCoins= new CCButton(mCatagoryNormalIconPath,true);
		mCatagoryButtonCoins.setAnchorPoint(.5f,.5f);
		mCatagoryButtonCoins.setPosition(posFromXIB(108f,42f));
		mCatagoryButtonCoins.setBtnEffectType(CCButton.btnEffectType.BTN_EFFECT_CHANGESPRITE);
		mCatagoryButtonCoins.setChangeSpriteFileName(mCatagorySelectedIconPath);
		this.addChild(mCatagoryButtonCoins,4);
		mCatagoryIconCoins =  new DCSprite( mCatagoryIconCoinsPath,true);
		mCatagoryIconCoins.setAnchorPoint(.5f,.5f);
		mCatagoryIconCoins.setScale(1.0f);
		mCatagoryIconCoins.setPosition(mCatagoryButtonCoins.getContentSize().width/2,mCatagoryButtonCoins.getContentSize().height/2);
		mCatagoryButtonCoins.addChild(mCatagoryIconCoins,1);

		mCatagoryButtonDailyBonus= new CCButton(mCatagoryNormalIconPath,true);
		mCatagoryButtonDailyBonus.setAnchorPoint(.5f,.5f);
		mCatagoryButtonDailyBonus.setPosition(posFromXIB(188f,42f));
		mCatagoryButtonDailyBonus.setBtnEffectType(CCButton.btnEffectType.BTN_EFFECT_CHANGESPRITE);
		mCatagoryButtonDailyBonus.setChangeSpriteFileName(mCatagorySelectedIconPath);
		this.addChild(mCatagoryButtonDailyBonus,4);
		mCatagoryIconDailyBonus =  new DCSprite( mCatagoryIconDailyBonusPath,true);
		mCatagoryIconDailyBonus.setAnchorPoint(.5f,.5f);
		mCatagoryIconDailyBonus.setScale(1.0f);
		mCatagoryIconDailyBonus.setPosition(mCatagoryButtonDailyBonus.getContentSize().width/2,mCatagoryButtonDailyBonus.getContentSize().height/2);
		mCatagoryButtonDailyBonus.addChild(mCatagoryIconDailyBonus,1);

		mCatagoryButtonStaffUpgrade= new CCButton(mCatagoryNormalIconPath,true);
		mCatagoryButtonStaffUpgrade.setAnchorPoint(.5f,.5f);
		mCatagoryButtonStaffUpgrade.setPosition(posFromXIB(68f,42f));
		mCatagoryButtonStaffUpgrade.setBtnEffectType(CCButton.btnEffectType.BTN_EFFECT_CHANGESPRITE);
		mCatagoryButtonStaffUpgrade.setChangeSpriteFileName(mCatagorySelectedIconPath);
		this.addChild(mCatagoryButtonStaffUpgrade,4);
		mCatagoryIconStaffUpgrade =  new DCSprite( mCatagoryIconStaffUpgradePath,true);
		mCatagoryIconStaffUpgrade.setAnchorPoint(.5f,.5f);
		mCatagoryIconStaffUpgrade.setScale(1f);
		mCatagoryIconStaffUpgrade.setPosition(mCatagoryButtonStaffUpgrade.getContentSize().width/2,mCatagoryButtonStaffUpgrade.getContentSize().height/2);
		mCatagoryButtonStaffUpgrade.addChild(mCatagoryIconStaffUpgrade,1);

		mCatagoryButtonFacilityUpgrade= new CCButton(mCatagoryNormalIconPath,true);
		mCatagoryButtonFacilityUpgrade.setAnchorPoint(.5f,.5f);
		mCatagoryButtonFacilityUpgrade.setPosition(posFromXIB(28f,42f));
		mCatagoryButtonFacilityUpgrade.setBtnEffectType(CCButton.btnEffectType.BTN_EFFECT_CHANGESPRITE);
		mCatagoryButtonFacilityUpgrade.setChangeSpriteFileName(mCatagorySelectedIconPath);
		this.addChild(mCatagoryButtonFacilityUpgrade,4);
		mCatagoryIconFacilityUpgrade =  new DCSprite( mCatagoryIconFacilityUpgradePath,true);
		mCatagoryIconFacilityUpgrade.setAnchorPoint(.5f,.5f);
		mCatagoryIconFacilityUpgrade.setScale(1f);
		mCatagoryIconFacilityUpgrade.setPosition(mCatagoryButtonFacilityUpgrade.getContentSize().width/2,mCatagoryButtonFacilityUpgrade.getContentSize().height/2);
		mCatagoryButtonFacilityUpgrade.addChild(mCatagoryIconFacilityUpgrade,1);

	}

	/**
	 * Builds the speed panel: a background at (46, 56) holding two rows. The top row at y 24 holds
	 * the speed image, the speed button and the speed label "1x". The bottom row at y 48 holds the
	 * profit image, the profit button and the profit label "+0%". Two invisible hit areas lie over
	 * the rows.
	 */
	public void addGameSpeedView(){
		mGameSpeedBg = new DCSprite("UI_accelerate_base.png",true);
		mGameSpeedBg.setAnchorPoint(.5f,.5f);
		mGameSpeedBg.setPosition(posFromXIB(46,56f));
		this.addChild(mGameSpeedBg,6);

		mGameSpeedUpImg =new DCSprite("UI_accelerate_speed.png",true);
		mGameSpeedUpImg.setAnchorPoint(.5f,.5f);
		mGameSpeedUpImg.setScale(1.0f);
		// Child positions use posFromXIBInParent, so y is measured down from the top of the
		// background rather than the screen. For example, y 24 becomes the background height minus
		// 24.
		mGameSpeedUpImg.setPosition(posFromXIBInParent(58f,24f,mGameSpeedBg));
		mGameSpeedBg.addChild(mGameSpeedUpImg,1);
		mGameSpeedDownImg =new DCSprite("UI_accelerate_profit.png",true);
		mGameSpeedDownImg.setAnchorPoint(.5f,.5f);
		mGameSpeedDownImg.setScale(1.0f);
		mGameSpeedDownImg.setPosition(posFromXIBInParent(58f,48f,mGameSpeedBg));
		mGameSpeedBg.addChild(mGameSpeedDownImg,1);


		mGameSpeedUpBtn =new DCSprite("UI_accelerate_btn1.png",true);
		mGameSpeedUpBtn.setAnchorPoint(.5f,.5f);
		mGameSpeedUpBtn.setScale(1.0f);
		mGameSpeedUpBtn.setPosition(posFromXIBInParent(19f,24f,mGameSpeedBg));
		mGameSpeedBg.addChild(mGameSpeedUpBtn,1);
		mGameSpeedDownBtn =new DCSprite("UI_accelerate_btn3.png",true);
		mGameSpeedDownBtn.setAnchorPoint(.5f,.5f);
		mGameSpeedDownBtn.setScale(1.0f);
		mGameSpeedDownBtn.setPosition(posFromXIBInParent(19f,48f,mGameSpeedBg));
		mGameSpeedBg.addChild(mGameSpeedDownBtn,1);


		// The labels sit at z 2 above the images at z 1, and the hit areas at z 3 sit above
		// everything, so touches land on the hit areas.
		mGameSpeedLabel = CCLabel_iPhone.makeLabel("1x", TextFormatManager.sharedManager().getTextFormat("GD_menuBarGameSpeedFont"),false);
		mGameSpeedLabel.setAnchorPoint(.5f,.5f);
		mGameSpeedLabel.setScale(1.0f);
		mGameSpeedLabel.setPosition(posFromXIBInParent(49f,24f,mGameSpeedBg));
		mGameSpeedBg.addChild(mGameSpeedLabel,2);
		mGameProfitLabel = CCLabel_iPhone.makeLabel("+0%", TextFormatManager.sharedManager().getTextFormat("GD_menuBarGameProfitFont"),false);
		mGameProfitLabel.setAnchorPoint(.5f,.5f);
		mGameProfitLabel.setScale(1.0f);
		mGameProfitLabel.setPosition(posFromXIBInParent(49f,48f,mGameSpeedBg));
		mGameSpeedBg.addChild(mGameProfitLabel,2);


		// The current scale is multiplied by 76 in x and 24 in y, which stretches the button into
		// a strip 76 times its image width and 24 times its image height. It is centered at x 46
		// on the top row, the speed row.
		mGameAccelerateBtn = new CCButton("empty.png",true);
		mGameAccelerateBtn.setAnchorPoint(.5f,.5f);
		mGameAccelerateBtn.setScale(1.0f);
		mGameAccelerateBtn.setScaleX(mGameAccelerateBtn.getScaleX()*76f);
		mGameAccelerateBtn.setScaleY(mGameAccelerateBtn.getScaleY()*24f);
		mGameAccelerateBtn.setPosition(posFromXIBInParent(46f,24f,mGameSpeedBg));
		mGameSpeedBg.addChild(mGameAccelerateBtn,3);
		mGameDecelerateBtn = new CCButton("empty.png",true);
		mGameDecelerateBtn.setAnchorPoint(.5f,.5f);
		mGameDecelerateBtn.setScale(1.0f);
		mGameDecelerateBtn.setScaleX(mGameDecelerateBtn.getScaleX()*76f);
		mGameDecelerateBtn.setScaleY(mGameDecelerateBtn.getScaleY()*24f);
		mGameDecelerateBtn.setPosition(posFromXIBInParent(46f,48f,mGameSpeedBg));
		mGameSpeedBg.addChild(mGameDecelerateBtn,3);

	}
	/**
	 * Steps the stage speed by 1 and clamps it to the range 1 to 4. For example, at 3,
	 * accelerating gives min(4, 4) = 4, which disables the accelerate hit area and dims the up
	 * button to 127. At a bound the clamp keeps the value, but the labels are still refreshed and
	 * the event is still logged.
	 */
	public void gameSpeedControl(boolean accelerate){

		if (stageViewController.mStage != null){
			if (accelerate == true){
				stageViewController.mStage.setGameSpeed(Math.min(stageViewController.mStage.mGameSpeed + 1.0f, 4.0f));
			}
			else{
				stageViewController.mStage.setGameSpeed(Math.max(stageViewController.mStage.mGameSpeed - 1.0f, 1.0f));			
			}
			// Each button is enabled only while a step in its direction is still possible:
			// accelerate below 4 and decelerate above 1. The matching image is dimmed to 127
			// otherwise.
			mGameAccelerateBtn.setButtonEnable(stageViewController.mStage.mGameSpeed < 4f);
			mGameSpeedUpBtn.setOpacity(stageViewController.mStage.mGameSpeed < 4f ? 255 : 127);
			mGameDecelerateBtn.setButtonEnable(stageViewController.mStage.mGameSpeed > 1f);
			mGameSpeedDownBtn.setOpacity(stageViewController.mStage.mGameSpeed > 1f ? 255 : 127);

			// "%.0f" rounds to a whole number, so a speed of 2.0 shows as "2x".
			mGameSpeedLabel.setString(String.format("%.0fx",stageViewController.mStage.mGameSpeed));
			// Shows the stage's speed bonus ratio as a percentage above 1. For example, a ratio of
			// 1.25 gives (1.25 - 1) * 100 = 25, shown as "+25%"; a ratio of 1 shows "+0%".
			mGameProfitLabel.setString(String.format("+%.0f%%",(stageViewController.mStage.getSpeedUpBonusRatio()-1f)*100f));
			
			// Logs the new speed to Muneris under "SpeedChanged". The float is joined into the
			// string as-is, so speed 4 is sent as "level 4.0".
			HashMap<String, String> parameters =new HashMap<String, String>();
			parameters.put("SpeedChangedTo", "level "+stageViewController.mStage.mGameSpeed);
			Muneris.logEvent("SpeedChanged", parameters);
		}
	}

	/**
	 * Resets the stage to speed 1 and puts the panel into its matching state: accelerate enabled
	 * and opaque, decelerate disabled and dimmed. Unlike gameSpeedControl, it logs no event.
	 */
	public void restoreNormalGameSpeed(){

		if (stageViewController.mStage != null){
			stageViewController.mStage.setGameSpeed(1f);
			mGameAccelerateBtn.setButtonEnable(true);
			mGameSpeedUpBtn.setOpacity(255);
			mGameDecelerateBtn.setButtonEnable(false);
			mGameSpeedDownBtn.setOpacity(127);
			mGameSpeedLabel.setString(String.format("%.0fx",stageViewController.mStage.mGameSpeed));
			mGameProfitLabel.setString(String.format("+%.0f%%",(stageViewController.mStage.getSpeedUpBonusRatio()-1f)*100f));
		}
	}

	/**
	 * Shows a fading money delta under the money label. The label is created lazily on first use,
	 * with z 100 so it draws on top. Later calls stop the running animation and restart it from
	 * the start position, so quick repeated changes do not pile up.
	 */
	@Override
	public void showChangeMoney(String moneyChange, CHANGE_STYLE style){
		//create label
		if(mChangeMoneyLabel == null && GD_menuBarChangeLabelsFont != null){
			// The label can only be created when the change-label font exists. The rest of the
			// method uses the label afterwards either way.
			mChangeMoneyLabel = CCLabel_iPhone.makeLabel(moneyChange,GD_menuBarChangeLabelsFont,false);			
			mChangeMoneyLabel.setScale(GameUnit.getImageScale().width);
			mChangeMoneyLabel.setAnchorPoint(0.5f,0.5f);
			this.addChild(mChangeMoneyLabel,100);

		}
		else{
			mChangeMoneyLabel.stopAllActions();
		}
		//restore changing label
		mChangeMoneyLabel.setOpacity(255);
		// Starts 1.5 scaled label heights below the money label. For example, with the money label
		// at y 300, a content height of 20 and scaleY 1, it starts at y 270.
		mChangeMoneyLabel.setPosition(mMoneyLabel.getPosition().x,mMoneyLabel.getPosition().y - 1.5f*mMoneyLabel.getContentSize().height*mMoneyLabel.getScaleY());

		//set color
		if (style == CHANGE_STYLE.CHANGE_STYLE_UP){
			// A gain is drawn dark green (19, 105, 9); any other style is drawn dark red (105, 18,
			// 29).
			mChangeMoneyLabel.setColor(ccColor3B.ccc3(19, 105, 9));
		}
		else{
			mChangeMoneyLabel.setColor(ccColor3B.ccc3(105, 18, 29));
		}

		mChangeMoneyLabel.setString(moneyChange);

		// Over 2 seconds the label eases up to half a label height below the money label (y 290 in
		// the example above) while fading out at the same time. CCSpawn runs the move and the fade
		// in parallel.
		CCSequence shift = CCSequence.actions(
				CCEaseOut.action(CCMoveTo.action(2, CGPoint.make(mMoneyLabel.getPosition().x,mMoneyLabel.getPosition().y - mMoneyLabel.getContentSize().height*0.5f*mMoneyLabel.getScaleY())))
				);
		CCSequence fadeOut = CCSequence.actions(
				CCEaseOut.action(CCFadeOut.action(2F))
				);
		mChangeMoneyLabel.runAction(CCSequence.actions(CCSpawn.actions(shift,fadeOut)));

	}

	/**
	 * Same animation as showChangeMoney, anchored to the score label. It uses its own label at z
	 * 101, so a score change and a money change can animate at the same moment.
	 */
	@Override
	public void showChangeScore(String scoreChange, CHANGE_STYLE style){
		//create label
		if(mChangeScoreLabel == null && GD_menuBarChangeLabelsFont != null){
			mChangeScoreLabel = CCLabel_iPhone.makeLabel(scoreChange,GD_menuBarChangeLabelsFont,false);			
			mChangeScoreLabel.setScale(GameUnit.getImageScale().width);
			mChangeScoreLabel.setAnchorPoint(0.5f,0.5f);
			this.addChild(mChangeScoreLabel,101);

		}
		else{
			mChangeScoreLabel.stopAllActions();
		}
		//restore changing label
		mChangeScoreLabel.setOpacity(255);
		// Starts 1.5 scaled score-label heights below the score label and eases up to half a
		// height below it over 2 seconds.
		mChangeScoreLabel.setPosition(mScoreLabel.getPosition().x,mScoreLabel.getPosition().y - 1.5f*mScoreLabel.getContentSize().height*mScoreLabel.getScaleY());

		//set color
		if (style == CHANGE_STYLE.CHANGE_STYLE_UP){
			mChangeScoreLabel.setColor(ccColor3B.ccc3(19, 105, 9));
		}
		else{
			mChangeScoreLabel.setColor(ccColor3B.ccc3(105, 18, 29));
		}

		mChangeScoreLabel.setString(scoreChange);

		CCSequence shift = CCSequence.actions(
				CCEaseOut.action(CCMoveTo.action(2, CGPoint.make(mScoreLabel.getPosition().x,mScoreLabel.getPosition().y - mScoreLabel.getContentSize().height*0.5f*mScoreLabel.getScaleY())))
				);
		CCSequence fadeOut = CCSequence.actions(
				CCEaseOut.action(CCFadeOut.action(2F))
				);
		mChangeScoreLabel.runAction(CCSequence.actions(CCSpawn.actions(shift,fadeOut)));

	}

	/**
	 * The cast requires the stage to be a FruitPrettyStage; any other stage type throws
	 * ClassCastException here and in the next two handlers.
	 */
	public void showFacilityUpgradeOnClick(){

		((FruitPrettyStage)stageViewController.mStage).showFacilityUpgradeBubble();
	}

	public void showStaffUpgradeOnClikc(){

		((FruitPrettyStage)stageViewController.mStage).showStaffUpgradeBubble();
	}

	public void showCardViewOnClick(){

		((FruitPrettyStage)stageViewController.mStage).showCardCollectionView();
	}

	/**
	 * Nothing happens without a controller. The shared activity must be a RootActivity for the
	 * cast to succeed.
	 */
	public void showInAppPurchaseOnClick(){
		if(stageViewController != null){
			((RootActivity)NSObject.sharedActivity).showInAppPurchaseView(stageViewController);	
		}
	}

	/**
	 * Any daily-rewards view opened earlier is removed first, so this bar keeps at most one open.
	 * The new one is created from its class name through AutoClass and must receive the controller
	 * before showView.
	 */
	public void showDailyBonusOnClick(){
		if(DailyRewardsView!=null)
			DailyRewardsView.removeView();
        this.DailyRewardsView=(DailyRewardsViewController)AutoClass.newInstance("com.velvovan.dcgt.dailyRewards.DailyRewardsViewController");
		DailyRewardsView.setStageViewController(stageViewController);
		DailyRewardsView.showView();
	}

	/**
	 * Only the first matching branch handles a touch, so where hit areas overlap the earlier check
	 * wins. The order is category buttons, item slots, speed hit areas, buy badges, then report,
	 * back, ready and quest. Unmatched touches go to super.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// When the bar is disabled, every touch returns true without running any handler.
		if (mMenuBarEnable){
			// Category buttons are checked for visibility, so while
			// setCatagoryButtonsEnable(false) has them hidden, touches fall through to later
			// checks.
			if (mCatagoryButtonCard != null && mCatagoryButtonCard.containsTouch(event)  && mCatagoryButtonCard.getVisible()){
				Log.d("CatagoryButton","card on click");
				showCardViewOnClick();
			}
			else if (mCatagoryButtonCoins != null &&  mCatagoryButtonCoins.containsTouch(event)  && mCatagoryButtonCoins.getVisible()){
				Log.d("CatagoryButton","coin on click");
				showInAppPurchaseOnClick();
			}
			else if (mCatagoryButtonDailyBonus != null &&  mCatagoryButtonDailyBonus.containsTouch(event)  && mCatagoryButtonDailyBonus.getVisible()){
				Log.d("CatagoryButton","daily bonus on click");
				showDailyBonusOnClick();
			}
			else if (mCatagoryButtonFacilityUpgrade != null && mCatagoryButtonFacilityUpgrade.containsTouch(event)   && mCatagoryButtonFacilityUpgrade.getVisible()){
				Log.d("CatagoryButton","facility upgrade on click");
				showFacilityUpgradeOnClick();
			}
			else if (mCatagoryButtonStaffUpgrade != null && mCatagoryButtonStaffUpgrade.containsTouch(event)   && mCatagoryButtonStaffUpgrade.getVisible()){
				Log.d("CatagoryButton","staff upgrade on click");
				showStaffUpgradeOnClikc();
			}
			else if((mStaffBoostCountBtn.containsTouch(event) || mStaffBoostImageBtn.containsTouch(event)) && mStaffBoostBtn.getBtnEnable()){
				Log.d("ConsumableItem","StaffBoost on click");
				mStaffBoostBtn.buttonOnClick();
			}
			else if((mWildCardCountBtn.containsTouch(event) || mWildCardImageBtn.containsTouch(event)) && mWildCardBtn.getBtnEnable()){
				Log.d("ConsumableItem","wildcard facility on click");
				mWildCardBtn.buttonOnClick();

			}
			else if((mSpawnBoostCountBtn.containsTouch(event) || mSpawnBoostImageBtn.containsTouch(event)) && mSpawnBoostBtn.getBtnEnable()){
				Log.d("ConsumableItem","SpawnBoost on click");
				mSpawnBoostBtn.buttonOnClick();

			}
			else if (mGameAccelerateBtn != null
					&& mGameAccelerateBtn.containsTouch(event) && mGameAccelerateBtn.getVisible()){
				// The speed hit areas are checked for visibility, not for their enabled flag, so a
				// touch at a bound still reaches gameSpeedControl, where the clamp keeps the
				// speed.
				gameSpeedControl(true);
			}
			else if (mGameDecelerateBtn != null
					&& mGameDecelerateBtn.containsTouch(event) && mGameDecelerateBtn.getVisible()){
				gameSpeedControl(false);

			}
			else if (mBuyStaffBoostBtn != null && mBuyStaffBoostBtn.containsTouch(event)  && mBuyStaffBoostBtn.getVisible()){
				// A buy badge forwards to the same buttonOnClick as its item slot, and is checked
				// only for visibility, not for the handler's enabled state.
				mStaffBoostBtn.buttonOnClick();
			}
			else if (mBuyWildCardBtn != null && mBuyWildCardBtn.containsTouch(event)  && mBuyWildCardBtn.getVisible()){
				mWildCardBtn.buttonOnClick();
			}
			else if (mBuySpawnBoostBtn != null && mBuySpawnBoostBtn.containsTouch(event)  && mBuySpawnBoostBtn.getVisible()){
				mSpawnBoostBtn.buttonOnClick();
			}
			else if (mReportButton != null && mReportButton.containsTouch(event)){
				// The report button has no visibility check, so it takes touches across its whole
				// stretched area whenever the bar is enabled.
				reportOnClick();
			}
			else if (mBackButton != null && mBackButton.containsTouch(event) && mBackButton.getVisible()){
				backOnClick();
			}
			else if (mReadyButton != null && mReadyButton.containsTouch(event) && mReadyButton.getVisible()) {
				readyOnClick();
				//hide consumable item buy buttons
				mBuyStaffBoostBtn.setVisible(false);
				mBuyWildCardBtn.setVisible(false);
				mBuySpawnBoostBtn.setVisible(false);

			}
			else if (mQuestButton != null && mQuestButton.containsTouch(event) && mQuestButton.getVisible()){
				QuestOnClick();
			}
			else{
				// Only unclaimed touches reach the base class, and its answer is returned as-is.
				return super.ccTouchesBegan(event);
			}
			return true;
		}
		return true;
	}

	/**
	 * With enable true, the speed panel is shown and touchable, the category buttons are hidden,
	 * the buy badges are hidden, the level-up debug button is disabled and auto-play is enabled.
	 * With false, each of these flips.
	 */
	@Override
	public void setPauseEnable(boolean enable){
		super.setPauseEnable(enable);
		
		if (mGameSpeedBg != null){
			mGameSpeedBg.setUserInteractionEnabled(enable);
			mGameSpeedBg.setVisible(enable);
		}
		// The category buttons take the opposite flag to the speed panel, so exactly one of the
		// two groups is shown at a time.
		this.setCatagoryButtonsEnable(!enable);
		this.setBuyConsumItemsButtonsEnable(enable);
		this.setDebugButtonsEnable(enable);
	}

	/**
	 * Places the base buttons and labels in 480x320 layout coordinates, then scales every child
	 * present by screen width. This expects all four buttons and all five labels to have been
	 * built, since none is null-checked.
	 */
	@Override
	protected void setupPositions() {

		// Back and quest sit near the top-left corner and ready near the top-right corner; report
		// sits in the bar at y 14.
		mReportButton.setPosition(posFromXIB(158f,14f));
		mBackButton.setPosition(posFromXIB(22f,302f));
		mQuestButton.setPosition(posFromXIB(15f,307f));
		mReadyButton.setPosition(posFromXIB(435f,304f));

		
		
		mLevelLabel.setPosition(posFromXIB(33,12f));
		mScoreLabel.setPosition(posFromXIB(93,12f));
		mMoneyLabel.setPosition(posFromXIB(176,12f));

		mDayLabel.setPosition(posFromXIB(236,21f));
		mTimeLabel.setPosition(posFromXIB(289,14f));

		// Must follow the positioning and come before the report-button stretch below.
		this.setViewScale(GameUnit.ScaleType.SCREEN_WIDTH_SCALE);
		// Multiplies the screen-width scale just applied by 315 in x and 27 in y, turning the
		// report image into a strip across most of the bar's left side.
		mReportButton.setScaleX(mReportButton.getScaleX()*315f);
		mReportButton.setScaleY(mReportButton.getScaleY()*27f);
	}

	// converts a 480x320 layout position into a point inside the parent, with y measured from its top
	public CGPoint posFromXIBInParent(float xibX, float xibY,CCNode parent)
	{
		// HD maps the 480x320 layout onto 1024x768. For example, (58, 24) becomes (58 * 1024 /
		// 480, 24 * 768 / 320) = (123.7, 57.6). LD maps it onto 320x240, so (58, 24) becomes
		// (38.7, 18).
		if(GameSetting.DETECT_HD  &&  GameUnit.isUsingHD() )
		{
			xibX=xibX*1024f/480f;
			xibY=xibY*768f/320f;
		}
		if(GameSetting.DETECT_LD  &&  GameUnit.isUsingLD())
		{
			xibX=xibX*320f/480f;
			xibY=xibY*240f/320f;
		}

		// x is used unchanged, with no parent offset, so the point is already in the parent's own
		// coordinate space.
		float pixelX = xibX ;
		// Flips y from top-down layout coordinates to the parent's bottom-up coordinates by
		// subtracting it from the parent's content height.
		float pixelY = (parent.getContentSize().height-xibY);

		return CGPoint.ccp(pixelX,pixelY);
	}

	/**
	 * Applies GameUnit's scaling of the given type to each direct child present at the time of the
	 * call. Nodes added later, and grandchildren, are scaled only through their parents.
	 */
	public void setViewScale(GameUnit.ScaleType scale){		
		for (CCNode c: children_){
			GameUnit.scale(c, scale);
		}
	}

	/**
	 * Moves the debug row between two places. When the stage has started, the five action buttons
	 * go to the left side (x 30 to 190) and the rank row is hidden. Otherwise they return to the
	 * right side (x 296 to 456) and the rank row is shown at y 95. This expects setupDebugButtons
	 * to have built every debug button.
	 */
	public void moveDebugKeyWhenStageStart(boolean started){

		if (started){
			iDebugLvUpBtn.setPosition(posFromXIB(30f,55f));
			iDebugAddGamePtBtn.setPosition(posFromXIB(70f,55f));
			iDebugAddScoreExpBtn.setPosition(posFromXIB(110f,55f));
			iDebugAddMoneyBtn.setPosition(posFromXIB(150f,55f));
			iDebugAutoPlayBtn.setPosition(posFromXIB(190f,55f));	


			// Hiding the rank buttons leaves their positions untouched; the branch below sets both
			// position and visibility when they come back.
			iDebugAddRankSCompleteBtn.setVisible(false);
			iDebugAddRankACompleteBtn.setVisible(false);
			iDebugAddRankBCompleteBtn.setVisible(false);
			iDebugAddRankCCompleteBtn.setVisible(false);
		}
		else{
			iDebugLvUpBtn.setPosition(posFromXIB(296f,55f));
			iDebugAddGamePtBtn.setPosition(posFromXIB(336f,55f));
			iDebugAddScoreExpBtn.setPosition(posFromXIB(376f,55f));
			iDebugAddMoneyBtn.setPosition(posFromXIB(416f,55f));
			iDebugAutoPlayBtn.setPosition(posFromXIB(456f,55f));

			iDebugAddRankSCompleteBtn.setPosition(posFromXIB(296f,95f));
			iDebugAddRankACompleteBtn.setPosition(posFromXIB(336f,95f));
			iDebugAddRankBCompleteBtn.setPosition(posFromXIB(376f,95f));
			iDebugAddRankCCompleteBtn.setPosition(posFromXIB(416f,95f));

			iDebugAddRankSCompleteBtn.setVisible(true);
			iDebugAddRankACompleteBtn.setVisible(true);
			iDebugAddRankBCompleteBtn.setVisible(true);
			iDebugAddRankCCompleteBtn.setVisible(true);
		}
	}
}
