/*
 * Builds the end-of-stage report popup on top of CCStageReportView. It sets the background, fonts
 * and level-up badge image, lays out decoration sprites, icons and value labels at fixed layout
 * coordinates, and plays a sound and an optional badge animation when shown. setupBackgroundSprite
 * must run before setupInfoLabels and setupPositions, because labels copy mBGImage's vertical
 * scale and setupPositions stretches titleBase. The level-up flag given to setStageViewController
 * picks the sound in showView and decides whether playLvUpAnimation reveals the badge; showView
 * schedules that method by name through CCScaleAppear.
 */
package com.dalmevia.GarfieldDiner;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageReportView;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.ease.CCEaseOut;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCScaleBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;

public class FruitCCStageReportView extends CCStageReportView {
	protected DCSprite titleBase;
	protected String mLVImagePath;
	protected DCSprite mLVImage;
	
	/**
	 * Read once when the class is loaded, from the image scale height GameUnit reports at that
	 * moment.
	 */
	protected static float PIXELSCALE = GameUnit.getImageScale().height;

	
	/**
	 * Turns on the superclass's dimmed-background option for this popup.
	 */
	public FruitCCStageReportView () {
		super();
		withDimBackGroundShown = true;
	}

    protected void onConfigureImagePaths() {
    	// The superclass defaults are set first so every assignment below overrides them; the four
    	// today-value labels share one text format and the two next-level labels share another.
    	super.onConfigureImagePaths();
    	
		mBGImagePath = "wheel_base.png";
		// The OK button path is cleared; this view calls OKOnClick from ccTouchesBegan when the
		// background panel is tapped.
		mOKButtonPath = null;
		mLVImagePath = "gd_level_up.png";

		mTodaysReportLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_reportTitleFont");
		mNextLvReqLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_reportNextLvReqFont");
		mTodayMoneyLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_reportTodayAttributesFont");
		mTodayScoreLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_reportTodayAttributesFont");
		mTodayHappyCusLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_reportTodayAttributesFont");
		mTodaySadCusLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_reportTodayAttributesFont");
		mNextLvMoneyLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_reportNextLvAttributesFont");
		mNextLvScoreLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_reportNextLvAttributesFont");
    }
    
    
	/**
	 * Records whether this report follows a level-up; call it before showView, because showView
	 * and playLvUpAnimation both read _isLvUp.
	 */
	public void setStageViewController (StageViewController svc, boolean lvup){
		setStageViewController(svc);
		_isLvUp = lvup;
		
	}
	
	public boolean ccTouchesBegan (MotionEvent event) {
		// A touch on the background only counts while the background is visible, and the null
		// check covers touches that arrive before setupBackgroundSprite has created it; the event
		// is still handed to the superclass afterwards, and its return value is used.
		if (mBGImage != null && mBGImage.containsTouch(event) && mBGImage.getVisible()) {
			OKOnClick();
		}
		
		return super.ccTouchesBegan(event);
	}
	
	/**
	 * Creates only the level-up badge, hidden and at z-order 15 above the panel content, for
	 * playLvUpAnimation to reveal later; mLVImage stays null when mLVImagePath is null, so
	 * playLvUpAnimation depends on this path being set.
	 */
	public void setupButtons () {
		if (mLVImagePath != null) {
			mLVImage = new DCSprite(mLVImagePath);
			mLVImage.setAnchorPoint(0.5f,0.5f);
			mLVImage.setPosition(posFromXIB(45,42));
			mLVImage.setVisible(false);
			this.addChild(mLVImage, 15);
			
			
		}
	}
	
