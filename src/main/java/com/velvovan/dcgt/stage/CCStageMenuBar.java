/*
 * Builds the stage's top HUD layer: a background strip, pause/report/back/ready/quest buttons, and
 * text labels for time, day, score, money, level and experience, all placed from the device screen
 * size and image scale. The constructor calls onConfigureImagePaths to choose asset paths and
 * fonts, then setupElements builds the background, buttons and labels and ends with the
 * setupPositions hook, so subclasses can restyle or rearrange by overriding these steps. A null
 * path or font skips the element it would feed, and later placement checks for those gaps. Game
 * code pushes text through the set...Display methods and animates deltas with showChangeMoney and
 * showChangeScore. Touches are hit-tested in ccTouchesBegan, and each button action is wrapped in
 * a Runnable handed to the StageViewController's post.
 */
package com.velvovan.dcgt.stage;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCLayer;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.CHANGE_STYLE;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestReport;
import com.velvovan.prettytemplate.QuestSystem.QuestItem;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.actions.ease.CCEaseOut;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

/**
 * Child z-orders rise from the background (1) through the buttons and labels, so later HUD pieces
 * draw over earlier ones; the floating change labels use 100 and 101 to sit above everything.
 */
public class CCStageMenuBar extends DCLayer
{
	/**
	 * Set through setStageViewController; the pause, report, back and ready handlers do nothing
	 * while this is null.
	 */
	protected StageViewController stageViewController;
	/**
	 * Replaced on every report press; the previous view gets removeView before the new one is
	 * created.
	 */
	public CCStageReportView reportView;
	
	protected DCSprite mBGImage;
	protected CCButton mPauseButton;
	protected CCButton mReportButton;
	protected CCButton mBackButton;
	protected CCButton mReadyButton;
	public CCButton mQuestButton;
	
	public PrettyQuestReport mQuestReportView;
	protected DCSprite mTimeIcon;
	protected DCSprite mDayIcon;
	protected DCSprite mScoreIcon;
	protected DCSprite mMoneyIcon;
	
	protected CCLabel_iPhone mTimeLabel;
	protected CCLabel_iPhone mDayLabel;
	protected CCLabel mReadyButtonLabel;
	protected CCLabel_iPhone mReadyButtonLabel2;
	protected CCLabel_iPhone mScoreLabel;
	protected CCLabel_iPhone mMoneyLabel;
	protected CCLabel_iPhone mChangeMoneyLabel;
	protected CCLabel_iPhone mChangeScoreLabel;
	protected CCLabel_iPhone mLevelLabel;
	protected CCLabel_iPhone mExpLabel;
	
	/**
	 * Widths in game units, turned into pixels with GameUnit.pixelLengthFromUnitLength: the full
	 * padding separates one icon/label group from the next, and the sub padding separates an icon
	 * from its own label.
	 */
	protected final float mPaddingUnitWidth = 1.0f;
	protected final float mSubPaddingUnitWidth = 0.4f;
	
	protected TextFormat mSmallCharFont;
	protected TextFormat mReadyBtnLblFont;

	/**
	 * Each path chooses whether an element exists: setupButtons and setupInfoLabels skip any
	 * element whose path is null.
	 */
	protected String mBGImagePath;
	protected String mPauseButtonPath;
	protected String mReportButtonPath;
	protected String mTimeIconPath;
	protected String mDayIconPath=null;
	protected String mScoreIconPath=null;
	protected String mMoneyIconPath=null;
	protected String mBackButtonPath;
	protected String mReadyButtonPath;
	protected String mQuestButtonPath;
	
	/**
	 * When false, ccTouchesBegan still returns true for every touch but runs no button action.
	 */
	protected boolean mMenuBarEnable = true;
	
	/**
	 * Order matters: paths and fonts must be set before setupElements reads them. Java runs a
	 * subclass's override of either hook before that subclass's own field initializers.
	 */
	public CCStageMenuBar()
	{
		super();
		onConfigureImagePaths();
		setupElements();
	}
	
