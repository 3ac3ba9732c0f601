/*
 * Builds and runs the game's main menu scene: it picks image paths and fonts, creates the buttons,
 * scenery and title overlay, and pops tagged children in one after another with a bounce.
 * setupButtons and setupElements read the path and font fields that onConfigureImagePaths fills,
 * and skip any element whose path is null. When the tag-8 rewards button finishes popping in,
 * setUpPasserbys starts the walkers and cars, which loop forever through setAnimationPosition, and
 * showHDSuggestionAlert runs. Touches drive the resolution switch, the cross-promote view, the
 * language view and the privacy page, and the daily-rewards notification observer refreshes the
 * gift icon through updateRewardsIcon.
 */
package com.dalmevia.GarfieldDiner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.menu.CCMenuView;
import com.velvovan.dcgt.setting.CCLanguageSettingView;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import java.util.HashMap;
import java.util.Map;

import muneris.android.core.Muneris;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.ease.CCEaseBounceOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;

public class FruitCCMenuView extends CCMenuView {

	/**
	 * Node tags for passerby sprites. setAnimationPosition and freeMenuViewMemory dispatch on
	 * them, and they sit far above the button tags 1 to 9.
	 */
	protected static final int USER_L = 2856;
	protected static final int USER_R = 2857;
	protected static final int CAR=2858;	
	protected final static int passerbyTag = 2856;

	/**
	 * Computed once when the class loads, from the device screen size, so every instance shares
	 * the same point.
	 */
	protected static CGPoint center = CGPoint.make(GameUnit.getDeviceScreenSize().width / 2.0f,
			GameUnit.getDeviceScreenSize().height / 2.0f);

	protected CCButton mHDBtn;
	protected String mHDBtnPath;

	protected CCButton mLangBtn;
	protected String mLangBtnPath;
	
	protected CCButton mCrossPromoteBtn;
	protected String mCrossPromoteBtnPath;
	
	protected String profileBtnIconPath;
	protected String profileBtnAddIconPath;
	protected String gamePtAddIconPath;

	protected DCSprite garfieldIcon;
	protected DCSprite iTitleCafeImg;
	protected TextFormat mCopyRightLabelFont;
	
	protected FruitCCCrossPromoteView mCrossPromoteView;
	
	// daily rewards button
	private final String firstLoginDateKey = "firstLoginDateKey";
	private final String coinBonusDataKey = "CoinBonusData";
		
	
	private final String beginningFreeCoins = "beginningFreeCoins20";
	private final String day2FreeCoins = "Day2FreeCoins10";
	private final String day3FreeCoins = "Day3FreeCoins10";
	private final String day4FreeCoins = "Day4FreeCoins10";
	
	private final String day2PPAKey = "Day2PPAKey";
	private final String day3PPAKey = "Day3PPAKey";
	private final String day4PPAKey = "Day4PPAKey";
	
	private Handler mUIThreadHandler;
	
	
	/**
	 * The observer calls updateRewardsIcon by name whenever the daily-rewards update notification
	 * is posted, so that method must stay public with this exact name.
	 */
	public FruitCCMenuView() 
	{
		NSNotificationCenter.defaultCenter().addObserver(this, "DailyRewardsManagerUpdatedNotification", "updateRewardsIcon", null);
		CCButton.setDefaultClickSoundEffect("click.wav");	// default click sound effect
		willShowAdBanner = true;
	}

	
	@Override
	protected void onConfigureImagePaths() {
		Log.i("Menu", "AutoClass . onConfigureImagePaths");
		mTitleScreenPath = "gd_dim.png";
		mTitleStartBtnPath = "tap_start.png";
		mMenuBackgroundPath = "gd_title_bg.png";

		mPlayBtnPath = "title_resume.png";
		mInAppPurchaseBtnPath = null;

		mGamePointsPath = "title_coin_base.png";
		mProfileBtnPath = "title_profile_base.png";
		mSettingBtnPath = "title_setting.png";
		mHelpViewBtnPath = null;
		mMoreAppsBtnPath = "title_more_apps.png";
		privacyButtonPath = "title_privacy_btn.png";
		
		profileBtnIconPath = "title_profile.png";
		profileBtnAddIconPath = "title_add_btn.png";
		gamePtAddIconPath = "title_add_btn.png";

		// daily rewards button
		mRewardsButtonPath = "gd_title_bonus_board.png";
		mRewardsGiftIconPath = "gd_title_bonus1.png";
		
		mCardBtnPath = "title_card.png";
		mLangBtnPath = null;

		mHDBtnPath = "title_sd_btn.png";
		mCrossPromoteBtnPath = "gd_ad_apps_btn.png";
		
		_playBtnLabelFont = TextFormatManager.sharedManager().getTextFormat(
				"GD_playBtnLabelFont");
		_inAppPurchaseBtnLabelFont = null;
		_cardBtnLabelFont = null;
		_gamePointsLabelFont = TextFormatManager.sharedManager().getTextFormat(
				"GD_gamePtLabelFont");
		_profileBtnLabelFont = TextFormatManager.sharedManager().getTextFormat(
				"GD_profileLabelFont");
		mCopyRightLabelFont = TextFormatManager.sharedManager()
				.getTextFormat("GD_copyRightLabelFont");
	}
	