	/**
	 * Each label is created only when its font was configured and is scaled by mBGImage's vertical
	 * scale so the text grows with the panel, so mBGImage must already exist. Value labels start
	 * as "0" until setReportAttributesValues fills them, and the rising z-orders 2 to 10 draw
	 * later labels above earlier ones.
	 */
	protected void setupInfoLabels() {
		if (mTodaysReportLabelFont != null) {
			mTodaysReportLabel = CCLabel_iPhone.makeLabel("Today's Report", mTodaysReportLabelFont);
			mTodaysReportLabel.setAnchorPoint(0.5f,0.5f);
            mTodaysReportLabel.setScale(mBGImage.getScaleY());
			mTodaysReportLabel.setPosition(posFromXIB(240,37));
			addChild(mTodaysReportLabel, 2);
		}

		if (mNextLvReqLabelFont != null) {
			mNextLvReqLabel = CCLabel_iPhone.makeLabel("Next Level Requirements", mNextLvReqLabelFont);
			mNextLvReqLabel.setAnchorPoint(0.5f,0.5f);
            mNextLvReqLabel.setScale(mBGImage.getScaleY());
			mNextLvReqLabel.setPosition(posFromXIB(240,209));
			addChild(mNextLvReqLabel, 3);
		}
		
		if (mTodayMoneyLabelFont != null) {
			mTodayMoneyLabel = CCLabel_iPhone.makeLabel("0", mTodayMoneyLabelFont, false);
			mTodayMoneyLabel.setAnchorPoint(0.5f,0.5f);
            mTodayMoneyLabel.setScale(mBGImage.getScaleY());
			mTodayMoneyLabel.setPosition(posFromXIB(331,104));
			addChild(mTodayMoneyLabel, 4);
		}
		
		if (mTodayScoreLabelFont != null){
			mTodayScoreLabel = CCLabel_iPhone.makeLabel("0", mTodayScoreLabelFont, false);
			mTodayScoreLabel.setAnchorPoint(0.5f,0.5f);
            mTodayScoreLabel.setScale(mBGImage.getScaleY());
			mTodayScoreLabel.setPosition(posFromXIB(171,104));
			addChild(mTodayScoreLabel, 5);
		}
		
		if (mTodayHappyCusLabelFont != null) {
			mTodayHappyCusLabel = CCLabel_iPhone.makeLabel("0", mTodayHappyCusLabelFont, false);
			mTodayHappyCusLabel.setAnchorPoint(0.5f,0.5f);
            mTodayHappyCusLabel.setScale(mBGImage.getScaleY());
			mTodayHappyCusLabel.setPosition(posFromXIB(171,162));
			addChild(mTodayHappyCusLabel, 6);
		}
		
		if (mTodaySadCusLabelFont != null) {
			mTodaySadCusLabel = CCLabel_iPhone.makeLabel("0", mTodaySadCusLabelFont, false);
			mTodaySadCusLabel.setAnchorPoint(0.5f,0.5f);
            mTodaySadCusLabel.setScale(mBGImage.getScaleY());
			mTodaySadCusLabel.setPosition(posFromXIB(331,162));
			addChild(mTodaySadCusLabel, 7);
		}
		
		if (mNextLvMoneyLabelFont != null) {
			mNextLvMoneyLabel = CCLabel_iPhone.makeLabel("0", mNextLvMoneyLabelFont);
			mNextLvMoneyLabel.setAnchorPoint(0.5f,0.5f);
            mNextLvMoneyLabel.setScale(mBGImage.getScaleY());
			mNextLvMoneyLabel.setPosition(posFromXIB(335,250));
			addChild(mNextLvMoneyLabel, 8);
		}
		
		if (mNextLvScoreLabelFont != null) {
			mNextLvScoreLabel = CCLabel_iPhone.makeLabel("0", mNextLvScoreLabelFont);
			mNextLvScoreLabel.setAnchorPoint(0.5f,0.5f);
            mNextLvScoreLabel.setScale(mBGImage.getScaleY());
			mNextLvScoreLabel.setPosition(posFromXIB(187,250));
			addChild(mNextLvScoreLabel, 10);
		}
		
	}
	