	/**
	 * Default asset set. A null quest path means the base bar builds no quest button; subclasses
	 * can set one.
	 */
	protected void onConfigureImagePaths()
	{
		mSmallCharFont = TextFormatManager.sharedManager().getTextFormat("SMALL_TEXT");
		mReadyBtnLblFont = TextFormatManager.sharedManager().getTextFormat("SMALL_TEXT");
		
		mBGImagePath = "ui_gamemenu_bar.jpg";
		mPauseButtonPath = "ui_gamemenu_pause.png";
		mReportButtonPath = "ui_gamemenu_bar_middle.png";
		mTimeIconPath = "ui_gamemenu_icon_clock.png";
		mDayIconPath = "ui_gamemenu_icon_day.png";
		mScoreIconPath = "ui_gamemenu_icon_happy.png";
		mMoneyIconPath = "ui_gamemenu_icon_money.png";
		mBackButtonPath = "ui_gamemenu_map.png";
		mReadyButtonPath = "btn_bg_small.png";
		mQuestButtonPath=null;
	}

	/**
	 * Background comes first because every label row is centred on mBGImage's height. Buttons come
	 * before labels because the time icon is placed after mBackButton and the fallback time label
	 * after mPauseButton.
	 */
	protected void setupElements()
	{
		setupBackgroundSprite();
		setupButtons();
		setupInfoLabels();
		setupPositions();
		this.setIsTouchEnabled(true);
		DCGraphicEngine.sharedManager().layer().setIsTouchEnabled(true);
	}
	
