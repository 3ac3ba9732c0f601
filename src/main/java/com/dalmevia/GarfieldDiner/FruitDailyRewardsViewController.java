/*
 * Builds the daily-rewards screen on top of DailyRewardsViewController: it sets image paths and
 * fonts, creates the extra background, title, timer and new-staff nodes, lays out a row of reward
 * cells, and places everything in XIB coordinates. A touch on the collect button claims the day's
 * reward through the shared DailyRewardsManager. It then counts down the new-staff days kept by
 * FruitPrettyManager and, when they reach zero, unlocks the reward and shows a dialog. The screen
 * slides in or out either as a pushed scene with a transition or by moving the scene with a
 * cocos2d action sequence. The ad banner is shown on appear and hidden on close.
 */
package com.dalmevia.GarfieldDiner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.dailyRewards.DailyRewardsViewController;
import com.velvovan.dcgt.dailyRewards.RewardCell;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.sound.SoundEngine;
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

public class FruitDailyRewardsViewController extends DailyRewardsViewController {

	/**
	 * Each path field pairs with the sprite or button built from it in the setup methods, where a
	 * null path means that node is not created.
	 */
	protected String		mDailyBaseImgPath;
	protected DCSprite		mDailyBaseImg;
	protected String		mDailyTitleBaseImgPath;
	protected DCSprite		mDailyTitleBaseImg;
	protected String		mNewStaffPath;
	protected CCButton		mNewStaff;
	protected String		mNewStaffBubblePath;
	protected DCSprite		mNewStaffBubble;
	protected String		mTimerIconPath;
	protected DCSprite		mTimerIcon;
	/**
	 * Static, so the UI-thread Runnable in popupWindows reads whatever message was stored last at
	 * the moment it runs, not when it was posted.
	 */
	public static String	popupWindowsMessage;

	@Override
	protected void onConfigureImagePaths() {
		mBGImagePath = "gd_bg2.png";
		mDailyBaseImgPath = "gd_daily_base.png";
		mDailyTitleBaseImgPath = "title_baseline.png";

		mCloseBtnImagePath = "gd_close_btn.png";
		mCollectRewardsBtnOnImagePath = "gd_get_bonus_btn.png";
		mCollectRewardsBtnOffImagePath = "gd_get_bonus_btn_off.png";

		mTimerBgImagePath = "gd_get_time.png";
		mTimerIconPath = "gd_get_time2.png";
		// Once the new-staff reward is unlocked, both nodes use "empty.png", so they still exist
		// for setupPositions but show nothing. Otherwise the bubble file embeds the days left: 3
		// days left gives "gd_newStaffBubbleDay3.png".
		mNewStaffPath = FruitPrettyManager.getCanGetNewStaff() ? "empty.png" : "gd_bonus_irma.png";
		mNewStaffBubblePath = FruitPrettyManager.getCanGetNewStaff() ? "empty.png"
																	: "gd_newStaffBubbleDay"
																			+ FruitPrettyManager.getNewStaffRewardDayLeft()
																			+ ".png";

		mTitleFont = TextFormatManager.sharedManager().getTextFormat("GD_dailyRewardsTitleLabelFont");
		mTimerFont = TextFormatManager.sharedManager().getTextFormat("GD_dailyRewardsTimerLabelFont");
	}

