/*
 * Extends the stage menu bar with a set of debug buttons. It builds them from a shared background
 * image and bitmap-font labels, lays them out in two rows, and routes touches on them to handler
 * methods. onConfigureImagePaths supplies the image paths, setupDebugButtons reads them to create
 * the buttons and then calls setupDebugButtonsPositions, and ccTouchesBegan tests each touch
 * against the button fields. showDebugBtn and the touch handler share isShowingDebugBtn to drive
 * the visibility toggle. The rank buttons add quest-completion counts to the saved system profile,
 * and two helpers replace a facility or staff member on the stage with a copy one level higher.
 */
package com.velvovan.prettytemplate;

import android.view.MotionEvent;

import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageMenuBar;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

import org.cocos2d.opengl.CCBitmapFontAtlas;

/*!
 * @class PrettyCCStageMenuBar
 * @warning This class is an example only, please replace with your own code.
 * @discussion 抽象化遊戲中所有需要處理的UI 功能與按鈕.
 * @see CCStageMenuBar
 */
public class PrettyCCStageMenuBar extends CCStageMenuBar {
	
	
	/*!
	 * @discussion 是否顯示偵錯按鈕.
	 */
	protected boolean isShowingDebugBtn = true;

	/*!
	 * @discussion 偵錯用按鈕背景圖片路徑.
	 */
	protected String mDebugBtnPath;
	
	/*!
	 * @discussion 偵錯用按鈕文字圖片路徑.
	 */
	protected String mDebugBtnCharPath;
	
	/*!
	 * @discussion 升等用按鈕.
	 * @see CCButton
	 */
	protected CCButton iDebugLvUpBtn;
	
	/*!
	 * @discussion 加遊戲點數用按鈕.
	 * @see CCButton
	 */
	protected CCButton iDebugAddGamePtBtn;
	
	/*!
	 * @discussion 加金錢數用按鈕.
	 * @see CCButton
	 */
	protected CCButton iDebugAddMoneyBtn;
	
	/*!
	 * @discussion 加分數與經驗值用按鈕.
	 * @see CCButton
	 */
	protected CCButton iDebugAddScoreExpBtn;
	
	/*!
	 * @discussion 測試用自動演算法播放按鈕鈕.
	 * @see CCButton
	 */
	protected CCButton iDebugAutoPlayBtn;
	
	/*!
	 * @discussion 改變場景更新速度用按鈕.
	 * @see CCButton
	 */
	protected CCButton iDebugSpeedBtn;
	
	/*!
	 * @discussion 顯示與隱藏偵錯用按鈕用按鈕.
	 * @see CCButton
	 */
	protected CCButton iDebugShowAndHideBtn;
	
	/*!
	 * @discussion 偵錯用全設施與員工都升級的按鈕.
	 * @see CCButton
	 */
	protected CCButton iDebugAllFacilityAndStaffUpgradeBtn;

	/*!
	 * @discussion S 評價任務完成紀錄的按鈕.
	 * @see CCButton
	 */
	protected CCButton iDebugAddRankSCompleteBtn;

	
	/*!
	 * @discussion A 評價任務完成紀錄的按鈕.
	 * @see CCButton
	 */
	protected CCButton iDebugAddRankACompleteBtn;

	
	/*!
	 * @discussion B 評價任務完成紀錄的按鈕.
	 * @see CCButton
	 */
	protected CCButton iDebugAddRankBCompleteBtn;

	
	/*!
	 * @discussion C 評價任務完成紀錄的按鈕.
	 * @see CCButton
	 */
	protected CCButton iDebugAddRankCCompleteBtn;

	
//MARK: Child Class Calling Methods
	/*!
	 * @method onConfigureImagePaths
	 * @discussion 子類別進行初始化圖片路徑的部分.
	 */
	@Override
	protected void onConfigureImagePaths(){
		// Calls the base first so its own path setup runs, then overwrites every image path with
		// an empty string, including the two debug paths that setupDebugButtons checks before it
		// builds any debug button.
		super.onConfigureImagePaths();
		mBGImagePath = "";
		mPauseButtonPath ="";
		mReportButtonPath = "";
		mTimeIconPath = "";
		mDayIconPath = ""; 
		mScoreIconPath = "";
		mMoneyIconPath = "";
		mBackButtonPath = ""; 
		mReadyButtonPath = "";
		mDebugBtnPath = "";
		mDebugBtnCharPath = "";
	}
	