	/**
	 * Registers as a targeted delegate with the lowest possible priority value, which cocos2d
	 * serves first, and with swallowing on. A true return from ccTouchesBegan therefore keeps the
	 * touch from reaching other handlers.
	 */
	protected void registerWithTouchDispatcher()
	{
	    CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, Integer.MIN_VALUE, true);
	}

	/**
	 * Anchored top-left at the screen's top edge and stretched only horizontally. For example, a
	 * 480-wide image on a 960-wide screen gets scaleX 2 and keeps its texture height.
	 */
	protected void setupBackgroundSprite()
	{
		CGSize stageSize = GameUnit.getDeviceScreenSize();
		mBGImage = new DCSprite(mBGImagePath);
		CGSize bgSize = mBGImage.getContentSize();
		mBGImage.setAnchorPoint(0,1);
		mBGImage.setPosition(0, stageSize.height);
		mBGImage.setScaleX(stageSize.width/bgSize.width);
		this.addChild(mBGImage, 1);
	}
	
	protected void setupButtons()
	{
		final float menuLeftPadding = 0.f;
		final float menuRightPadding = 10.f;
		final float menuTopPadding = 5.5f;
		
		CGSize stageSize = GameUnit.getDeviceScreenSize();
		
		if (mPauseButtonPath != null) {
			mPauseButton = new CCButton(mPauseButtonPath);
			mPauseButton.setAnchorPoint(0,1);
			// With a top anchor, adding menuTopPadding times the image scale lifts the button 5.5
			// scaled points above the screen's top edge.
			mPauseButton.setPosition(menuLeftPadding, stageSize.height + menuTopPadding*GameUnit.getImageScale().width);
			this.addChild(mPauseButton, 2);
			mPauseButton.setTouchPriorityOffset(1048576);
			// Priority is x + y*1024, rounded. A button at (0, 320) gives 0 + 327680 = 327680,
			// passed together with the 1048576 offset set just before.
			mPauseButton.resetTouchPriority(Math.round(mPauseButton.getPosition().x + mPauseButton.getPosition().y*1024.0f), true);
		}
			
		if (mReportButtonPath != null) {
			mReportButton = new CCButton(mReportButtonPath);
			mReportButton.setAnimationEnabled(false);
			mReportButton.setAnchorPoint(0.5f,1);
			// Top-centre anchor puts the report button in the middle of the strip.
			mReportButton.setPosition(stageSize.width/2, stageSize.height);
			this.addChild(mReportButton, 3);
		}
			
		if (mBackButtonPath != null) {
			mBackButton = new CCButton(mBackButtonPath);
			mBackButton.setAnchorPoint(0,1);
			mBackButton.setPosition(0, stageSize.height);
			this.addChild(mBackButton, 4);
			mBackButton.setTouchPriorityOffset(1048576);
			mBackButton.resetTouchPriority(Math.round(mBackButton.getPosition().x + mBackButton.getPosition().y*1024.0f), true);
		}
			
		if (mReadyButtonPath != null) {
			mReadyButton = new CCButton(mReadyButtonPath);
			mReadyButton.setAnchorPoint(1, 0);
			// Bottom-right anchor: the right edge sits 10 pixels in from the screen edge and the
			// bottom sits 60 pixels below the screen top.
			mReadyButton.setPosition( stageSize.width - menuRightPadding, stageSize.height - 60 );
			this.addChild(mReadyButton, 5);
			mReadyButton.setTouchPriorityOffset(1048576);
			mReadyButton.resetTouchPriority(Math.round(mReadyButton.getPosition().x + mReadyButton.getPosition().y*1024.0f), true);
		}
		
		if (mReadyBtnLblFont != null){
			mReadyButtonLabel2 = CCLabel_iPhone.makeLabel("Next Day", mReadyBtnLblFont);
			mReadyButtonLabel2.setScale(GameUnit.getImageScale().width);
			mReadyButtonLabel2.setAnchorPoint(0.5f, 0.5f);
			// The label is centred in the ready button's unscaled content box.
			mReadyButton.setLabel(mReadyButtonLabel2, CGPoint.make(mReadyButton.getContentSize().width/2, mReadyButton.getContentSize().height/2));
		}
		
		if (mQuestButtonPath!=null){
			mQuestButton= new CCButton(mQuestButtonPath);
			mQuestButton.setAnchorPoint(0.5f,0.5f);
			// Centre placed one padding unit in from both the left edge and the top edge.
			mQuestButton.setPosition(GameUnit.pixelLengthFromUnitLength(mPaddingUnitWidth), stageSize.height-GameUnit.pixelLengthFromUnitLength(mPaddingUnitWidth));
			this.addChild(mQuestButton);
		}
			
	}

	/**
	 * The left row runs outward from the back or pause button (time, then day). The right row runs
	 * inward from the screen edge (score, then money). Every row item is vertically centred at
	 * screen height minus half the background's unscaled height.
	 */
	protected void setupInfoLabels()
	{
		CGSize stageSize = GameUnit.getDeviceScreenSize();
		
		if (mTimeIconPath != null) {
			mTimeIcon = new DCSprite(mTimeIconPath);
			this.addChild(mTimeIcon, 4);
			mTimeIcon.setAnchorPoint(0,0.5f);
			// x is the back button's right edge (position plus width times scale) plus one padding
			// unit.
			mTimeIcon.setPosition(mBackButton.getPosition().x+mBackButton.getContentSize().width*mBackButton.getScale()+GameUnit.pixelLengthFromUnitLength(mPaddingUnitWidth),
					stageSize.height-mBGImage.getContentSize().height/2);

			if (mSmallCharFont != null) {
				mTimeLabel = CCLabel_iPhone.makeLabel("00:00", mSmallCharFont);
				mTimeLabel.setScale(GameUnit.getImageScale().width);
				this.addChild(mTimeLabel, 5);
				mTimeLabel.setAnchorPoint(0,0.5f);
				// Follows the time icon's unscaled width, with the smaller sub padding, because
				// the icon and label form one group.
				mTimeLabel.setPosition(mTimeIcon.getPosition().x+mTimeIcon.getContentSize().width+GameUnit.pixelLengthFromUnitLength(mSubPaddingUnitWidth),
						stageSize.height-mBGImage.getContentSize().height/2);
			}
		} else if (mSmallCharFont != null) {
			mTimeLabel = CCLabel_iPhone.makeLabel("00:00", mSmallCharFont, false);
			mTimeLabel.setScale(GameUnit.getImageScale().width);
			this.addChild(mTimeLabel, 5);
			mTimeLabel.setAnchorPoint(0,0.5f);
			mTimeLabel.setPosition(mPauseButton.getPosition().x+mPauseButton.getContentSize().width+GameUnit.pixelLengthFromUnitLength(mPaddingUnitWidth),
					stageSize.height-mBGImage.getContentSize().height/2);
		}
		
		// The day group needs mTimeLabel because its x starts from that label's position plus its
		// width.
		if (mDayIconPath != null && mTimeLabel!=null) {
			mDayIcon = new DCSprite(mDayIconPath);
			this.addChild(mDayIcon, 6);
			mDayIcon.setAnchorPoint(0,0.5f);
			mDayIcon.setPosition(mTimeLabel.getPosition().x+mTimeLabel.getContentSize().width+GameUnit.pixelLengthFromUnitLength(mPaddingUnitWidth),
					stageSize.height-mBGImage.getContentSize().height/2);

			if (mSmallCharFont != null) {
				mDayLabel = CCLabel_iPhone.makeLabel("0000", mSmallCharFont, false);
				mTimeLabel.setScale(GameUnit.getImageScale().width);
				mDayLabel.setScale(GameUnit.getImageScale().width);
				this.addChild(mDayLabel, 7);
				mDayLabel.setAnchorPoint(0,0.5f);
				mDayLabel.setPosition(mDayIcon.getPosition().x+mDayIcon.getContentSize().width+GameUnit.pixelLengthFromUnitLength(mSubPaddingUnitWidth),
						stageSize.height-mBGImage.getContentSize().height/2);
			}
		} else if (mSmallCharFont != null && mTimeLabel!=null) {
			mDayLabel = CCLabel_iPhone.makeLabel("0000", mSmallCharFont, false);
			mTimeLabel.setScale(GameUnit.getImageScale().width);
			mDayLabel.setScale(GameUnit.getImageScale().width);
			this.addChild(mDayLabel, 7);
			mDayLabel.setAnchorPoint(0,0.5f);
			mDayLabel.setPosition(mTimeLabel.getPosition().x+mTimeLabel.getContentSize().width+GameUnit.pixelLengthFromUnitLength(mPaddingUnitWidth),
					stageSize.height-mBGImage.getContentSize().height/2);
		}
		
		// Anchored at its left edge but placed at screen width minus its own width minus sub
		// padding, so it ends just inside the right edge.
		if (mSmallCharFont != null) {
			mScoreLabel = CCLabel_iPhone.makeLabel("00000000", mSmallCharFont, false);
			mScoreLabel.setScale(GameUnit.getImageScale().width);
			addChild(mScoreLabel, 8);
			mScoreLabel.setAnchorPoint(0,0.5f);
			mScoreLabel.setPosition(stageSize.width-mScoreLabel.getContentSize().width-GameUnit.pixelLengthFromUnitLength(mSubPaddingUnitWidth),
					stageSize.height-mBGImage.getContentSize().height/2);
		}
		
		// Right anchor puts the score icon's right edge one sub padding left of the score label.
		if (mScoreIconPath != null && mScoreLabel!=null) {
			mScoreIcon = new DCSprite(mScoreIconPath);
			addChild(mScoreIcon, 9);
			mScoreIcon.setAnchorPoint(1,0.5f);
			mScoreIcon.setPosition(mScoreLabel.getPosition().x-GameUnit.pixelLengthFromUnitLength(mSubPaddingUnitWidth),
					stageSize.height-mBGImage.getContentSize().height/2);
			
			if (mSmallCharFont != null &&mScoreIcon!=null) {
				mMoneyLabel = CCLabel_iPhone.makeLabel("00000000", mSmallCharFont, false);
				mMoneyLabel.setScale(GameUnit.getImageScale().width);
				addChild(mMoneyLabel, 10);
				mMoneyLabel.setAnchorPoint(0,0.5f);
				mMoneyLabel.localize = false;
				// x = icon x − icon width − padding − label width, so the label's right edge ends
				// one padding unit left of the score icon's left edge.
				mMoneyLabel.setPosition(mScoreIcon.getPosition().x-mScoreIcon.getContentSize().width-GameUnit.pixelLengthFromUnitLength(mPaddingUnitWidth)-mMoneyLabel.getContentSize().width,
						stageSize.height-mBGImage.getContentSize().height/2);
			}
		} else if (mSmallCharFont != null && mScoreLabel!=null) {
			mMoneyLabel = CCLabel_iPhone.makeLabel("00000000", mSmallCharFont, false);
			mMoneyLabel.setScale(GameUnit.getImageScale().width);
			addChild(mMoneyLabel, 10);
			mMoneyLabel.setAnchorPoint(0,0.5f);
			mMoneyLabel.localize = false;
			// Without a score icon, the money label goes left of the score label instead. That x
			// subtracts the score label's width from its left-edge position.
			mMoneyLabel.setPosition(mScoreLabel.getPosition().x-mScoreLabel.getContentSize().width-GameUnit.pixelLengthFromUnitLength(mPaddingUnitWidth)-mMoneyLabel.getContentSize().width,
					stageSize.height-mBGImage.getContentSize().height/2);	
		}
		
		if (mMoneyIconPath != null && mMoneyLabel!=null) {
			mMoneyIcon = new DCSprite(mMoneyIconPath);
			addChild(mMoneyIcon, 11);
			mMoneyIcon.setAnchorPoint(1,0.5f);
			// Right-anchored just left of the money label, mirroring the score icon.
			mMoneyIcon.setPosition(mMoneyLabel.getPosition().x-GameUnit.pixelLengthFromUnitLength(mSubPaddingUnitWidth),
					stageSize.height-mBGImage.getContentSize().height/2);
		}
		
		// Top-centre of the screen. In HD it drops by twice the image scale.
		if (mSmallCharFont != null) {
			mLevelLabel = CCLabel_iPhone.makeLabel("LV 000", mSmallCharFont, false);
			mLevelLabel.setScale(GameUnit.getImageScale().width);
			mLevelLabel.localize = false;
			addChild(mLevelLabel, 11);
			mLevelLabel.setAnchorPoint(0.5f,1);
			if(GameUnit.isUsingHD())
			{
				
				mLevelLabel.setPosition(stageSize.width/2, stageSize.height-GameUnit.getImageScale().width*2);
				
			}
			else
			{
				mLevelLabel.setPosition(stageSize.width/2, stageSize.height);
			}
			
		}
		
		if (mSmallCharFont != null && mLevelLabel!=null) {
			mExpLabel = CCLabel_iPhone.makeLabel("EXP 000", mSmallCharFont, false);
			mExpLabel.setScale(GameUnit.getImageScale().width);
			mExpLabel.localize = false;
			addChild(mExpLabel, 12);
			mExpLabel.setAnchorPoint(0.5f,1);
			if(GameUnit.isUsingHD())
			{
				// In HD the experience label goes below the level label's scaled height plus a gap
				// of 6 image-scale units. Otherwise it goes one unscaled level-label height below.
				mExpLabel.setPosition(stageSize.width/2, mLevelLabel.getPosition().y-(mLevelLabel.getContentSize().height*mLevelLabel.getScaleY())-6*GameUnit.getImageScale().width);
			}
			else
			{
				mExpLabel.setPosition(stageSize.width/2, mLevelLabel.getPosition().y-(mLevelLabel.getContentSize().height));
			}	
		}
	}
	
	/**
	 * Runs last in setupElements, after every element exists.
	 */
	protected void setupPositions()
	{
		// Hook for subclasses to adjust the layout
	}
	
	/**
	 * One label is reused for each money change. stopAllActions cancels a float still running, and
	 * the opacity reset undoes a finished fade-out.
	 */
	public void showChangeMoney(String changeMoney, CHANGE_STYLE cs)
	{
		if (mChangeMoneyLabel == null && mSmallCharFont != null) {
			mChangeMoneyLabel = CCLabel_iPhone.makeLabel(changeMoney, mSmallCharFont, false);
			mChangeMoneyLabel.setScale(mMoneyLabel.getScale());
			mChangeMoneyLabel.setAnchorPoint(mMoneyLabel.getAnchorPoint());
			addChild(mChangeMoneyLabel, 100);
		} else {
			mChangeMoneyLabel.stopAllActions();
		}
		mChangeMoneyLabel.setOpacity(255);
		// The float starts 1.5 scaled label heights below the money label and, over 2 seconds,
		// moves up to 0.5 heights below; then it fades out over 0.5 seconds, with ease-out on the
		// whole sequence. Example: label y 300, height 20, scale 1 gives a start y of 270 and an
		// end y of 290.
		mChangeMoneyLabel.setPosition(mMoneyLabel.getPosition().x, mMoneyLabel.getPosition().y-1.5f*mMoneyLabel.getContentSize().height*mMoneyLabel.getScaleY());
		// Green for CHANGE_STYLE_UP, red for any other style.
		if(cs==CHANGE_STYLE.CHANGE_STYLE_UP)
			mChangeMoneyLabel.setColor(ccColor3B.ccGREEN);
		else
			mChangeMoneyLabel.setColor(ccColor3B.ccRED);
		mChangeMoneyLabel.setString(changeMoney);
		
		mChangeMoneyLabel.runAction(CCEaseOut.action(CCSequence.actions(CCMoveTo.action(2,CGPoint.make(mMoneyLabel.getPosition().x,
				mMoneyLabel.getPosition().y-mMoneyLabel.getContentSize().height*0.5f*mMoneyLabel.getScaleY())),
				CCFadeOut.action(0.5f))));
	}
	
	/**
	 * Same float-and-fade routine as showChangeMoney, tied to the score label and drawn one z
	 * level higher.
	 */
	public void showChangeScore(String changeScore, CHANGE_STYLE cs)
	{
		if (mChangeScoreLabel == null && mSmallCharFont != null) {
			mChangeScoreLabel = CCLabel_iPhone.makeLabel(changeScore, mSmallCharFont, false);
			mChangeScoreLabel.setScale(mScoreLabel.getScale());
			mChangeScoreLabel.setAnchorPoint(mScoreLabel.getAnchorPoint());
			addChild(mChangeScoreLabel, 101);
		} else {
			mChangeScoreLabel.stopAllActions();
		}
		mChangeScoreLabel.setOpacity(255);
		mChangeScoreLabel.setPosition(mScoreLabel.getPosition().x, mScoreLabel.getPosition().y-1.5f*mScoreLabel.getContentSize().height*mScoreLabel.getScaleY());
		if(cs==CHANGE_STYLE.CHANGE_STYLE_UP)
			mChangeScoreLabel.setColor(ccColor3B.ccGREEN);
		else
			mChangeScoreLabel.setColor(ccColor3B.ccRED);
		mChangeScoreLabel.setString(changeScore);
		mChangeScoreLabel.runAction(CCEaseOut.action(CCSequence.actions(CCMoveTo.action(2,CGPoint.make(mScoreLabel.getPosition().x,
				mScoreLabel.getPosition().y-mScoreLabel.getContentSize().height*0.5f*mScoreLabel.getScaleY())),
				CCFadeOut.action(0.5f))));
	}
	
	public void setStageViewController(StageViewController svc) { stageViewController = svc; }
	
	/**
	 * Each display setter ignores its text when the matching label was not built.
	 */
	public void setTimeDisplay(String time)
	{
		if (mTimeLabel != null)
			mTimeLabel.setString(time);
	}
	
	public void setDayDisplay(String day)
	{
		if (mDayLabel != null)
			mDayLabel.setString(day);
	}
	
	public void setScoreDisplay(String score)
	{
		if (mScoreLabel != null) {
			mScoreLabel.setString(score);
		}
	}
	
	public void setMoneyDisplay(String money)
	{
		if (mMoneyLabel != null) {
			mMoneyLabel.setString(money);
		}
	}
		
	public void setLevelDisplay(String str)
	{
		if (mLevelLabel != null) {
			mLevelLabel.setString(str);
		}
	}
	
	public void setExpDisplay(String str)
	{
		if (mExpLabel != null) {
			mExpLabel.setString(str);
		}
	}
	
	/**
	 * Inside the anonymous Runnable, this refers to the Runnable itself, and that is the object
	 * the controller's pauseOnClick receives.
	 */
	public void pauseOnClick()
	{
		Log.d("CCStageMenuBar", "pauseOnClick");
		if (stageViewController != null) {
			stageViewController.post(new Runnable() {
				public void run() {
					stageViewController.pauseOnClick(this);
				}
			});
		}
	}
	
	/**
	 * Every press builds a fresh report view by class name through AutoClass.newInstance, after
	 * removing any view still held in reportView.
	 */
	public void reportOnClick()
	{
		Log.d("CCStageMenuBar", "reportOnClick");
		if (stageViewController != null) {
			stageViewController.post(new Runnable() {
				public void run() {
					if (reportView != null) {
						reportView.removeView();
					}
					reportView = (CCStageReportView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageReportView");
					reportView.setStageViewController(stageViewController);
					reportView.showView();
				}
			});
		}
	}
	
	public void backOnClick()
	{
		if (stageViewController != null) {
			stageViewController.post(new Runnable() {
				public void run() {
					stageViewController.mStage.quitGame();
				}
			});
		}
	}
	
	/**
	 * The ready button is disabled at once in the calling code, not inside the posted Runnable.
	 */
	public void readyOnClick()
	{
		if (stageViewController != null) {
			stageViewController.post(new Runnable() {
				public void run() {
					stageViewController.mStage.stagePrepareEnd();
				}
			});
			mReadyButton.setButtonEnable(false);
		}
	}
	
	/**
	 * Opens the report for the first active quest, element 0; an empty active list does nothing.
	 */
	public void QuestOnClick()
	{
		if (stageViewController.mStage.mQuestController.getActiveQuests().size()>0){
			QuestItem q=(QuestItem) stageViewController.mStage.mQuestController.getActiveQuests().elementAt(0);
			stageViewController.mStage.showQuestReportView(q);
		}
	}

	
	/**
	 * Pause and the back/ready pair are exclusive: enabling pause shows it and hides the other
	 * two, and the reverse. Visibility matters because ccTouchesBegan skips hidden pause, back,
	 * ready and quest buttons.
	 */
	public void setPauseEnable(boolean enable)
	{
		if(mPauseButton!=null)
		{
			mPauseButton.setButtonEnable(enable);
			mPauseButton.setVisible(enable);
		}
		if(mBackButton!=null)
		{
			mBackButton.setButtonEnable(!enable);
			mBackButton.setVisible(!enable);
		}
		if(mReadyButton!=null)
		{
			mReadyButton.setButtonEnable(!enable);
			mReadyButton.setVisible(!enable);
		}
		
	}
	
	public void setMenuBarEnable(boolean menuBarEnable)
	{
		mMenuBarEnable = menuBarEnable;
	}
		
	public void update(float dt)
	{
		super.update(dt);
	}
	
	/**
	 * Checks buttons in a fixed order (pause, report, back, ready, quest), and the first hit wins.
	 * The report button is tested without a visibility check. Returning true claims the touch; the
	 * ready button is disabled again after readyOnClick.
	 */
	public boolean ccTouchesBegan(MotionEvent event)
	{
		// A disabled menu bar still swallows the touch
		boolean isTouchHandled = !mMenuBarEnable;
		
		if(mMenuBarEnable)
		{
			if (mPauseButton != null && mPauseButton.containsTouch(event) && mPauseButton.getVisible()) {
				isTouchHandled = true;
				pauseOnClick();
			} else if (mReportButton != null && mReportButton.containsTouch(event)) {
				isTouchHandled = true;
				reportOnClick();
			} else if (mBackButton != null && mBackButton.containsTouch(event) && mBackButton.getVisible()) {
				isTouchHandled = true;
				backOnClick();
			} else if (mReadyButton != null && mReadyButton.containsTouch(event) && mReadyButton.getVisible()) {
				isTouchHandled = true;
				Log.d("touch", "READY TOUCHED");
				readyOnClick();
				mReadyButton.setButtonEnable(false);
			} else if (mQuestButton != null && mQuestButton.containsTouch(event)&& mQuestButton.getVisible()) {
				isTouchHandled = true;
				QuestOnClick();
			}
		}
				
		return isTouchHandled;
	}

	public void setDCGraphicEngine(DCGraphicEngine dcge)
	{
		super.setDCGraphicEngine(dcge);
	}

	/**
	 * Every action fires on touch-down, so moved, ended and cancelled never claim a touch.
	 */
	public boolean ccTouchesMoved(MotionEvent event)
	{
		return false;
	}
	
	public boolean ccTouchesEnded(MotionEvent event)
	{
		return false;
	}
	
	public boolean ccTouchesCancelled(MotionEvent event)
	{
		return false;
	}
	
	/**
	 * Maps a point from a 480x320 top-left-origin layout to device coordinates. When the matching
	 * detect flag is on, x and y are first rescaled to 1024x768 (HD) or 320x240 (LD).
	 */
	public CGPoint posFromXIB(float x, float y)
	{		
		float width = 480.f;

		if( GameSetting.DETECT_HD && GameUnit.isUsingHD())
		{
			x = x*1024.0f/480.f;
			y = y*768.0f/320.f;
		}
		if( GameSetting.DETECT_LD && GameUnit.isUsingLD())
		{			
			x = x*320.f/480.f;
			y = y*240.0f/320.f;
		}
		// The layout width is taken from the current HD/LD mode alone, without checking the detect
		// flags.
		if (GameUnit.isUsingHD())
		{
			width = 1024.0f;
		}
		else if (GameUnit.isUsingLD())
		{
			width = 320.f;
		}

		// Centres a layout of width × image scale horizontally and flips y. Example: a 480 layout
		// on a 480x320 screen at scale 1 maps (100, 20) to (100, 300). In HD with both detect
		// flags on, x 240 becomes 512, which at scale 1 on a 1024-wide screen stays 512.
		float px = (GameUnit.getDeviceScreenSize().width-GameUnit.getImageScale().width*width)/2+GameUnit.getImageScale().width*x; //adjust the x 
		float py = GameUnit.getDeviceScreenSize().height-GameUnit.getImageScale().height*y;
		return CGPoint.ccp(px,py);
	}
}
