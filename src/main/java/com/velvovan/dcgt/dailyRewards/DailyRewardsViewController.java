/*
 * Builds a daily-rewards screen on a stage view and refreshes its countdown from the shared
 * DailyRewardsManager. The constructor runs three steps in order: onConfigureImagePaths sets image
 * paths and fonts, setupElements builds the background, buttons, labels and one cell per cycle day
 * from them, and then updateTime is scheduled at 1/30 s. Each tick compares the manager's current
 * time with the last reward time and interval, and the timer label shows a countdown, READY! or a
 * connection status. Touches on the close button hide the view and stop the schedule, while the
 * collect button asks the manager to collect and resets the button texture on success.
 */
package com.velvovan.dcgt.dailyRewards;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSTimer;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.actions.CCScheduler;

public class DailyRewardsViewController extends CCStageView
{
	protected DCSprite mBGImage;
	protected String mBGImagePath;
	protected DCSprite mRecommendationImage;
	protected String mRecommendationImagePath;
	protected DCSprite mPurchaseSuggestionImage;
	protected String mPurchaseSuggestionImagePath;
	protected DCSprite mTimerBgImage;
	protected String mTimerBgImagePath;
	protected String mRewardBGImagePath;

	// current day reward
	protected String mCurrentRewardBGImagePath;

	protected String mMoneyIconImagePath;
	protected String mGamePointIconImagePath;
	protected String mRewardGainedImagePath;

	protected CCButton mCloseBtn;
	protected String mCloseBtnImagePath;
	protected CCButton mCollectRewardsBtn;
	protected String mCollectRewardsBtnOnImagePath;
	protected String mCollectRewardsBtnOffImagePath;

	protected CCLabel_iPhone mTitleLbl;
	protected CCLabel_iPhone mCollectRewardsBtnbl;
	protected CCLabel_iPhone mTimerLbl;

	protected PrettyStage stage;
	protected CCScheduler scheduler;

	protected NSTimer updateTimer;

	protected int FirstCellPosX = 0;

	protected TextFormat mTitleFont;
	protected TextFormat mRewardDayFont;
	protected TextFormat mRewardValueFont;

	protected TextFormat mCollectRewardsBtnFont;

	protected TextFormat mTimerFont;

	protected NSMutableArray mRewardsArray = new NSMutableArray();

	public DailyRewardsViewController()
	{
		super();
		// The setup methods below read these paths and fonts, so they must be set first; in the
		// other order every null check would skip its element.
		onConfigureImagePaths();
		setupElements();

		DailyRewardsManager.sharedManager().checkDailyRewards();

		// The method is scheduled by name, and hideView unschedules the same string, so both must
		// match the updateTime method name.
		schedule("updateTime", 1.0f / 30.0f);
	}

	protected void onConfigureImagePaths()
	{
		mBGImagePath = "";
		mRecommendationImagePath = "";
		mPurchaseSuggestionImagePath = "";
		mTimerBgImagePath = "";

		mCollectRewardsBtnOnImagePath = "";
		mCollectRewardsBtnOffImagePath = "";

		mCloseBtnImagePath = "";

		mTitleFont = TextFormatManager.sharedManager().getTextFormat(
			"SMALL_TEXT");

		mCollectRewardsBtnFont = TextFormatManager.sharedManager()
				.getTextFormat("NORMAL_TEXT");

		mTimerFont = TextFormatManager.sharedManager().getTextFormat(
			"NORMAL_TEXT");

	}

	protected void setupElements()
	{
		setupBackgroundSprite();
		setupSprites();
		setupLabels();
		setupPositions();
	}

	protected void setupBackgroundSprite()
	{
		// A null path leaves mBGImage unset, and no background is added.
		if (mBGImagePath != null)
		{
			mBGImage = new DCSprite(mBGImagePath);
			mBGImage.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mBGImage, false);
			GameUnit.scale(mBGImage, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
			mBGImage.setPosition(STAGESIZE.width / 2, STAGESIZE.height / 2);
			addChild(mBGImage, 1);
		}
	}