	/*!
	 * @method setupButtons
	 * @discussion 設置按鈕.
	 */
	@Override
	protected void setupButtons(){
		// Only the base button setup runs here; the debug buttons are built separately by
		// setupDebugButtons.
		super.setupButtons();
		
	}
	

	/*!
	 * @method setupDebugButtons
	 * @discussion 設置偵錯用按鈕按鈕.
	 */
	protected void setupDebugButtons(){	
		
		// Buttons are built only when this check passes; otherwise every debug button field stays
		// null, which the null checks in setupDebugButtonsPositions and ccTouchesBegan rely on.
		if (mDebugBtnPath != "") {
			//Instantiate and setup buttons
			// The sequance is very important of this setup, the button will be display overlay by later added child 
			iDebugLvUpBtn = new CCButton(mDebugBtnPath);
			// Each label is placed at half the button's content width and height with a centered
			// anchor point, so the text sits in the middle of the button. The label is attached to
			// its button before the button is attached to this layer.
			CCBitmapFontAtlas btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("+Lv", mDebugBtnCharPath);
			btnLabel.setPosition(iDebugLvUpBtn.getContentSize().width / 2 , iDebugLvUpBtn.getContentSize().height / 2);
			btnLabel.setAnchorPoint(0.5f, 0.5f);
			iDebugLvUpBtn.addChild(btnLabel);
			addChild(iDebugLvUpBtn);

			iDebugAddGamePtBtn = new CCButton(mDebugBtnPath);
			btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("+Pt", mDebugBtnCharPath);
			btnLabel.setPosition(iDebugAddGamePtBtn.getContentSize().width / 2 , iDebugAddGamePtBtn.getContentSize().height / 2);
			btnLabel.setAnchorPoint(0.5f, 0.5f);
			iDebugAddGamePtBtn.addChild(btnLabel);
			addChild(iDebugAddGamePtBtn);
			
			iDebugAddMoneyBtn = new CCButton(mDebugBtnPath);
			btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("+$", mDebugBtnCharPath);
			btnLabel.setPosition(iDebugAddMoneyBtn.getContentSize().width / 2 , iDebugAddMoneyBtn.getContentSize().height / 2);
			btnLabel.setAnchorPoint(0.5f, 0.5f);
			iDebugAddMoneyBtn.addChild(btnLabel);
			addChild(iDebugAddMoneyBtn);
			
			iDebugAddScoreExpBtn = new CCButton(mDebugBtnPath);
			btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("+:)", mDebugBtnCharPath);
			btnLabel.setPosition(iDebugAddScoreExpBtn.getContentSize().width / 2 , iDebugAddScoreExpBtn.getContentSize().height / 2);
			btnLabel.setAnchorPoint(0.5f, 0.5f);
			iDebugAddScoreExpBtn.addChild(btnLabel);
			addChild(iDebugAddScoreExpBtn);
			
			iDebugAutoPlayBtn = new CCButton(mDebugBtnPath);
			// The label reflects the stage's current auto-play flag; when the controller or its
			// stage is null the text falls back to AutoOff.
			if (stageViewController != null && stageViewController.mStage != null && stageViewController.mStage.isAutoPlay) {	
				btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("AutoOn", mDebugBtnCharPath);
			}else {
				btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("AutoOff", mDebugBtnCharPath);
			}
			btnLabel.setPosition(iDebugAutoPlayBtn.getContentSize().width / 2 , iDebugAutoPlayBtn.getContentSize().height / 2);
			btnLabel.setAnchorPoint(0.5f, 0.5f);
			iDebugAutoPlayBtn.addChild(btnLabel);
			addChild(iDebugAutoPlayBtn);
			
			iDebugSpeedBtn = new CCButton(mDebugBtnPath);
			if (stageViewController != null && stageViewController.mStage != null ) {
				// Shows the stage's current speed, so a mGameSpeed of 2 gives the text Spd:2;
				// without a controller or stage the text is Spd:1.
				btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("Spd:"+stageViewController.mStage.mGameSpeed, mDebugBtnCharPath);
			}else {
				btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("Spd:1", mDebugBtnCharPath);
			}
			btnLabel.setPosition(iDebugSpeedBtn.getContentSize().width / 2 , iDebugSpeedBtn.getContentSize().height / 2);
			btnLabel.setAnchorPoint(0.5f, 0.5f);
			iDebugSpeedBtn.addChild(btnLabel);
			addChild(iDebugSpeedBtn);
			
			// Created with the text showBtn, which matches isShowingDebugBtn starting as true;
			// showDebugBtn later swaps this text.
			iDebugShowAndHideBtn  = new CCButton(mDebugBtnPath);
			btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("showBtn", mDebugBtnCharPath);
			btnLabel.setPosition(iDebugShowAndHideBtn.getContentSize().width / 2 , iDebugShowAndHideBtn.getContentSize().height / 2);
			btnLabel.setAnchorPoint(0.5f, 0.5f);
			iDebugShowAndHideBtn.addChild(btnLabel);
			addChild(iDebugShowAndHideBtn);
			
			iDebugAllFacilityAndStaffUpgradeBtn = new CCButton(mDebugBtnPath);
			btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("staff/facility up",mDebugBtnCharPath);
			btnLabel.setPosition(iDebugAllFacilityAndStaffUpgradeBtn.getContentSize().width / 2 , iDebugAllFacilityAndStaffUpgradeBtn.getContentSize().height / 2);
			btnLabel.setAnchorPoint(0.5f, 0.5f);
			iDebugAllFacilityAndStaffUpgradeBtn.addChild(btnLabel);
			addChild(iDebugAllFacilityAndStaffUpgradeBtn);
			
			iDebugAddRankSCompleteBtn = new CCButton(mDebugBtnPath);
			// Each rank counter starts with the text 0 and is added below under tag 101 with
			// z-order 1. This lets ccTouchesBegan fetch the label through getChildByTag(101) and
			// lets debugAddQuestComplete write the new count into it.
			btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("0", mDebugBtnCharPath);
			btnLabel.setPosition(iDebugAddRankSCompleteBtn.getContentSize().width / 2 , iDebugAddRankSCompleteBtn.getContentSize().height / 2);
			btnLabel.setAnchorPoint(0.5f, 0.5f);
			iDebugAddRankSCompleteBtn.addChild(btnLabel, 1, 101);
			addChild(iDebugAddRankSCompleteBtn);

			
			iDebugAddRankACompleteBtn = new CCButton(mDebugBtnPath);
			btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("0", mDebugBtnCharPath);
			btnLabel.setPosition(iDebugAddRankACompleteBtn.getContentSize().width / 2 , iDebugAddRankACompleteBtn.getContentSize().height / 2);
			btnLabel.setAnchorPoint(0.5f, 0.5f);
			iDebugAddRankACompleteBtn.addChild(btnLabel, 1, 101);
			addChild(iDebugAddRankACompleteBtn);
			
			iDebugAddRankBCompleteBtn = new CCButton(mDebugBtnPath);
			btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("0", mDebugBtnCharPath);
			btnLabel.setPosition(iDebugAddRankBCompleteBtn.getContentSize().width / 2 , iDebugAddRankBCompleteBtn.getContentSize().height / 2);
			btnLabel.setAnchorPoint(0.5f, 0.5f);
			iDebugAddRankBCompleteBtn.addChild(btnLabel, 1, 101);
			addChild(iDebugAddRankBCompleteBtn);
			
			iDebugAddRankCCompleteBtn = new CCButton(mDebugBtnPath);
			btnLabel = CCBitmapFontAtlas.bitmapFontAtlas("0", mDebugBtnCharPath);
			btnLabel.setPosition(iDebugAddRankCCompleteBtn.getContentSize().width / 2 , iDebugAddRankCCompleteBtn.getContentSize().height / 2);
			btnLabel.setAnchorPoint(0.5f, 0.5f);
			iDebugAddRankCCompleteBtn.addChild(btnLabel, 1, 101);
			addChild(iDebugAddRankCCompleteBtn);
		}
		
		// Runs whether or not the buttons were built, because the positioning step checks each
		// field for null.
		this.setupDebugButtonsPositions();
		
	}
	