	public void setupBackgroundSprite () {
		super.setupBackgroundSprite();
		// The superclass creates mBGImage; it is then placed at the layout point (240, 156) before
		// the decorations are added on top.
		mBGImage.setPosition(posFromXIB(240, 156));
		
		setupGarfieldDecorations();
	}
	
	/**
	 * Builds the static artwork: a title underline, four notice plates with heart, money, happy
	 * and unhappy icons for today's figures, and a next-level bar with heart and money icons.
	 * Plates sit at z-order 2 and icons at 3 so icons draw over their plates, and each icon sits
	 * left of the label it goes with, e.g. the heart at x 114 beside the score label at x 171.
	 */
	public void setupGarfieldDecorations(){
		titleBase = new DCSprite("title_baseline.png");
		titleBase.setAnchorPoint(0.5f, 0.5f);
		titleBase.setPosition(posFromXIB(240,52));
		addChild(titleBase, 2);
		
		DCSprite scoreNotice = new DCSprite("gd_report_notice.png");
		scoreNotice.setAnchorPoint(0.5f, 0.5f);
		scoreNotice.setPosition(posFromXIB(160,100));
		addChild(scoreNotice, 2);
		
		DCSprite scoreIcon = new DCSprite("gd_report_heart.png");
		scoreIcon.setAnchorPoint(0.5f, 0.5f);
		scoreIcon.setPosition(posFromXIB(114,104));
		addChild(scoreIcon, 3);
		
		DCSprite moneyNotice = new DCSprite("gd_report_notice.png");
		moneyNotice.setAnchorPoint(0.5f, 0.5f);
		moneyNotice.setPosition(posFromXIB(320,100));
		addChild(moneyNotice, 2);
		
		DCSprite moneyIcon = new DCSprite("gd_report_money.png");
		moneyIcon.setAnchorPoint(0.5f, 0.5f);
		moneyIcon.setPosition(posFromXIB(273,104));
		addChild(moneyIcon, 3);
		
		DCSprite happyNotice = new DCSprite("gd_report_notice.png");
		happyNotice.setAnchorPoint(0.5f, 0.5f);
		happyNotice.setPosition(posFromXIB(160,158));
		addChild(happyNotice, 2);
		
		DCSprite happyIcon = new DCSprite("gd_report_happy.png");
		happyIcon.setAnchorPoint(0.5f, 0.5f);
		happyIcon.setPosition(posFromXIB(114,162));
		addChild(happyIcon, 3);
		
		DCSprite sadNotice = new DCSprite("gd_report_notice.png");
		sadNotice.setAnchorPoint(0.5f, 0.5f);
		sadNotice.setPosition(posFromXIB(320,158));
		addChild(sadNotice, 2);
		
		DCSprite sadIcon = new DCSprite("gd_report_unhappy.png");
		sadIcon.setAnchorPoint(0.5f, 0.5f);
		sadIcon.setPosition(posFromXIB(273,162));
		addChild(sadIcon, 3);
		
		DCSprite nextLvAttributesBase = new DCSprite ("gd_level_bar.png");
		nextLvAttributesBase.setAnchorPoint(0.5f, 0.5f);
		nextLvAttributesBase.setPosition(posFromXIB(240,250));
		addChild(nextLvAttributesBase, 2);
		
		DCSprite nextLvScoreIcon = new DCSprite("gd_report_heart.png");
		nextLvScoreIcon.setAnchorPoint(0.5f, 0.5f);
		nextLvScoreIcon.setPosition(posFromXIB(114,250));
		addChild(nextLvScoreIcon, 3);

		DCSprite nextLvMoneyIcon = new DCSprite("gd_report_money.png");
		nextLvMoneyIcon.setAnchorPoint(0.5f, 0.5f);
		nextLvMoneyIcon.setPosition(posFromXIB(260,250));
		addChild(nextLvMoneyIcon, 3);
	}

