package com.velvovan.dcgt.menu;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.dailyRewards.DailyRewardsViewController;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.setting.CCSettingView;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionView;
import com.velvovan.text.TextFormat;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

/**
 * The title screen and main menu. The constructor builds it through the overridable steps
 * (image paths, background, buttons, positions, title); the buttons pop in by tag when the menu
 * appears, which waits until the title screen is tapped away.
 */
public class CCMenuView extends CCStageView
{
	// image paths: null means "no such element"
	protected String mTitleScreenPath;
	protected String mTitleStartBtnPath;
	protected String mMenuBackgroundPath;
	protected String mPlayBtnPath;
	protected String mInAppPurchaseBtnPath;
	protected String mGamePointsPath;
	protected String mProfileBtnPath;
	protected String mSettingBtnPath;
	protected String mHelpViewBtnPath;
	protected String mMoreAppsBtnPath;
	protected String privacyButtonPath;
	protected String mRewardsButtonPath;
	protected String mRewardsGiftIconPath;
	protected String mCardBtnPath;

	protected TextFormat _playBtnLabelFont;
	protected TextFormat _inAppPurchaseBtnLabelFont;
	protected TextFormat _cardBtnLabelFont;
	protected TextFormat _gamePointsLabelFont;
	protected TextFormat _profileBtnLabelFont;

	protected DCSprite mMenuBackground;
	protected DCSprite mTitleScreen;
	protected DCSprite mTitleStartBtn;
	protected DCSprite mRewardsGiftIcon;
	protected CCButton mPlayBtn;
	protected CCButton mProfileBtn;
	protected CCButton mGamePoints;
	protected CCButton mSettingBtn;
	protected CCButton mMoreAppsBtn;
	protected CCButton mCardBtn;
	protected CCButton privacyButton;
	protected CCButton mRewardsButton;
	protected CCLabel_iPhone mPlayBtnLabel;
	protected CCLabel_iPhone mProfileBtnLabel;
	protected CCLabel_iPhone mGamePointsLabel;

	/** Shows the ad banner while the menu is up. */
	protected boolean willShowAdBanner = false;
	/** True while the title screen is shown over the menu. */
	protected boolean startWithTitle;
	/** Set once the game starts; every touch is then swallowed. */
	protected boolean locking = false;
	protected String curProfile;
	protected String curPoints;
	protected String privacyPolicyURL;
	protected RootActivity rootViewController;

	public CCMenuView()
	{
		super();
		// NSObject.sharedActivity must be a RootActivity by now; any other activity makes this
		// cast throw ClassCastException.
		rootViewController = (RootActivity) NSObject.sharedActivity;
		// The root activity asks for the title at start-up and for the bare menu after a stage.
		startWithTitle = rootViewController.getCurrentProgramState() == PROGRAM_STATE.PROGRAM_TITLE_STATE;
		willPopChildrenOnAppear = true;

		// The paths and fonts must be set before setupElements, since every builder step reads
		// them and skips an element whose path is null.
		onConfigureImagePaths();
		setupElements();

		// The observer method is named by a string here, so renaming updateProfileName means
		// changing both lines.
		NSNotificationCenter.defaultCenter().addObserver(this, DCProfileManager.CurrentProfileDidChangeNotification, "updateProfileName", null);
		NSNotificationCenter.defaultCenter().addObserver(this, GamePointManager.GamePointDidChangeNotification, "updateProfileName", null);
		// Fills the labels now; the observers only react to later changes.
		updateProfileName();
		playMusic();
	}

	/** Subclasses name their images and fonts here; the base menu has none. */
	protected void onConfigureImagePaths()
	{
	}

	/**
	 * Background, buttons, final positions, then the title. While the title is up, every tagged
	 * child (the buttons) stays hidden; the pop-in on appear shows them.
	 */
	protected void setupElements()
	{
		setMenuBackground();
		setupButtons();
		setupPositions();
		if (startWithTitle)
		{
			// Only direct children with a tag above zero are hidden: the buttons carry tags 1 to 6
			// and 8, and the background is given no tag.
			for (CCNode node : children_)
			{
				if (node.getTag() > 0)
					node.setVisible(false);
			}
			// The title is added after the hiding loop and given no tag, so it stays visible.
			setTitleView();
		}
	}