	@Override
	protected void setupElements() {
		super.setupElements();

		setUpTitleSceneryImgs();
		// update Cafe image
		updateTitleCafeImage();
	}

	@Override
	public void popChildrenByTagOnAppear() {
		for (CCNode node : children_) {
			if (node.getTag() > 0) {
				float tScaleX = node.getScaleX();
				float tScaleY = node.getScaleY();

				node.setScale(0.0001f);
				node.setVisible(true);

				CCSequence popUp = CCSequence
						.actions(
								CCDelayTime.action(node.getTag()
										* 0.2f),
								CCEaseBounceOut.action(CCScaleTo.action(
										0.5f, tScaleX,
										tScaleY)));
				// The rewards button (tag 8) starts after 1.6 s and finishes its bounce about 2.1
				// s in. Another 0.1 s later it starts the passersby and the HD suggestion check,
				// both invoked by method name.
				if (node.getTag() == 8) {
					node.runAction(CCSequence.actions(popUp,
							CCDelayTime.action(0.1f), CCCallFunc.action(this,
									"setUpPasserbys"), CCCallFunc.action(this,
									"showHDSuggestionAlert")));
				} else {
					node.runAction(popUp);
				}
			}
		}
	}

	@Override
	public void setMenuBackground() {
		// Background is optional
		if (mMenuBackgroundPath != null) {
			mMenuBackground = new DCSprite(mMenuBackgroundPath);
			mMenuBackground.setAnchorPoint(0.5f, 0.5f);
			GameUnit.scale(mMenuBackground,
					GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
			mMenuBackground.setPosition(posFromXIB(480 / 2.0f, 320 / 2.0f)); // xib
																				// position
			addChild(mMenuBackground, 0);
		}
	}

	@Override
	public void setupButtons() {
		if (mPlayBtnPath != null) {
			mPlayBtn = new CCButton(mPlayBtnPath);
			mPlayBtn.setAnchorPoint(0.5f, 0.5f);

			mPlayBtn.setPosition(
					GameUnit.getDeviceScreenSize().width / 2,
					center.y);
			mPlayBtn.setTag(5);
			addChild(mPlayBtn, 10); // should be on top of profile view
		}

		// The label is added only when both the button and its font exist, so a null font leaves
		// the button bare.
		if (mPlayBtn != null && _playBtnLabelFont != null) {
			mPlayBtnLabel = CCLabel_iPhone.makeLabel("Play", _playBtnLabelFont);
			mPlayBtnLabel.setAnchorPoint(0.5f, 0.5f);
			mPlayBtn.setLabel(mPlayBtnLabel, CGPoint.make(
					mPlayBtn.getContentSize().width / 2,
					mPlayBtn.getContentSize().height / 2));
		}

		// 1. create profile button
		{
			if (mProfileBtnPath != null) {
				/**** profile btn ****/
				mProfileBtn = new CCButton(mProfileBtnPath);
				mProfileBtn.setAnchorPoint(0.5f, 0.5f);
				// Quarter width and seven eighths of the height; on an 800×480 screen that puts
				// the button at (200, 420).
				mProfileBtn.setPosition(GameUnit.getDeviceScreenSize().width/4,
						GameUnit.getDeviceScreenSize().height*7/8);
				mProfileBtn.setTag(1);
				addChild(mProfileBtn, 10);
			}

			if (mProfileBtn != null && _profileBtnLabelFont != null) {
				mProfileBtnLabel = CCLabel_iPhone.makeLabel("Create a profile",
						_profileBtnLabelFont);
				mProfileBtnLabel.setAnchorPoint(0.5f, 0.5f);
				mProfileBtnLabel.setPosition(posFromXIBInParent(84, 34,
						mProfileBtn));
				mProfileBtn.addChild(mProfileBtnLabel, 1);
			}

			if (mProfileBtn != null && profileBtnIconPath != null) {
				DCSprite mProfileBtnIcon = new DCSprite(profileBtnIconPath);
				mProfileBtnIcon.setAnchorPoint(0.5f, 0.5f);
				mProfileBtnIcon.setPosition(posFromXIBInParent(31,31, mProfileBtn));
				mProfileBtnIcon.setScale(1.0f);
				mProfileBtn.addChild(mProfileBtnIcon, 2);
			}

			if (mProfileBtn != null && profileBtnAddIconPath != null) {
				DCSprite mProfileLabelIcon = new DCSprite(
						profileBtnAddIconPath);
				mProfileLabelIcon.setAnchorPoint(0.5f, 0.5f);
				// The plus icon is centred on the button's right edge, lowered by 5 SD-scale
				// pixels from the vertical middle.
				mProfileLabelIcon.setPosition(mProfileBtn.getContentSize().width , 
						(mProfileBtn.getContentSize().height/2 - + GameUnit.pixelHeightFromSDScale(5))); 
						
				mProfileLabelIcon.setScale(1.0f);
				mProfileBtn.addChild(mProfileLabelIcon, 2);
			}
		}

		// 2. create game points label
		if (mGamePointsPath != null) {
			mGamePoints = new CCButton(mGamePointsPath);
			mGamePoints.setAnchorPoint(0.5f, 0.5f);
			mGamePoints.setPosition(
					GameUnit.getDeviceScreenSize().width/4,
					GameUnit.getDeviceScreenSize().height*6/8);
			mGamePoints.setTag(2);
			addChild(mGamePoints, 10);
		}

		if (mGamePoints != null && _gamePointsLabelFont != null) {
			// Placeholder text; updateProfileName overwrites it with the current point total.
			mGamePointsLabel = CCLabel_iPhone.makeLabel("ppp",
					_gamePointsLabelFont, false);
			mGamePointsLabel.setAnchorPoint(0.5f, 0.5f);
			mGamePointsLabel.setPosition(posFromXIBInParent(66, 33,
					mGamePoints));
			mGamePoints.addChild(mGamePointsLabel, 1);
		}

		if (mGamePoints != null && gamePtAddIconPath != null) {
			DCSprite mGamePtAddIcon = new DCSprite(gamePtAddIconPath);
			mGamePtAddIcon.setAnchorPoint(0.5f, 0.5f);
			mGamePtAddIcon.setPosition(mGamePoints.getContentSize().width ,
					mGamePoints.getContentSize().height/2 - GameUnit.pixelHeightFromSDScale(5));
			mGamePtAddIcon.setScale(1.0f);
			mGamePoints.addChild(mGamePtAddIcon, 2);
		}

		// 3. create setting button
		if (mSettingBtnPath != null) {
			mSettingBtn = new CCButton(mSettingBtnPath);
			mSettingBtn.setAnchorPoint(0.5f, 0.5f);
			mSettingBtn.setPosition(
					GameUnit.getDeviceScreenSize().width*6/8,
					GameUnit.getDeviceScreenSize().height*3/4);
			mSettingBtn.setTag(4); // match with the order number
			addChild(mSettingBtn, 10);
		}

		// 4. create moreApps button
		if (mMoreAppsBtnPath != null) {
			mMoreAppsBtn = new CCButton(mMoreAppsBtnPath);
			mMoreAppsBtn.setAnchorPoint(0.5f, 0.5f);
			mMoreAppsBtn.setPosition(
					GameUnit.getDeviceScreenSize().width*7/8,
					GameUnit.getDeviceScreenSize().height*3/4);

			mMoreAppsBtn.setTag(3); // match with the order number
			addChild(mMoreAppsBtn, 10);
		}
		
		 //language button
		 if (mLangBtnPath != null)
		 {
			 mLangBtn = new CCButton(mLangBtnPath);
			 mLangBtn.setAnchorPoint(0.5f, 0.5f);
			 mLangBtn.setPosition(GameUnit.getDeviceScreenSize().width*7/8,
					 GameUnit.getDeviceScreenSize().height*3/4 );
			 mLangBtn.setTag(7); // match with the order number
			 addChild(mLangBtn, 10);
		 }
		
		// HD/SD switch button, showing the resolution not currently in use
		if (mLangBtnPath == null && !GameUnit.isSmallDevice()) {
			String path = GameUnit.isUsingHD() ? "title_sd_btn.png" : "title_hd_btn.png";
			mHDBtn = new CCButton(path);	
			mHDBtn.setAnchorPoint(0.5f, 0.5f);
			mHDBtn.setPosition(GameUnit.getDeviceScreenSize().width*7/8,
					GameUnit.getDeviceScreenSize().height*3/4);
			mHDBtn.setTag(7); // match with the order number
			addChild(mHDBtn, 10);
		}

		
		// Card button is optional
		if (mCardBtnPath != null) {
			mCardBtn = new CCButton(mCardBtnPath);
			mCardBtn.setAnchorPoint(0.5f, 0.5f);
			mCardBtn.setTag(6);
			addChild(mCardBtn, 11);
		}
		
		// CrossPromote button is optional
		if (mCrossPromoteBtnPath != null) {
			mCrossPromoteBtn = new CCButton(mCrossPromoteBtnPath);
			mCrossPromoteBtn.setAnchorPoint(0.0f, 0.5f);
			
			mCrossPromoteBtn.setPosition(0,
					GameUnit.getDeviceScreenSize().height / 2);
			mCrossPromoteBtn.setTag(7); // match with the order number
			addChild(mCrossPromoteBtn, 12);
		}

		// privacy button is optional
		if (privacyButtonPath != null) {
			privacyButton = new CCButton(privacyButtonPath);
			privacyButton.setAnchorPoint(0.0f, 0.5f);

			privacyButton.setPosition(posFromXIB(480/2, screenCenter().y));
			privacyButton.setTag(9); // match with the order number
			privacyPolicyURL = "http://publisher.example/privacy-policy-android/";
			addChild(privacyButton, 3);
		}

		// daily rewards button
		if (GameSetting.USING_DAILY_REWARDS)
			setupDailyRewardsButton();

		// copy right label
		CCLabel_iPhone copyRightLabel = CCLabel_iPhone.makeLabel(
				"(c) Example Studio.  All Rights Reserved.", mCopyRightLabelFont, false);
		copyRightLabel.setAnchorPoint(0.5f, 0.5f);
		copyRightLabel.setPosition(posFromXIB(350, 312));
		addChild(copyRightLabel, 30);
	}

	@Override
	public void setupDailyRewardsButton() {
		// daily rewards button
		if (mRewardsButtonPath != null) {
			mRewardsButton = new CCButton(mRewardsButtonPath);
			mRewardsButton.setAnchorPoint(0.5f, 0.5f);
			mRewardsButton.setPosition(posFromXIB(400f, 210f));
			mRewardsButton.setTag(8); // match with the order number
			addChild(mRewardsButton, 7);
			if (mRewardsGiftIconPath != null) {
				mRewardsGiftIcon = new DCSprite(mRewardsGiftIconPath);
				mRewardsGiftIcon.setAnchorPoint(0.45f, 0.5f);
				mRewardsGiftIcon.setPosition(mRewardsButton.getContentSize().width/2 - 5, mRewardsButton.getContentSize().height/2);
				mRewardsGiftIcon.setScale(1.0f);
				mRewardsButton.addChild(mRewardsGiftIcon);
			}
			DailyRewardsManager.sharedManager().checkDailyRewards();
		}
	}

	public void updateRewardsIcon() {
		// set to enable, a daily reward is existed
		setDailyRewardsButtonEnabled(DailyRewardsManager.sharedManager()
				.canCollectDailyRewards());
	}

	/**
	 * Uses "gd_title_bonus1.png" when a reward can be collected and "gd_title_bonus1a.png"
	 * otherwise. mRewardsGiftIcon must already exist, so setupDailyRewardsButton has to have run
	 * with a gift icon path set.
	 */
	public void setDailyRewardsButtonEnabled(boolean enable) {
		if (enable) {
			mRewardsGiftIcon.setTextureWithFilename("gd_title_bonus1.png");
		} else {
			mRewardsGiftIcon.setTextureWithFilename("gd_title_bonus1a.png");
		}
	}

	/* Title View Stuff */
	@Override
	public void setTitleView() {
		super.setTitleView();
		GameUnit.scale(mTitleScreen,
				GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
		garfieldIcon = new DCSprite("title_icon.png");
		garfieldIcon.setAnchorPoint(0.5f, 0.5f);
		garfieldIcon.setScale(GameUnit.getImageScale().height);
		garfieldIcon.setPosition(posFromXIB(240,137));
		addChild(garfieldIcon, 1002);

		mTitleStartBtn.setPosition(posFromXIB(240f, 288f));
	}

	/**
	 * Base scale for the start-button pulse; tapToStartAnim shrinks the button to 80 % of this
	 * value and grows it back.
	 */
	float tapToStartScale;

	/**
	 * Each cycle takes 1 s, scaling to 0.8 × tapToStartScale and back, then calls itself by name,
	 * so the pulse loops until the button's actions are stopped in fadeOutFinish.
	 */
	public void tapToStartAnim() {
		if (mTitleStartBtn != null) {

			CCAction action = CCSequence.actions(
					CCScaleTo.action(0.5f, tapToStartScale * 0.8f),
					CCScaleTo.action(0.5f, tapToStartScale),
					CCCallFunc.action(this, "tapToStartAnim"));

			mTitleStartBtn.runAction(action);
		}
	}

	@Override
	public void hideTitle() {
		startWithTitle = false;

		mTitleScreen.runAction(CCFadeOut.action(0.5f));

		garfieldIcon.runAction(CCFadeOut.action(0.5f));

		mTitleStartBtn
				.runAction(CCSequence.actions(CCFadeOut.action(0.5f),
						CCCallFunc.action(this, "fadeOutFinish")));

	}

	/**
	 * Actions are stopped before removal so the self-repeating tapToStartAnim cannot fire again.
	 * The fields are nulled, then onAppear shows the menu and the ad banner is hidden.
	 */
	public void fadeOutFinish() {
		// Remove Title screen children without adding it to our view
		mTitleScreen.stopAllActions();
		mTitleStartBtn.stopAllActions();
		garfieldIcon.stopAllActions();

		removeChild(garfieldIcon, true);
		garfieldIcon = null;

		removeChild(mTitleScreen, true);
		mTitleScreen = null;

		removeChild(mTitleStartBtn, true);
		mTitleStartBtn = null;

		onAppear();
		
		rootViewController.hideAdBanner();
	}

	@Override
	protected void playMusic() {
		SoundEngine.sharedManager().playMusicTrack("menu.ogg");
		SoundEngine.sharedManager().setMusicTrackLoop(true);
	}

	@Override
	protected void playBtnOnClick() {
		if (rootViewController != null) {
			SoundEngine.sharedManager().playSoundEffect("confirm.ogg");

			// if no profile, generate one profile
			if (DCProfileManager.sharedManager().getCurrentProfile() == null)
				autoGeneratedProfile();

			// clean all animation, sprite frame
			freeMenuViewMemory();

			// start game
			startGame();
			mPlayBtn.setButtonEnable(false);
		}
	}

	@Override
	public void updateProfileName() {
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();

		if (profile != null)
			curProfile = profile.name;
		else
			curProfile = "Create";

		if (mProfileBtnLabel != null)
			mProfileBtnLabel.setString(curProfile);

		curPoints = "" + GamePointManager.sharedManager().gamePoint();
		if (mGamePointsLabel != null)
			mGamePointsLabel.setString(curPoints);
	}

	@Override
	public void setupPositions() {
		mProfileBtn.setPosition(posFromXIB(76, 32));
		mProfileBtn.setTag(1);

		mGamePoints.setPosition(posFromXIB(407, 33));
		mGamePoints.setTag(2);

		mMoreAppsBtn.setPosition(posFromXIB(50, 280));
		mMoreAppsBtn.setTag(3);

		mSettingBtn.setPosition(posFromXIB(120, 280));
		mSettingBtn.setTag(4);

		mPlayBtn.setPosition(posFromXIB(243, 265));
		mPlayBtn.setTag(5);

		mCardBtn.setPosition(posFromXIB(360, 280));
		mCardBtn.setTag(6);

		if (mLangBtn != null) {
			mLangBtn.setPosition(posFromXIB(430, 280));
			mLangBtn.setTag(7);
		}
		
		if (mHDBtn != null) {
			mHDBtn.setPosition(posFromXIB(430, 280));
			mHDBtn.setTag(7);
		}
		
		// privacy button
		if (privacyButton != null) {
			privacyButton.setPosition(posFromXIB(430, 230));
		}
		
		mRewardsButton.setPosition(posFromXIB(145, 210));
		mRewardsButton.setTag(8);

		// scale all children buttons to scale the screen...
		setViewScale(GameUnit.ScaleType.SCREEN_WIDTH_SCALE);
		GameUnit.scale(mMenuBackground,
				GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);

	}

	/**
	 * Applies the scale type to each direct child of the menu, not to grandchildren such as button
	 * labels.
	 */
	public void setViewScale(GameUnit.ScaleType scale) {
		for (CCNode c : children_) {
			GameUnit.scale(c, scale);
		}
	}

	/* Scenery */
	protected void setUpTitleSceneryImgs() {
		iTitleCafeImg = new DCSprite("gd_title_house1.png");
		iTitleCafeImg.setAnchorPoint(0.5f, 0.5f);
		iTitleCafeImg.setPosition(posFromXIB(300, 112));
		GameUnit.scale(iTitleCafeImg, GameUnit.ScaleType.SCREEN_WIDTH_SCALE);
		addChild(iTitleCafeImg, 1);

		DCSprite iTitleTreeImg = new DCSprite("gd_title_trees.png");
		iTitleTreeImg.setAnchorPoint(0.5f, 0.5f);
		iTitleTreeImg.setPosition(posFromXIB(440, 180));
		GameUnit.scale(iTitleTreeImg, GameUnit.ScaleType.SCREEN_WIDTH_SCALE);
		addChild(iTitleTreeImg, 2);
	}

	protected void updateTitleCafeImage() {
		// set normal image
		int curLevel = PrettyManager.sharedManager().getCurrentLevel();
		if (iTitleCafeImg != null)
			iTitleCafeImg.setTextureWithFilename(String.format(
					"gd_title_house%d.png", curLevel));
	}

	/* Pass by */
	public void setUpPasserbys() {
		addMenuAnimationViewWithType(USER_L);
		addMenuAnimationViewWithType(USER_R);
		addMenuAnimationViewWithType(USER_L);
		addMenuAnimationViewWithType(USER_R);
		addMenuAnimationViewWithType(CAR);
		addMenuAnimationViewWithType(CAR);
	}

	/**
	 * Math.random() × 10 lies in [0, 10), so the cast plus 1 gives a customer from 1 to 10;
	 * customer 7 loads "cus07.plist". The walker scale is 0.75, or 0.6 when getSDHDInOneAndIsHD is
	 * true. The type is stored as the node tag so that setAnimationPosition can choose the path.
	 * Left walkers sit at z 8, right walkers and cars at z 9, and any other tag adds nothing.
	 */
	public void addMenuAnimationViewWithType(final int senderTag) {
		if (senderTag == USER_L) {
			// get random user
			int userLID = (int) (Math.random() * 10) + 1;
			DCAnimatedSprite userL = new DCAnimatedSprite(String.format(
					"cus%02d.plist", userLID), String.format(
					"cus%02d_Anim.plist", userLID));
			userL.setAnchorPoint(0.5f, 0.5f);
			float scale = userL.getScale();
			userL.setScale(scale * (!GameSetting.getSDHDInOneAndIsHD() ? 0.75f : 0.6f));

			addChild(userL, 8, senderTag);
			userL.playAnimation("WALK RIGHT", 0, 8f);
			setAnimationPosition(userL);
		} else if (senderTag == USER_R) {
			// get random user
			int userRID = (int) (Math.random() * 10) + 1;
			DCAnimatedSprite userR = new DCAnimatedSprite(String.format(
					"cus%02d.plist", userRID), String.format(
					"cus%02d_Anim.plist", userRID));
			userR.setAnchorPoint(0.5f, 0.5f);
			float scale = userR.getScale();
			userR.setScale(scale * (!GameSetting.getSDHDInOneAndIsHD() ? 0.75f : 0.6f));
			addChild(userR, 9, senderTag);
			userR.playAnimation("WALK LEFT", 0, 8f);
			setAnimationPosition(userR);
		} else if (senderTag == CAR) {
			DCAnimatedSprite car = new DCAnimatedSprite("menucar.plist",
					"menucar_Anim.plist");
			
			car.setAnchorPoint(0.5f, 0.5f);

			addChild(car, 9, senderTag);
			car.playAnimation("WALK LEFT", 0, 8f);
			setAnimationPosition(car);
		}
	}

	/**
	 * Called once at setup and again by CCCallFuncN at the end of every move, so each sprite loops
	 * forever: it jumps back to its start, waits a random 0 to 5 s, then moves to its end point.
	 * The CCMoveTo duration is 7 to 11 s for walkers (7 + [0,40)/10) and 2 to 4 s for cars (2 +
	 * [0,4)/2). Left walkers enter from off-screen left and rise to the right, and right walkers
	 * do the reverse.
	 */
	public void setAnimationPosition(Object sender) {
		CCNode movingNode = (CCNode) sender;
		if (movingNode.getTag() == USER_L) {
			DCAnimatedSprite userL = (DCAnimatedSprite) movingNode;
			CGPoint endPoint = posFromXIB(520f, 314f);
			CGPoint startPoint = posFromXIB(-100f, 152f);

			float speed = 7.0f + (float) (Math.random() * 40) / 10.0f;

			float delay = (float) (Math.random() * 5);
			userL.setPosition(startPoint);
			userL.runAction(CCSequence.actions(CCDelayTime.action(delay),
					CCMoveTo.action(speed, endPoint),
					CCCallFuncN.action(this, "setAnimationPosition")));
		} else if (movingNode.getTag() == USER_R) {
			DCAnimatedSprite userR = (DCAnimatedSprite) movingNode;
			CGPoint endPoint = posFromXIB(-100f, 182f);
			CGPoint startPoint = posFromXIB(520f, 344f);

			float speed = 7.0f + (float) (Math.random() * 40) / 10.0f;
			float delay = (float) (Math.random() * 5);
			userR.setPosition(startPoint);
			userR.runAction(CCSequence.actions(CCDelayTime.action(delay),
					CCMoveTo.action(speed, endPoint),
					CCCallFuncN.action(this, "setAnimationPosition")));

		} else if (movingNode.getTag() == CAR) {
			DCAnimatedSprite car = (DCAnimatedSprite) movingNode;
			CGPoint endPoint = posFromXIB(400f, 426f);
			CGPoint startPoint = posFromXIB(-150f, 236f);

			float speed = 2.0f + (float) (Math.random() * 4) / 2.0f;
			float delay = (float) (Math.random() * 5);
			car.setPosition(startPoint);
			car.runAction(CCSequence.actions(CCDelayTime.action(delay),
					CCMoveTo.action(speed, endPoint),
					CCCallFuncN.action(this, "setAnimationPosition")));
		}
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		
		if (locking)
			return true;

		// init CCLanguageSettingView and open it
		if (mLangBtn != null) {
			if (mLangBtn.containsTouch(event) && mLangBtn.getVisible()) {
				// The language view is created by reflection from its class name; if that fails
				// and returns null, nothing is shown.
				CCLanguageSettingView languageSettingView = (CCLanguageSettingView) AutoClass
						.newInstance("com.velvovan.dcgt.setting.CCLanguageSettingView");
				if (languageSettingView != null) {
					languageSettingView.setRootViewController(rootViewController);
					languageSettingView.showView();
				}
			}
		}

		// switch resolution setting, then ask for a restart
		if (mHDBtn != null) {
			// The opposite resolution is written to the system profile and saved before the
			// force-close alert appears. Without a system profile the alert still shows but
			// nothing is saved.
			if (mHDBtn.containsTouch(event) && mHDBtn.getVisible()) {
				DCSystemProfile SysProfile = DCProfileManager.sharedManager().getSystemProfile();
				
				if (SysProfile != null) {
					SysProfile.dict().setObject(GameUnit.isUsingHD() ? "SD" : "HD",
							"RESOLUTION_KEY");
					DCProfileManager.sharedManager().saveAllProfiles();
				}
					
				((RootActivity) NSObject.sharedActivity).showForceCloseAlertBox();
			}
		}
		
		if (mCrossPromoteBtn != null) {
			if (mCrossPromoteBtn.containsTouch(event) && mCrossPromoteBtn.getVisible()) {
				// Any view already open is removed before a new one is made, so repeated taps do
				// not stack views. Each tap then logs one analytics event with a single parameter.
				if (mCrossPromoteView != null) {
					mCrossPromoteView.removeFromParentAndCleanup(true);
					mCrossPromoteView = null;
				}
				
				mCrossPromoteView = new FruitCCCrossPromoteView();
				mCrossPromoteView.showView();
				
				Map<String, String> para = new HashMap<String, String>();
				para.put("ad_on_click", "ad_on_click");		
				
				Muneris.logEvent("CrossPromoteLog", para);
			}
		}
		
		// privacy policy button
		if (privacyButton != null) {
			if (privacyButton.containsTouch(event) && privacyButton.getVisible()) {
				showPrivacyPolicy();
			}
		}

		return super.ccTouchesBegan(event);
	}
	
	/**
	 * Runs only while MENU_HD_POPUP_KEY is absent and the device is not small. It is called from a
	 * cocos action, so the dialog is built on the Android UI thread. The dialog cannot be
	 * dismissed except with OK, and OK stores the flag and saves profiles, so the alert appears at
	 * most until it is acknowledged once.
	 */
	public void showHDSuggestionAlert() {
		DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
		if (sysProfile.dict().getData("MENU_HD_POPUP_KEY") == null && !GameUnit.isSmallDevice()) {
			NSObject.sharedActivity.runOnUiThread(new Runnable()
			{
			    public void run()
			    {
					AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);
					String msg = Localization.localizingLabel("MENU_HD_SUGGESTION");
					
					builder.setTitle(Localization.localizingLabel(""))
					.setMessage(msg)
					.setCancelable(false)
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											dialog.cancel();
										
											DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
											sysProfile.dict().setObject(NSNumber.numberWithBoolean(true),"MENU_HD_POPUP_KEY");
											DCProfileManager.sharedManager().saveAllProfiles();
										}
					});
				
					AlertDialog alertDialog = builder.create();
				
					alertDialog.show();
			    }
			});	
		}	
	}


	/**
	 * Passersby are found by their tags; stopping their actions ends the looping
	 * setAnimationPosition callbacks. Every sprite frame is then dropped from the shared cache.
	 */
	public void freeMenuViewMemory() {
		for (CCNode child : getChildren()) {
			if (child.getTag() == USER_L || child.getTag() == USER_R || child.getTag() == CAR) {
				((DCAnimatedSprite) child).stopAnimation();
				child.stopAllActions();
			}
		}
		CCSpriteFrameCache.sharedSpriteFrameCache().removeSpriteFrames();
	}
    
	@Override
	public void showView() {
		super.showView();

		rootViewController.hideAdBanner();
	}


}