	public void setupPositions () {
		super.setupPositions();
		// The screen-height view scale and the 0.9 small-device adjustment are applied after the
		// superclass has positioned its elements.
		setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
	    tuneViewForSmallDevices(0.9f);

		// Multiplies the underline's current uniform scale by 240/86 on the X axis only, so a
		// scale of 1 becomes an X scale of about 2.79; titleBase must already exist from
		// setupBackgroundSprite.
		titleBase.setScaleX(titleBase.getScale()*240/86);

	}

	/**
	 * Passed by name to CCScaleAppear in showView, so renaming it breaks that callback. The badge
	 * starts transparent at double scale, waits 0.6 s, then fades in and scales by 0.5 together
	 * over 0.2 s with ease-out, ending at its original scale (2 × 0.5 = 1); without a level-up it
	 * stays hidden.
	 */
	public void playLvUpAnimation (){
        if (_isLvUp){

                mLVImage.setVisible(true);

                mLVImage.setOpacity(0);
                mLVImage.setScale(mLVImage.getScale() * 2.0f);
              
                CCAction action = CCSequence.actions(CCDelayTime.action(0.6f), 
                                                          CCSpawn.actions(CCEaseOut.action(CCFadeIn.action(0.2f)), 
                                                                          CCEaseOut.action(CCScaleBy.action(0.2f, 0.5f))));    

                mLVImage.runAction(action);
        } else {
        	mLVImage.setVisible(false);
        }
    }

    @Override
    public void showView(){
        // At the stage result the sound is chosen by _isLvUp (level-up or report sound); in any
        // other stage state the generic popup sound plays.
        if (stage.stageState == STAGE_STATE.STAGE_RESULT) {
            if (_isLvUp)
                SoundEngine.sharedManager().playSoundEffect("levelUp.ogg");
            else
                SoundEngine.sharedManager().playSoundEffect("report.ogg");
        } else {
            SoundEngine.sharedManager().playSoundEffect("ui_popup.ogg");
        }

        if (this != null) {
            // Running actions are stopped first so an earlier appear or disappear animation does
            // not run alongside the new one; the string given to CCScaleAppear must match the
            // playLvUpAnimation method name exactly.
            this.stopAllActions();
            CCScaleAppear(this, "playLvUpAnimation");
        }
    }

    @Override
    public void hideView() {
        if (this != null) {
            // Stopping actions first keeps an unfinished appear animation from running against the
            // disappear animation.
            this.stopAllActions();
            CCScaleDisappear();
        }
    }

	/**
	 * Writes the stored report figures into whichever labels exist. Scores are rounded to one
	 * decimal, e.g. 12.34 → Math.round(123.4) = 123 → 12.3, and a negative next-level money or
	 * score shows "Coming Soon" instead of a number.
	 */
	public void setReportAttributesValues (boolean isLvUp, int level, int todayMoney, float todayScore, int todayHappyCus, int todaySadCus, int nextLvMoney,	float nextLvScore) {

		if (mTodayMoneyLabel!=null)
			mTodayMoneyLabel.setString(String.valueOf(_todayMoney) );
		if (mTodayScoreLabel!=null)
			mTodayScoreLabel.setString(String.valueOf( Math.round(_todayScore * 10.0) / 10.0) );
		if (mTodayHappyCusLabel!=null)
			mTodayHappyCusLabel.setString(String.valueOf(_todayHappyCus));
		if (mTodaySadCusLabel!=null)
			mTodaySadCusLabel.setString(String.valueOf(_todaySadCus));
		if (mNextLvMoneyLabel!=null)
			mNextLvMoneyLabel.setString((_nextLvMoney>=0) ? String.valueOf(_nextLvMoney) : "Coming Soon" );
		if (mNextLvScoreLabel!=null)
			mNextLvScoreLabel.setString((_nextLvScore>=0) ? String.valueOf( Math.round(_nextLvScore*10.0)/10.0 ): "Coming Soon");
		
	}
 
}