	public void setMenuBackground()
	{
		if (mMenuBackgroundPath != null)
		{
			mMenuBackground = new DCSprite(mMenuBackgroundPath);
			mMenuBackground.setAnchorPoint(0.5f, 0.5f);
			// The centred anchor and position, together with the full-screen stretch, make the
			// background cover every edge.
			GameUnit.scale(mMenuBackground, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
			mMenuBackground.setPosition(screenCenter());
			// Z order: background 0, buttons 10, title 1000, and its start button 1001.
			addChild(mMenuBackground, 0);
		}
	}

	/** The tags give the pop-in order. */
	public void setupButtons()
	{
		// A null path leaves the field null and the button absent. Every later use either checks
		// for null or goes through isTouched, which does. Tag 7 is unused.
		mProfileBtn = addButton(mProfileBtnPath, 1, 76, 32);
		mGamePoints = addButton(mGamePointsPath, 2, 407, 33);
		mMoreAppsBtn = addButton(mMoreAppsBtnPath, 3, 50, 280);
		mSettingBtn = addButton(mSettingBtnPath, 4, 120, 280);
		mPlayBtn = addButton(mPlayBtnPath, 5, 243, 265);
		mCardBtn = addButton(mCardBtnPath, 6, 360, 280);

		// No label is made when the button or the font is null. The constructor's call to
		// updateProfileName replaces the profile label's text at once.
		mPlayBtnLabel = addLabel(mPlayBtn, "Play", _playBtnLabelFont);
		mProfileBtnLabel = addLabel(mProfileBtn, "Create a profile", _profileBtnLabelFont);
		mGamePointsLabel = addLabel(mGamePoints, "0", _gamePointsLabelFont);
		addLabel(mCardBtn, "Cards", _cardBtnLabelFont);

		if (GameSetting.USING_DAILY_REWARDS)
			setupDailyRewardsButton();
	}

	private CCButton addButton(String path, int tag, float xibX, float xibY)
	{
		// Returns null for a missing path, so each caller must accept a null button.
		if (path == null)
			return null;
		CCButton button = new CCButton(path);
		button.setAnchorPoint(0.5f, 0.5f);
		button.setPosition(posFromXIB(xibX, xibY));
		button.setTag(tag);
		addChild(button, 10);
		return button;
	}

	private CCLabel_iPhone addLabel(CCButton button, String text, TextFormat font)
	{
		if (button == null || font == null)
			return null;
		CCLabel_iPhone label = CCLabel_iPhone.makeLabel(text, font);
		label.setAnchorPoint(0.5f, 0.5f);
		// The label sits at the button's centre; for example, a 120 by 40 button puts it at (60,
		// 20).
		button.setLabel(label, CGPoint.make(button.getContentSize().width / 2, button.getContentSize().height / 2));
		return label;
	}

	/** The rewards board with its gift icon; the manager's check then updates the icon. */
	public void setupDailyRewardsButton()
	{
		if (mRewardsButtonPath != null)
		{
			// Tag 8 makes the rewards board pop in after the other buttons.
			mRewardsButton = addButton(mRewardsButtonPath, 8, 145, 210);
			if (mRewardsGiftIconPath != null)
			{
				mRewardsGiftIcon = new DCSprite(mRewardsGiftIconPath);
				mRewardsGiftIcon.setAnchorPoint(0.5f, 0.5f);
				// The icon is a child of the board, not of the menu, so the hide and show loops
				// leave it alone and it follows the board's visibility.
				mRewardsGiftIcon.setPosition(mRewardsButton.getContentSize().width / 2, mRewardsButton.getContentSize().height / 2);
				mRewardsButton.addChild(mRewardsGiftIcon);
			}
			DailyRewardsManager.sharedManager().checkDailyRewards();
		}
	}

	/** The title screen and its start button, above every menu element. */
	public void setTitleView()
	{
		if (mTitleScreenPath != null)
		{
			mTitleScreen = new DCSprite(mTitleScreenPath);
			mTitleScreen.setAnchorPoint(0.5f, 0.5f);
			GameUnit.scale(mTitleScreen, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
			mTitleScreen.setPosition(screenCenter());
			addChild(mTitleScreen, 1000);
		}
		if (mTitleStartBtnPath != null)
		{
			mTitleStartBtn = new DCSprite(mTitleStartBtnPath);
			mTitleStartBtn.setAnchorPoint(0.5f, 0.5f);
			mTitleStartBtn.setPosition(posFromXIB(240, 260));
			addChild(mTitleStartBtn, 1001);
		}
	}

	/** Removes the title and lets the menu appear. */
	public void hideTitle()
	{
		// Cleared first, since onAppear returns at once while the flag is set.
		startWithTitle = false;
		if (mTitleScreen != null)
		{
			removeChild(mTitleScreen, true);
			// Nulled so that a second call removes nothing again.
			mTitleScreen = null;
		}
		if (mTitleStartBtn != null)
		{
			removeChild(mTitleStartBtn, true);
			mTitleStartBtn = null;
		}
		onAppear();
	}

	/** Waits while the title is up; then shows the buttons and pops them in. */
	@Override
	public void onAppear()
	{
		// While the title is up, the buttons stay hidden and the ad banner is not touched;
		// hideTitle calls this again.
		if (startWithTitle)
			return;
		for (CCNode node : children_)
		{
			if (node.getTag() > 0)
				node.setVisible(true);
		}
		// The buttons are made visible before the inherited appear step runs.
		super.onAppear();
		if (willShowAdBanner)
			rootViewController.showAdBanner();
		else
			rootViewController.hideAdBanner();
	}

	/** Refreshes the profile name and the game points (observer of both changes). */
	public void updateProfileName()
	{
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		curProfile = (profile != null) ? profile.name : "Create";
		if (mProfileBtnLabel != null)
			mProfileBtnLabel.setString(curProfile);

		curPoints = "" + GamePointManager.sharedManager().gamePoint();
		if (mGamePointsLabel != null)
			mGamePointsLabel.setString(curPoints);
	}

	/** Subclasses play their menu track here. */
	protected void playMusic()
	{
	}

	protected void playBtnOnClick()
	{
		// If createProfile returns null, the game still starts with no profile.
		if (DCProfileManager.sharedManager().getCurrentProfile() == null)
			autoGeneratedProfile();
		startGame();
		// The locking flag already swallows later touches; the button is disabled as well.
		mPlayBtn.setButtonEnable(false);
	}

	/** Creates, names, saves and selects a new profile. */
	protected void autoGeneratedProfile()
	{
		DCProfile profile = DCProfileManager.sharedManager().createProfile();
		if (profile != null)
		{
			// The name comes from the index; for example, index 3 gives "Player 3".
			profile.name = "Player " + profile.index;
			profile.setLastUpdatedDateNow();
			DCProfileManager.sharedManager().saveAllProfiles();
			DCProfileManager.sharedManager().setCurrentProfileIndex(profile.index);
		}
	}

	/** The menu stays (locked) until the loading view has faded in over it and hides it. */
	protected void startGame()
	{
		// Set before the state change so that any touch from now on is swallowed. Nothing in this
		// class clears it.
		locking = true;
		rootViewController.setNextProgramState(PROGRAM_STATE.PROGRAM_LOADING_STATE);
	}

	protected void showPrivacyPolicy()
	{
		if (privacyPolicyURL == null)
			return;
		try
		{
			// This is thrown when no installed app handles the URL; it is only logged.
			rootViewController.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyURL)));
		}
		catch (ActivityNotFoundException e)
		{
			Log.w("CCMenuView", "No application can open " + privacyPolicyURL);
		}
	}

	private static boolean isTouched(CCButton button, MotionEvent event)
	{
		// Hidden buttons, such as those under the title, never take a touch.
		return button != null && button.getVisible() && button.containsTouch(event);
	}

	/**
	 * A tap on the title hides it. On the menu each button opens what it names; the buttons a
	 * subclass adds are served by the subclass.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		if (locking)
			return true;

		// A tap anywhere, not only on the start button, hides the title.
		if (startWithTitle)
		{
			hideTitle();
			return true;
		}

		// Only the first button hit acts, so where buttons overlap, the earlier one in this chain
		// wins.
		if (isTouched(mPlayBtn, event))
		{
			playBtnOnClick();
		}
		else if (isTouched(mProfileBtn, event))
		{
			rootViewController.showProfile();
		}
		else if (isTouched(mGamePoints, event))
		{
			rootViewController.showInAppPurchase();
		}
		else if (isTouched(mSettingBtn, event))
		{
			// A null instance leaves the tap without effect; the same holds for the card and
			// rewards views.
			CCSettingView settingView = (CCSettingView) AutoClass.newInstance("com.velvovan.dcgt.setting.CCSettingView");
			if (settingView != null)
			{
				settingView.setRootViewController(rootViewController);
				settingView.showView();
			}
		}
		else if (isTouched(mMoreAppsBtn, event))
		{
			rootViewController.showFeaturedApps();
		}
		else if (isTouched(mCardBtn, event))
		{
			PrettyCardCollectionView cardView = (PrettyCardCollectionView) AutoClass.newInstance("com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionView");
			if (cardView != null)
				cardView.showView();
		}
		else if (isTouched(mRewardsButton, event))
		{
			DailyRewardsViewController rewardsView = (DailyRewardsViewController) AutoClass.newInstance("com.velvovan.dcgt.dailyRewards.DailyRewardsViewController");
			if (rewardsView != null)
				rewardsView.showView();
		}

		// The inherited handler still sees every touch that gets here, whether or not a button
		// acted.
		return super.ccTouchesBegan(event);
	}
}