	/*!
	 * @method setupDebugButtonsPositions
	 * @discussion 設置偵錯用按鈕按鈕位置.
	 */
	protected void setupDebugButtonsPositions(){
		GameUnit.getDeviceScreenSize();

		// Scales are applied first so the spacing below is measured from each button's scaled
		// width; all scales are reset to 1.0 at the end.
		if (iDebugLvUpBtn!= null) 		iDebugLvUpBtn.setScale(GameUnit.getImageScale().width);
		if (iDebugAddGamePtBtn!= null) 	iDebugAddGamePtBtn.setScale(GameUnit.getImageScale().width);
		if (iDebugAddMoneyBtn!= null) 	iDebugAddMoneyBtn.setScale(GameUnit.getImageScale().width);
		if (iDebugAddScoreExpBtn!= null)iDebugAddScoreExpBtn.setScale(GameUnit.getImageScale().width);
		if (iDebugAutoPlayBtn!= null)  	iDebugAutoPlayBtn.setScale(GameUnit.getImageScale().width);
		if (iDebugSpeedBtn!= null)  	iDebugSpeedBtn.setScale(GameUnit.getImageScale().width);
		if (iDebugShowAndHideBtn!= null)  	iDebugShowAndHideBtn.setScale(GameUnit.getImageScale().width);
		
		// Two rows are anchored here: the level-up row at design position (150, 120) and the
		// show/hide row at (30, 50). Every other positioned button is placed relative to one of
		// these.
		if (iDebugLvUpBtn!= null) 		iDebugLvUpBtn.setPosition(GameUnit.posFromXIB(150, 120));
		if (iDebugShowAndHideBtn!= null)iDebugShowAndHideBtn.setPosition(GameUnit.posFromXIB(30, 50));
		// Each button in the top row starts where the previous one ends plus a 10-point gap: x =
		// previous.x + width * scaleX + 10. For example, a previous button at x 200 with width 40
		// and scale 1.5 puts the next one at 200 + 60 + 10 = 270, on the level-up button's y.
		if (iDebugAddGamePtBtn!= null && iDebugLvUpBtn != null) 	iDebugAddGamePtBtn.setPosition(iDebugLvUpBtn.getPosition().x + iDebugLvUpBtn.getContentSize().width * iDebugLvUpBtn.getScaleX() + 10, iDebugLvUpBtn.getPosition().y);
		if (iDebugAddMoneyBtn!= null && iDebugAddGamePtBtn != null) iDebugAddMoneyBtn.setPosition(iDebugAddGamePtBtn.getPosition().x + iDebugAddGamePtBtn.getContentSize().width * iDebugAddGamePtBtn.getScaleX() + 10, iDebugLvUpBtn.getPosition().y);
		if (iDebugAddScoreExpBtn!= null && iDebugAddMoneyBtn != null) iDebugAddScoreExpBtn.setPosition(iDebugAddMoneyBtn.getPosition().x + iDebugAddMoneyBtn.getContentSize().width * iDebugAddMoneyBtn.getScaleX() + 10, iDebugLvUpBtn.getPosition().y);
		
		// The auto-play and speed buttons continue the show/hide row the same way and take that
		// row's y.
		if (iDebugAutoPlayBtn!= null && iDebugShowAndHideBtn != null) iDebugAutoPlayBtn.setPosition(iDebugShowAndHideBtn.getPosition().x + iDebugShowAndHideBtn.getContentSize().width * iDebugShowAndHideBtn.getScaleX() + 10, iDebugShowAndHideBtn.getPosition().y);
		if (iDebugSpeedBtn!= null && iDebugAutoPlayBtn != null) iDebugSpeedBtn.setPosition(iDebugAutoPlayBtn.getPosition().x + iDebugAutoPlayBtn.getContentSize().width * iDebugAutoPlayBtn.getScaleX() + 10, iDebugAutoPlayBtn.getPosition().y);
		
		// The facility/staff upgrade button follows the score/experience button at the end of the
		// top row, using the same width-plus-10 step.
		if (iDebugAllFacilityAndStaffUpgradeBtn != null && iDebugAddScoreExpBtn != null) iDebugAllFacilityAndStaffUpgradeBtn.setPosition(iDebugAddScoreExpBtn.getPosition().x + iDebugAddScoreExpBtn.getContentSize().width * iDebugAddScoreExpBtn.getScaleX() + 10, iDebugAddScoreExpBtn.getPosition().y);
		
		
		// Resetting to 1.0 keeps the positions just computed but draws the buttons at their
		// unscaled size.
		if (iDebugLvUpBtn!= null) 		iDebugLvUpBtn.setScale(1.0f);
		if (iDebugAddGamePtBtn!= null) 	iDebugAddGamePtBtn.setScale(1.0f);
		if (iDebugAddMoneyBtn!= null) 	iDebugAddMoneyBtn.setScale(1.0f);
		if (iDebugAddScoreExpBtn!= null)iDebugAddScoreExpBtn.setScale(1.0f);
		if (iDebugAutoPlayBtn!= null)  	iDebugAutoPlayBtn.setScale(1.0f);
		if (iDebugSpeedBtn!= null)  	iDebugSpeedBtn.setScale(1.0f);
		if (iDebugAllFacilityAndStaffUpgradeBtn!= null)  	iDebugAllFacilityAndStaffUpgradeBtn.setScale(1.0f);
		if (iDebugShowAndHideBtn!= null)  	iDebugShowAndHideBtn.setScale(1.0f);
	}
	
	

	
//MARK: CCLayer Overriding Methods
	/*!
	 * @method ccTouchesBegan
	 * @discussion 此軟體模板改寫ccTouchesBegan，處理偵錯用按鈕的觸控.
	 * @return true 表示該事件已經被此函式消化並截取因此不再往下傳遞該事件，false表示該事件沒被此函式消化，因此繼續往下傳遞該事件.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// Starts as consumed: the first seven branches leave it true and skip the base handler, so
		// a touch on those buttons stops here.
		boolean result = true;
		// Branches are tested in this order, and only the first visible button containing the
		// touch fires, so overlapping buttons resolve to the earlier one. A hidden button is
		// ignored even when touched.
		if ( iDebugLvUpBtn != null && iDebugLvUpBtn.containsTouch(event) && iDebugLvUpBtn.getVisible() == true) {
			debugLevelUp();
		}else if ( iDebugAddGamePtBtn != null && iDebugAddGamePtBtn.containsTouch(event) && iDebugAddGamePtBtn.getVisible() == true) {
			debugAddGamePt();
		}else if ( iDebugAddMoneyBtn != null && iDebugAddMoneyBtn.containsTouch(event) && iDebugAddMoneyBtn.getVisible() == true) {
			debugAddMoney();
		}else if ( iDebugAddScoreExpBtn != null && iDebugAddScoreExpBtn.containsTouch(event) && iDebugAddScoreExpBtn.getVisible() == true) {
			debugAddScoreExp();
		}else if ( iDebugAutoPlayBtn != null && iDebugAutoPlayBtn.containsTouch(event) && iDebugAutoPlayBtn.getVisible() == true) {
			debugAutoPlay();
		}else if ( iDebugSpeedBtn != null && iDebugSpeedBtn.containsTouch(event) && iDebugSpeedBtn.getVisible() == true) {
			debugChangeSpd();
		}else if ( iDebugAllFacilityAndStaffUpgradeBtn != null && iDebugAllFacilityAndStaffUpgradeBtn.containsTouch(event) && iDebugAllFacilityAndStaffUpgradeBtn.getVisible() == true) {
			debugAllStaffAndFacilityUpgrade();
		}else {
			// These buttons still pass the touch on to the parent class
			if ( iDebugAddRankSCompleteBtn != null && iDebugAddRankSCompleteBtn.containsTouch(event) && iDebugAddRankSCompleteBtn.getVisible() == true) {
				// The rank label was stored under tag 101 in setupDebugButtons; it is passed along
				// so the updated count can be shown on the button.
				CCBitmapFontAtlas tmpLabel = (CCBitmapFontAtlas)iDebugAddRankSCompleteBtn.getChildByTag(101);
				debugAddQuestComplete("s", tmpLabel);
			}else if ( iDebugAddRankACompleteBtn != null && iDebugAddRankACompleteBtn.containsTouch(event) && iDebugAddRankACompleteBtn.getVisible() == true) {
				CCBitmapFontAtlas tmpLabel = (CCBitmapFontAtlas)iDebugAddRankACompleteBtn.getChildByTag(101);
				debugAddQuestComplete("a", tmpLabel);
			}else if ( iDebugAddRankBCompleteBtn != null && iDebugAddRankBCompleteBtn.containsTouch(event) && iDebugAddRankBCompleteBtn.getVisible() == true) {
				CCBitmapFontAtlas tmpLabel = (CCBitmapFontAtlas)iDebugAddRankBCompleteBtn.getChildByTag(101);
				debugAddQuestComplete("b", tmpLabel);
			}else if ( iDebugAddRankCCompleteBtn != null && iDebugAddRankCCompleteBtn.containsTouch(event) && iDebugAddRankCCompleteBtn.getVisible() == true) {
				CCBitmapFontAtlas tmpLabel = (CCBitmapFontAtlas)iDebugAddRankCCompleteBtn.getChildByTag(101);
				debugAddQuestComplete("c", tmpLabel);
			}else if ( iDebugShowAndHideBtn != null && iDebugShowAndHideBtn.containsTouch(event) && iDebugShowAndHideBtn.getVisible() == true) {
				// Inverts the current visibility flag and hands it to showDebugBtn. The value in
				// result is overwritten below, so this branch still returns false.
				result = isShowingDebugBtn?false:true;
				this.showDebugBtn(result);
			}
			// Every touch not caught by the first seven buttons reaches the base handler,
			// including touches on the rank and show/hide buttons. Returning false lets the event
			// continue to other handlers.
			super.ccTouchesBegan(event);
			result = false;
		}
		return result;
	}
	
	/*!
	 * @method showDebugBtn
	 * @discussion 當偵錯按鈕被按下執行的函數.
	 * @param isShow 顯是否為可視.
	 */
	public void showDebugBtn(boolean isShow) {
		// Toggles the level-up, game-point, money, score/experience and facility/staff buttons
		// together and records the state in isShowingDebugBtn, which ccTouchesBegan reads on the
		// next show/hide tap. The auto-play, speed, show/hide and rank buttons keep their
		// visibility. The show/hide button's first child, the label created with it, is set to
		// showBtn or !showBtn. Expects setupDebugButtons to have created the buttons.
		if (isShow) {
			iDebugAddGamePtBtn.setVisible(true);
			iDebugAddMoneyBtn.setVisible(true);
			iDebugAddScoreExpBtn.setVisible(true);
			iDebugAllFacilityAndStaffUpgradeBtn.setVisible(true);
			iDebugLvUpBtn.setVisible(true);
			iDebugAllFacilityAndStaffUpgradeBtn.setVisible(true);
			this.isShowingDebugBtn = true;
			((CCBitmapFontAtlas)iDebugShowAndHideBtn.getChildren().get(0)).setString("showBtn");
		}else {
			iDebugAddGamePtBtn.setVisible(false);
			iDebugAddMoneyBtn.setVisible(false);
			iDebugAddScoreExpBtn.setVisible(false);
			iDebugAllFacilityAndStaffUpgradeBtn.setVisible(false);
			iDebugLvUpBtn.setVisible(false);
			iDebugAllFacilityAndStaffUpgradeBtn.setVisible(false);
			this.isShowingDebugBtn = false;
			((CCBitmapFontAtlas)iDebugShowAndHideBtn.getChildren().get(0)).setString("!showBtn");
		}
	}
	