	@Override
	protected void setupBackgroundSprite() {
		if (mBGImagePath != null) {
			mBGImage = new DCSprite(mBGImagePath);
			mBGImage.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mBGImage, false);
			// The background gets the common screen scaling first and is then stretched with
			// STRETCH_TO_FULL_SCREEN.
			GameUnit.scale(mBGImage, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
			mBGImage.setPosition(STAGESIZE.width / 2.f, STAGESIZE.height / 2.f);
			// Z-order: background at 1, panel base and reward cells at 2, title base and timer
			// base at 3, timer icon at 4, new-staff button at 5 and bubble at 6, so higher values
			// draw on top.
			addChild(mBGImage, 1);
		}
		if (mDailyBaseImgPath != null) {
			mDailyBaseImg = new DCSprite(mDailyBaseImgPath);
			mDailyBaseImg.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mDailyBaseImg, false);
			// The centred position is only initial; setupPositions moves this sprite to XIB point
			// (239, 135).
			mDailyBaseImg.setPosition(STAGESIZE.width / 2.f, STAGESIZE.height / 2.f);
			addChild(mDailyBaseImg, 2);
		}
	}

	@Override
	protected void setupSprites() {
		super.setupSprites();

		if (mDailyTitleBaseImgPath != null) {
			mDailyTitleBaseImg = new DCSprite(mDailyTitleBaseImgPath);
			mDailyTitleBaseImg.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mDailyTitleBaseImg, false);
			mDailyTitleBaseImg.setPosition(STAGESIZE.width / 2.f, STAGESIZE.height / 2.f);
			addChild(mDailyTitleBaseImg, 3);
		}

		if (mTimerBgImagePath != null) {
			mTimerBgImage = new DCSprite(mTimerBgImagePath);
			mTimerBgImage.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mTimerBgImage, false);
			mTimerBgImage.setPosition(STAGESIZE.width / 2.f, STAGESIZE.height / 2.f);
			addChild(mTimerBgImage, 3);
		}

		if (mTimerIconPath != null) {
			mTimerIcon = new DCSprite(mTimerIconPath);
			mTimerIcon.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mTimerIcon, false);
			mTimerIcon.setPosition(STAGESIZE.width / 2.f, STAGESIZE.height / 2.f);
			addChild(mTimerIcon, 4);
		}

		if (mNewStaffPath != null) {
			mNewStaff = new CCButton(mNewStaffPath);
			mNewStaff.setAnchorPoint(0.5f, 0.5f);
			// setupPositions later moves the button to y 105 and the bubble to y 155, replacing
			// the y values 125 and 90 set here.
			mNewStaff.setPosition(posFromXIB(414, 125));
			addChild(mNewStaff, 5);
		}

		if (mNewStaffBubblePath != null) {
			mNewStaffBubble = new DCSprite(mNewStaffBubblePath);
			mNewStaffBubble.setAnchorPoint(0.5f, 0.5f);
			mNewStaffBubble.setPosition(posFromXIB(414, 90));
			addChild(mNewStaffBubble, 6);
		}
	}

	@Override
	protected void setupRewardCell(int day ) { 
		// The cell is built by class name through AutoClass with a (String, int, DAILY_REWARDS)
		// constructor and is given the manager's reward for this day.
		DCSprite rCell = (RewardCell) AutoClass.newInstance("com.velvovan.dcgt.dailyRewards.RewardCell",
													new Class<?>[]{String.class, int.class, DAILY_REWARDS.class},
													new Object[]{"gd_rewardcell.png", 
													day,
													DailyRewardsManager.sharedManager().dailyRewardsForDay(day)});
		// Cells sit 69 XIB units apart, the same step cellDistanceApart returns. The row starts at
		// x 99 once the new-staff reward is unlocked and at x 69 while it is locked. For example,
		// day 3 lands at 69 + 2 * 69 = 207 while locked and at 99 + 138 = 237 once unlocked.
		int firstCellX = FruitPrettyManager.getCanGetNewStaff() ? 99 :69 ;
		rCell.setPosition(posFromXIB(firstCellX + (day - 1) * 69, 118));
		willScaleToScreenSize(rCell, false);
		GameUnit.scale(rCell, GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		addChild(rCell, 2);
		// Cells are appended in call order, and updateRewardInterface reads index i - 1 as day i.
		// Cells must therefore be set up in day order starting at day 1.
		mRewardsArray.addObject(rCell); 
	}

	@Override
	public void setupPositions() {
		mDailyBaseImg.setPosition(posFromXIB(239, 135));
		mCloseBtn.setPosition(posFromXIB(454, 27));
		mTitleLbl.setPosition(posFromXIB(240, 43));
		mDailyTitleBaseImg.setPosition(posFromXIB(240, 58));
		mTimerBgImage.setPosition(posFromXIB(182, 209));
		mTimerIcon.setPosition(posFromXIB(74, 208));
		mTimerLbl.setPosition(posFromXIB(202, 208));
		mCollectRewardsBtn.setPosition(posFromXIB(388, 208));
		mNewStaff.setPosition(posFromXIB(414, 105));
		mNewStaffBubble.setPosition(posFromXIB(414, 155));

		// The whole view is scaled to screen height and tuned with a 0.93 factor for small
		// devices, and only then is the background stretched to full screen again.
		setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		tuneViewForSmallDevices(0.93f);
		GameUnit.scale(mBGImage, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
		// The title base is widened relative to its current scale by 224 / 86, so a scale of 1.0
		// becomes an X scale of about 2.605.
		mDailyTitleBaseImg.setScaleX(mDailyTitleBaseImg.getScale() * 224.f / 86.f);
	}

	@Override
	protected int cellDistanceApart() {
		// This must stay equal to the 69-unit step used in setupRewardCell, or the cells and the
		// spacing the base class expects will disagree.
		return 69;
	}

	@Override
	protected void updateRewardInterface() {
		super.updateRewardInterface();
		// today is one past the last rewarded day, and cycle counts from zero. For example, with
		// last day 7 and a 5-day cycle, today is 8 and cycle is (8 - 1) / 5 = 1.
		int today = DailyRewardsManager.sharedManager().getLastRewardDay() + 1;
		int cycle = (today - 1) / DailyRewardsManager.sharedManager().getDailyRewardsCycleDays();
		int dayPerCycle = DailyRewardsManager.sharedManager().getDailyRewardsCycleDays();

		Log.d("Daily Reward", String.format("today = %d, cycle = %d", today, cycle));

		// the fifth cell always shows the day-5 reward of the current cycle
		RewardCell tCell = (RewardCell)mRewardsArray.objectAtIndex(4);
		tCell.setReward(null);
		// Continuing that example, the fifth cell shows the reward for day 1 * 5 + 5 = 10.
		tCell.setReward(DailyRewardsManager.sharedManager().dailyRewardsForDay(cycle * dayPerCycle + 5));
		// One cell is refreshed per cycle day, so mRewardsArray must hold at least that many
		// cells, and at least five for the index-4 access above.
		for (int i = 1; i <= DailyRewardsManager.sharedManager().getDailyRewardsCycleDays(); i++) {
			RewardCell cell = (RewardCell)mRewardsArray.objectAtIndex(i - 1);
			((FruitRewardCell)cell).updateRewardCell();
		}
		setNewStaffWithBubbles();
	}

	/**
	 * The bubble texture is updated only while the reward is locked, so it follows the day count
	 * after each collection.
	 */
	private void setNewStaffWithBubbles() {
		if (!FruitPrettyManager.getCanGetNewStaff())
			mNewStaffBubble.setTextureWithFilename("gd_newStaffBubbleDay"
													+ String.valueOf(FruitPrettyManager.getNewStaffRewardDayLeft())
													+ ".png");
	}

	@Override
	protected void handleConnectingToServer() {
		if (mTimerLbl != null) {
			// With internet reported, the label shows the connecting key; without it, the
			// no-internet key.
			if (DailyRewardsManager.sharedManager().getHaveInternetConnection())
				mTimerLbl.setString("REWARDS_CONNECTING");
			else
				mTimerLbl.setString("REWARDS_NO_INTERNET");
		}
	}

	@Override
	protected void handleRewardReady() {
		if (mTimerLbl != null) {
			// The collect button switches to its "on" image only when that path is set. Neither
			// the label nor the button changes when mTimerLbl is null.
			mTimerLbl.setString("REWARDS_READY");
			if (mCollectRewardsBtnOnImagePath != null)
				mCollectRewardsBtn.setTextureWithFilename(mCollectRewardsBtnOnImagePath);
		}
	}

	/**
	 * Each collected reward takes one day off the new-staff countdown. Players with loyalty at or
	 * below zero are skipped, and the count never goes below zero.
	 */
	private void updateBubblesData() {
		if (FruitPrettyManager.getPlayerLoyalty() <= 0)
			return;
		if (FruitPrettyManager.getNewStaffRewardDayLeft() > 0) {
			int days = FruitPrettyManager.getNewStaffRewardDayLeft() - 1;
			FruitPrettyManager.setNewStaffRewardDayLeft(days);
		}
	}

	/**
	 * The dialog is posted to the activity's UI thread because Android dialogs are built there. It
	 * cannot be cancelled by back or outside touch; only its OK button closes it.
	 */
	public void popupWindows(String message) {
		popupWindowsMessage = message;
		NSObject.sharedActivity.runOnUiThread(new Runnable() {

			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);
				String msg = Localization.localizingLabel(popupWindowsMessage);
				builder.setTitle(Localization.localizingLabel("")).setMessage(msg).setCancelable(false)
						.setNeutralButton("OK", new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}

	/**
	 * This unlocks the reward at most once: when the countdown is zero and the reward is not yet
	 * unlocked, it sets the flag, hides the button and bubble, refreshes the row and congratulates
	 * the player. Later calls find the flag set and do nothing.
	 */
	private void updateNewStaffButtonView() {
		if (FruitPrettyManager.getPlayerLoyalty() <= 0)
			return;
		if ((FruitPrettyManager.getNewStaffRewardDayLeft() == 0 && !FruitPrettyManager.getCanGetNewStaff())) {
			FruitPrettyManager.setCanGetNewStaff();
			mNewStaff.setVisible(false);
			mNewStaffBubble.setVisible(false);
			updateRewardInterface();
			popupWindows("LOYALTY_CONGRAT_IRMA");
		}
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent motionEvent) {
		// The three buttons are checked independently, so a single touch is tested against all of
		// them.
		if (mCloseBtn != null && mCloseBtn.containsTouch(motionEvent) && mCloseBtn.getVisible() == true) {
			hideView();
		}
		if (mCollectRewardsBtn != null && mCollectRewardsBtn.containsTouch(motionEvent)) {
			PrettyStage tStage = null;
			// The stage passed to the manager stays null when there is no stage controller.
			if (stageViewController != null)
				tStage = (PrettyStage)stageViewController.mStage;
			boolean collected = DailyRewardsManager.sharedManager().collectDailyRewardsWithPrettyStage(tStage);
			if (collected == true) {
				// The countdown is decremented before the unlock check, so the collection that
				// takes it from 1 to 0 unlocks the reward at once.
				updateBubblesData();
				updateNewStaffButtonView();
				SoundEngine.sharedManager().playSoundEffect("click.ogg");
				updateRewardInterface();
			}
		}
		if (mNewStaff != null && mNewStaff.containsTouch(motionEvent) && mNewStaff.getVisible() == true) {
			// The description dialog opens only while the reward is still out of reach, meaning
			// loyalty is not positive or days remain.
			if (FruitPrettyManager.getPlayerLoyalty() <= 0 || FruitPrettyManager.getNewStaffRewardDayLeft() != 0)
				popupWindows("IRMA_DESCRIPTION");
		}
		// Every touch is reported as handled, whether or not it hit a button.
		return true;
	}

	@Override
	public void showView() {
		if (this != null) {
			// Any running slide is stopped first, so it cannot fight the new animation.
			stopAllActions();
			CCSlideAppear("down");
			((RootActivity)NSObject.sharedActivity).showAdBanner();
		}
	}

	@Override
	public void hideView() {
		if (this != null) {
			((RootActivity)NSObject.sharedActivity).hideAdBanner();
			// Unscheduling "updateTime" stops the timer updates while the view is hidden.
			unschedule("updateTime");
			stopAllActions();
			CCSlideDisappear("down");
		}
	}

	@Override
	public void CCSlideAppear(Object onCompleteCallObj, String onCompleteCallFunc, String direction) {
		CCScene _scene = setScene();
		// PUSHSCENE picks between pushing the scene with a 0.5 s move-in transition and moving the
		// scene node itself.
		if (PUSHSCENE) {
			CCDirector.sharedDirector().pushScene(CCMoveInLTransition.transition(0.5f, _scene));
		} else {
			CCAction action;
			CGPoint endPt;

			CGPoint sceneCenter = _scene.getPosition();
			// The start point defaults to one screen width to the left when the direction matches
			// none of the four names. With "down", the scene starts one screen height below its
			// centre.
			CGPoint startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0.f));

			if (direction.matches("left")) {
				startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0.f));
			} else if (direction.matches("right")) {
				startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(STAGESIZE.width, 0.f));
			} else if (direction.matches("up")) {
				startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(0.f, STAGESIZE.height));
			} else if (direction.matches("down")) {
				startPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(0.f, -STAGESIZE.height));
			}

			endPt = sceneCenter;
			_scene.setPosition(startPt);

			// The sequence waits 0.2 s, eases into place over 0.4 s, then calls onAppear and
			// notUnderAnimation by name. When a callback is given, it runs just before those two.
			action = CCSequence.actions(CCDelayTime.action(0.2f), CCEaseSineOut.action(CCMoveTo.action(0.4f, endPt)),
										CCCallFunc.action(this, "onAppear"),
										CCCallFunc.action(this, "notUnderAnimation"));

			if (onCompleteCallFunc != null) {
				action = CCSequence.actions(CCDelayTime.action(0.2f), CCEaseSineOut.action(CCMoveTo.action(0.4f, endPt)),
											CCCallFunc.action(onCompleteCallObj, onCompleteCallFunc),
											CCCallFunc.action(this, "onAppear"),
											CCCallFunc.action(this, "notUnderAnimation"));
			}
			// The flag stays true until the notUnderAnimation callback at the end of the sequence.
			isUnderAnimation = true;
			_scene.runAction(action);
		}
	}

	@Override
	public void CCSlideDisappear(Object onCompleteCallObj, String onCompleteCallFunc, String direction) {
		if (PUSHSCENE) {
			CCDirector.sharedDirector()
						.replaceScene(CCMoveInRTransition.transition(0.5f,
																		DCGraphicEngine.sharedManager()
																						.scene()));
			// removeView runs right after the scene replacement is requested, not after the
			// transition finishes.
			removeView();
		} else {
			CCAction action;
			// With no parent scene, the end point is computed from the origin, but no action is
			// run at the end.
			CGPoint sceneCenter = CGPoint.zero();
			if (parentScene != null)
				sceneCenter = parentScene.getPosition();

			CGPoint endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0.f));

			if (direction.matches("left")) {
				endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(-STAGESIZE.width, 0.f));
			} else if (direction.matches("right")) {
				endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(STAGESIZE.width, 0.f));
			} else if (direction.matches("up")) {
				endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(0.f, STAGESIZE.height));
			} else if (direction.matches("down")) {
				endPt = CGPoint.ccpAdd(sceneCenter, CGPoint.ccp(0.f, -STAGESIZE.height));
			}

			action = CCSequence.actions(CCDelayTime.action(0.2f), CCEaseSineOut.action(CCMoveTo.action(0.4f, endPt)),
										CCCallFunc.action(this, "onAppear"),
										CCCallFunc.action(this, "notUnderAnimation"));

			if (onCompleteCallFunc != null) {
				action = CCSequence.actions(CCDelayTime.action(0.2f), CCEaseSineOut.action(CCMoveTo.action(0.4f, endPt)),
											CCCallFunc.action(onCompleteCallObj, onCompleteCallFunc),
											CCCallFunc.action(this, "onAppear"),
											CCCallFunc.action(this, "notUnderAnimation"));
			}
			isUnderAnimation = true;
			if (parentScene != null)
				parentScene.runAction(action);
		}
	}

}