	protected void setupSprites()
	{
		if (mTitleFont != null)
		{
			mTitleLbl = new CCLabel_iPhone("Daily Rewards", mTitleFont);
			mTitleLbl.setAnchorPoint(.5f, .5f);
			mTitleLbl.setPosition(posFromXIB(240, 40));
			mTitleLbl.setScale(PIXELSCALE);
			addChild(mTitleLbl, 2);
		}

		if (mCloseBtnImagePath != null)
		{
			mCloseBtn = new CCButton(mCloseBtnImagePath);
			mCloseBtn.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mCloseBtn, false);
			GameUnit.scale(mCloseBtn, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
			mCloseBtn.setPosition(posFromXIB(456, 22));
			mCloseBtn.setVisible(true);
			addChild(mCloseBtn, 2);
		}

		// The button is created with the off texture; handleRewardReady later swaps in the on
		// texture once the interval has passed.
		if (mCollectRewardsBtnOffImagePath != null)
		{
			mCollectRewardsBtn = new CCButton(mCollectRewardsBtnOffImagePath);
			mCollectRewardsBtn.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mCollectRewardsBtn, false);
			GameUnit.scale(mCollectRewardsBtn, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
			mCollectRewardsBtn.setPosition(posFromXIB(241, 179));
			addChild(mCollectRewardsBtn, 3);

			if (mCollectRewardsBtnFont != null)
			{
				mCollectRewardsBtnbl = CCLabel_iPhone.makeLabel("COLLECT",
						mCollectRewardsBtnFont);
				mCollectRewardsBtnbl.setAnchorPoint(.5f, .5f);
				mCollectRewardsBtnbl.setPosition(
						mCollectRewardsBtn.getContentSize().width / 2,
						mCollectRewardsBtn.getContentSize().height / 2);
				mCollectRewardsBtn.addChild(mCollectRewardsBtnbl, 1);
			}
		}

		if (mPurchaseSuggestionImagePath != null)
		{
			mPurchaseSuggestionImage = new DCSprite(mPurchaseSuggestionImagePath);
			mPurchaseSuggestionImage.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mPurchaseSuggestionImage, false);
			GameUnit.scale(mPurchaseSuggestionImage,
					GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
			mPurchaseSuggestionImage.setPosition(posFromXIB(268, 266));
			addChild(mPurchaseSuggestionImage, 2);
		}

		if (mRecommendationImagePath != null)
		{
			mRecommendationImage = new DCSprite(mRecommendationImagePath);
			mRecommendationImage.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mRecommendationImage, false);
			GameUnit.scale(mRecommendationImage, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
			mRecommendationImage.setPosition(posFromXIB(58, 254));
			addChild(mRecommendationImage, 2);
		}

		if (mTimerFont != null)
		{
			mTimerLbl = new CCLabel_iPhone("00:00", mTimerFont);
			mTimerLbl.setAnchorPoint(.5f, .5f);
			mTimerLbl.setPosition(posFromXIB(0, 144));
			GameUnit.scale(mTimerLbl, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
			addChild(mTimerLbl, 10);
		}

		// Cells are numbered from 1 up to the cycle length, and the number drives both the reward
		// lookup and the x position.
		for (int i = 1; i <= DailyRewardsManager.sharedManager()
				.getDailyRewardsCycleDays(); i++)
		{
			setupRewardCell(i);
		}
	}

	protected void setupRewardCell(int i)
	{

		// The type array must match the RewardCell constructor's parameter order (String, int,
		// DAILY_REWARDS), or the reflective lookup finds no constructor.
		Class<?>[] types =
		{ String.class, int.class, DAILY_REWARDS.class };
		DCSprite instance = (RewardCell) AutoClass.newInstance("com.velvovan.dcgt.dailyRewards.RewardCell", types,
				new Object[] { "empty.png", i,
				DailyRewardsManager.sharedManager().dailyRewardsForDay(i) });
		Log.d("network", "i = " + i + "   dailyRewardsForDay = "+DailyRewardsManager.sharedManager().dailyRewardsForDay(i).value);
		instance.setAnchorPoint(0.5f, 0.5f);
		willScaleToScreenSize(instance, false);
		GameUnit.scale(instance, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		// Cell x is 84 plus cellDistanceApart() times (i - 1) in XIB units, so with the default
		// 81, day 1 sits at 84 and day 3 at 246, all at y 119.
		instance.setPosition(posFromXIB(84 + cellDistanceApart() * (i - 1),
				119));
		addChild(instance, 2);
		mRewardsArray.addObject(instance);

		// Only the cell for the next day to collect (last reward day + 1) moves the timer
		// background to its left edge and centres the collect button horizontally under it.
		if (i == DailyRewardsManager.sharedManager().getLastRewardDay() + 1)
		{
			setTimerPoisition(84 + cellDistanceApart() * (i - 1)
					- instance.getContentSize().width / 2);

			if (mCollectRewardsBtn != null)
			{
				mCollectRewardsBtn.setPosition(instance.getPosition().x,
						mCollectRewardsBtn.getPosition().y);
			}
		}
	}

	protected void setTimerPoisition(float value)
	{
		if (mTimerBgImage != null)
		{
			// posFromXIB converts only the x value here; the sprite keeps its current y.
			mTimerBgImage.setPosition(posFromXIB(value, 0).x,
					mTimerBgImage.getPosition().y);
		}
	}

	protected int cellDistanceApart()
	{
		return 81;
	}

	protected void setupLabels()
	{
	}

	public void updateTime(float dt)
	{
		// Time values are treated as milliseconds, since timeToString divides the remaining time
		// by 1000 before splitting it into hours, minutes and seconds.
		final long curTime = DailyRewardsManager.sharedManager()
				.getCurrentTime();
		// A countdown is shown only when the time is positive and the server time has arrived;
		// otherwise the label reports connecting or no internet.
		if (curTime > 0
				&& DailyRewardsManager.sharedManager()
						.getIsServerTimeReceived())
		{
			final long elapsedSinceLastReward = curTime
					- DailyRewardsManager.sharedManager().getLastRewardTime();

			// For example, with an interval of 86,400,000 and 86,000,000 elapsed, 400,000 remain
			// and the label reads 00:06:40.
			if (elapsedSinceLastReward >= DailyRewardsManager.sharedManager()
					.getDailyRewardsInterval())
			{
				handleRewardReady();
			}
			else
			{
				handleRewardNotReady(elapsedSinceLastReward);
			}
		}
		else
		{
			handleConnectingToServer();
		}
	}

	protected void handleConnectingToServer()
	{
		if (mTimerLbl != null)
		{
			if (DailyRewardsManager.sharedManager().getHaveInternetConnection())
			{
				mTimerLbl.setString("Connecting");
			}
			else
			{
				mTimerLbl.setString("No internet");
			}
		}
	}

	protected void handleRewardReady()
	{
		if (mTimerLbl != null)
		{
			mTimerLbl.setString("READY!");

			// This runs on every tick while the reward is ready, so the on texture is reapplied at
			// 30 Hz until the elapsed time drops below the interval.
			if (mCollectRewardsBtnOnImagePath != null)
			{
				mCollectRewardsBtn.setTextureWithFilename(mCollectRewardsBtnOnImagePath);
			}
		}
	}


	protected void handleRewardNotReady(long elapsedSinceLastReward)
	{
		if (mTimerLbl != null)
		{
			mTimerLbl.setString(timeToString(DailyRewardsManager.sharedManager()
					.getDailyRewardsInterval() - elapsedSinceLastReward));
		}
	}

	protected String timeToString(long delta)
	{
		// A negative delta keeps this placeholder.
		String str = "--:--:--";

		if (delta < 0)
		{

		}
		else
		{
			delta /= 1000;
			// Hours are not wrapped at 24, so 90,000,000 gives 25:00:00, and 100 hours or more
			// print three digits.
			final int hours = (int) delta / 3600;
			final int minutes = (int) (delta / 60) % 60;
			final int seconds = (int) (delta % 60);

			String hoursStr = "";
			String minutesStr = "";
			String secondsStr = "";

			if (hours < 10)
				hoursStr = "0" + Integer.toString(hours);
			else
				hoursStr = Integer.toString(hours);

			if (minutes < 10)
				minutesStr = "0" + Integer.toString(minutes);
			else
				minutesStr = Integer.toString(minutes);

			if (seconds < 10)
				secondsStr = "0" + Integer.toString(seconds);
			else
				secondsStr = Integer.toString(seconds);

			// For example, 3,723,000 becomes 3723 seconds, that is 1 h 2 m 3 s, and is formatted
			// as 01:02:03 because each part is zero-padded to two digits.
			str = hoursStr + ":" + minutesStr + ":" + secondsStr;
		}

		return str;
	}

	protected void updateRewardInterface()
	{
		// This restores the off texture after a collection; if the manager still reports the
		// interval as elapsed, the next tick switches it back on.
		if (mCollectRewardsBtnOffImagePath != null)
		{
			mCollectRewardsBtn.setTextureWithFilename(mCollectRewardsBtnOffImagePath);
		}
	}

	// /////////////////////////////// Touches funcs //////////////////
	@Override
	public boolean ccTouchesBegan(MotionEvent e)
	{
		// The close check and the collect check are independent, so one touch can trigger both,
		// and super is always called afterwards.
		if (mCloseBtn != null && mCloseBtn.containsTouch(e)
				&& mCloseBtn.getVisible())
		{
			hideView();
		}

		if (mCollectRewardsBtn != null
				&& mCollectRewardsBtn.containsTouch(e)
				&& DailyRewardsManager.sharedManager().getLastRewardDay() != 5)
		{
			PrettyStage tStage = null;

			// With no stage view controller, a null stage is passed to the manager.
			if (stageViewController != null)
			{
				tStage = stageViewController.mStage;
			}

			final boolean collected = DailyRewardsManager.sharedManager()
					.collectDailyRewardsWithPrettyStage(tStage);

			// The sound and the texture reset happen only when the manager reports a successful
			// collection.
			if (collected)
			{
				SoundEngine.sharedManager().playSoundEffect("click.ogg");
				updateRewardInterface();
			}
		}

		return super.ccTouchesBegan(e);
	}

	/** show view **/
	@Override
	public void showView()
	{
		if (this != null)
		{
			// Running actions are stopped first so the scale-in animation starts from a clean
			// state.
			stopAllActions();
			CCScaleAppear();
		}
	}

	/** hide view **/
	@Override
	public void hideView()
	{
		if (this != null)
		{
			// Stopping updateTime freezes the timer label; showView does not schedule it again.
			unschedule("updateTime");
			stopAllActions();
			CCScaleDisappear();
		}
	}
}