	/*!
	 * @method debugLevelUp
	 * @discussion 當偵錯升等按鈕被按下執行的函數.
	 */
	public void debugLevelUp(){
		
	}	
	
	/*!
	 * @method debugAddGamePt
	 * @discussion 當偵錯加點數按鈕被按下執行的函數.
	 */
	public void debugAddGamePt(){
	
	}
	
	/*!
	 * @method debugAddMoney
	 * @discussion 當偵錯加錢數按鈕被按下執行的函數.
	 */
	public void debugAddMoney(){
		
	}
	
	/*!
	 * @method debugAddScoreExp
	 * @discussion 當偵錯加分數經驗值按鈕被按下執行的函數.
	 */
	public void debugAddScoreExp(){}
	
	/*!
	 * @method debugAutoPlay
	 * @discussion 當偵錯自動演算法按鈕被按下執行的函數.
	 */
	public void debugAutoPlay(){}
	
	/*!
	 * @method debugChangeSpd
	 * @discussion 當偵錯改變更新速率按鈕被按下執行的函數.
	 */
	public void debugChangeSpd(){}
	
	/*!
	 * @method debugAllStaffAndFacilityUpgrade
	 * @discussion 當偵錯全設施與員工升級按鈕被按下執行的函數.
	 */
	public synchronized void debugAllStaffAndFacilityUpgrade(){	}
	
	/*!
	 * @method debugAddQuestComplete
	 * @discussion 當偵錯任務完成紀錄按鈕被按下執行的函數，增加任務完成次數並存檔.
	 * @param rank 任務評價等級.
	 * @param label 傳入顯示於按鈕上的Label 上面執行設值.
	 */
	public void debugAddQuestComplete(String rank, CCBitmapFontAtlas label) {
		// The challenge data lives in the system profile's dictionary under
		// DATA_CHALLENGE_DICT_KEY; when that entry is absent, a fresh dictionary is used and
		// stored back at the end.
		DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
		
		NSMutableDictionary iDict = null;
		if (sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") == null) {
			iDict = new NSMutableDictionary();	
		}else {
			iDict =  (NSMutableDictionary)sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
		}

		// Missing counters read as 0 through the default argument, so the first call stores 1. The
		// overall completed and consecutive counts both rise by one on every call, whatever the
		// rank.
		int comp = ((NSNumber) iDict.objectForKey("DATA_CHALLENGE_COMPLETED",NSNumber.numberWithInt(0L))).intValue();
		iDict.setObject(NSNumber.numberWithInt((comp+1)), "DATA_CHALLENGE_COMPLETED");
		
		int cons = ((NSNumber) iDict.objectForKey("DATA_CHALLENGE_CONSECUTIVE",NSNumber.numberWithInt(0L))).intValue();
		iDict.setObject(NSNumber.numberWithInt((cons+1)), "DATA_CHALLENGE_CONSECUTIVE");
		
		if (rank != null) {
			// Per-rank counts use keys built as DATA_CHALLENGE_RANK_COMPLETED_ followed by the
			// rank, so rank s reads DATA_CHALLENGE_RANK_COMPLETED_s. Going from 2 to 3 also sets
			// the button label to 3. A null rank skips this and leaves the label untouched.
			int rank_comp = ((NSNumber) iDict.objectForKey(String.format("%s_%s","DATA_CHALLENGE_RANK_COMPLETED",rank),NSNumber.numberWithInt(0L))).intValue();
			rank_comp++;
			iDict.setObject(NSNumber.numberWithInt(rank_comp), String.format("%s_%s","DATA_CHALLENGE_RANK_COMPLETED",rank));
			label.setString(String.format("%d", rank_comp));
		}
		
		
			
		// Writing the dictionary back covers the case where it was newly created, and
		// saveAllProfiles persists the change right away, so every tap is saved.
		sysProfile.dict().setObject(iDict, "DATA_CHALLENGE_DICT_KEY");
		
		DCProfileManager.sharedManager().saveAllProfiles();
	
	}
	
	/*!
	 * @method facilityUpgrade
	 * @discussion 將設施升級，新的設施由原本的設施資料建立並提升等級，原本的設施則被移除.
	 * @param facility 指示需要升級的設施.
	 */
	public Object facilityUpgrade(PrettyFacility facility) {
		// The replacement is built from the old facility's DNA ID, ID and position with the level
		// raised by one, before the old facility is torn down. The old facility is then hidden,
		// its sprite and signals are released, and it is dropped from both the stage object list
		// and the facility list. The new facility is returned as Object.
		PrettyFacility newFacility = stageViewController.mStage.addFacility(facility.getDnaID(), facility.getId(), facility.getLevel() + 1, facility.getPosition());
		stageViewController.mStage.hideStageObject(facility);
		facility.remove();
		stageViewController.mStage.mStageObjectArray.remove(facility);
		stageViewController.mStage.mFacilityArray.remove(facility);
		return newFacility;
	}
	
	/*!
	 * @method staffUpgrade
	 * @discussion 將員工升級，新的員工由原本的員工資料建立並提升等級，原本的員工則被移除.
	 * @param staff 指示需要升級的員工.
	 */
	public Object staffUpgrade(PrettyStaff staff) {
		// Follows the same replacement sequence as facilityUpgrade, but uses the staff member's
		// starting position and removes the old one from the staff list instead of the facility
		// list.
		PrettyStaff newStaff = stageViewController.mStage.addStaff(staff.getDnaID(), staff.getId(), staff.getLevel() + 1, staff.getStartingPosition());
		stageViewController.mStage.hideStageObject(staff);
		staff.remove();
		stageViewController.mStage.mStageObjectArray.remove(staff);
		stageViewController.mStage.mStaffArray.remove(staff);
		return newStaff;
	}
	
}
