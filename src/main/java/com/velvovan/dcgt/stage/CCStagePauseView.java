/*
 * Builds a pause menu overlay from an optional background, resume and quit buttons with localized
 * labels, and a title label, then routes touches on the buttons to the stage. The constructor
 * first fills in image paths and text formats, then builds the background, buttons, title and
 * positions in that order, so each build step sees the paths already set, and a null path or
 * format skips that element. A resume tap posts resumeGame to the stage view controller and hides
 * the overlay with a scale animation; a quit tap posts quitGame and removes the view.
 */
package com.velvovan.dcgt.stage;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

public class CCStagePauseView extends CCStageView {
	protected DCSprite mBGImage;
	protected CCButton mResumeButton;	
	protected CCButton mQuitButton;
	
	protected String mBGImagePath;
	protected String mResumeButtonPath;
	protected String mQuitButtonPath;
	
	protected CCLabel_iPhone mPauseMenuLabel;
	protected CCLabel_iPhone mResumeLabel;
	protected CCLabel_iPhone mQuitLabel;
	
	protected TextFormat mResumeLabelFont;
	protected TextFormat mQuitLabelFont;
	protected TextFormat mPauseMenuLabelFont;
	
	protected final float mPaddingUnitWidth = 1.0f;	
	protected final float mSubPaddingUnitWidth = 0.4f;
	
	/**
	 * Runs before any element is built; a subclass can override it to swap assets or set a path or
	 * format to null so the matching element is not created.
	 */
	protected void onConfigureImagePaths() {
		mBGImagePath = "ui_pauseview_bg.png";
		mResumeButtonPath = "ui_pauseview_resumebtn.png";
		mQuitButtonPath = "ui_pauseview_quitbtn.png";
		mResumeLabelFont = TextFormatManager.sharedManager().getTextFormat("BUTTON_LABEL");
		mQuitLabelFont = TextFormatManager.sharedManager().getTextFormat("BUTTON_LABEL");
		mPauseMenuLabelFont = TextFormatManager.sharedManager().getTextFormat("TITLE");
	}
	
	public CCStagePauseView() {
		onConfigureImagePaths();
		setupElements();
	}
	
	/**
	 * setupPositions runs last so it can see every element the earlier steps created.
	 */
	protected void setupElements() {
		setupBackgroundSprite();
		setupButtons();
		setupInfoLabels();
		setupPositions();
	}
	
	protected void setupBackgroundSprite() {
		if(mBGImagePath != null) {
			mBGImage = new DCSprite(mBGImagePath);
			mBGImage.setAnchorPoint(0.5f, 0.5f);	
			willScaleToScreenSize(mBGImage, true);
			mBGImage.setPosition(posFromXIB(240, screenCenter().y));
			// Z orders 1, 2, 3 and 6 keep the background under the buttons and the title above all
			// of them.
			addChild(mBGImage, 1);
		}
	}
	
	protected void setupButtons() {
		if(mResumeButtonPath != null) {
			mResumeButton = new CCButton(mResumeButtonPath);
			mResumeButton.setAnchorPoint(0.5f, 0.5f);	
			willScaleToScreenSize(mResumeButton, false);
			// Offset from the screen centre by half its own height; the quit button below is
			// offset the opposite way.
			mResumeButton.setPosition(posFromXIB(240, screenCenter().y - mResumeButton.getContentSize().height / 2));
			addChild(mResumeButton, 2);
		}

		if(mQuitButtonPath != null) {
			mQuitButton = new CCButton(mQuitButtonPath);
			mQuitButton.setAnchorPoint(0.5f, 0.5f);	
			willScaleToScreenSize(mQuitButton, false);
			// Uses the resume button's height when there is one, else the quit button's own; with
			// two 40-unit buttons their centres sit at centre minus 20 and centre plus 20, edge to
			// edge.
			mQuitButton.setPosition(posFromXIB(240, screenCenter().y + (mResumeButton != null ? mResumeButton : mQuitButton).getContentSize().height / 2));
			addChild(mQuitButton, 3);
		}
		
		if(mResumeLabelFont != null && mResumeButton != null) {
			// The text comes from an Android string resource looked up by name in the activity's
			// package; a label is made only when both its font and its button exist.
			mResumeLabel = CCLabel_iPhone.makeLabel(GameSetting.getContext().getString(GameSetting.getIdentifier("ui_pause_resume", "string", NSObject.sharedActivity.getPackageName())), mResumeLabelFont);
			mResumeLabel.setAnchorPoint(0.5f, 0.5f);
			// Coordinates are local to the button: half its width and height puts the label at its
			// centre, and that same point is handed to setLabel.
			mResumeLabel.setPosition(mResumeButton.getContentSize().width/2, mResumeButton.getContentSize().height/2);
			mResumeButton.setLabel(mResumeLabel, mResumeLabel.getPosition());
		}
		
		if(mQuitLabelFont != null && mQuitButton != null) {
			mQuitLabel = CCLabel_iPhone.makeLabel(GameSetting.getContext().getString(GameSetting.getIdentifier("ui_pause_quit", "string", NSObject.sharedActivity.getPackageName())), mQuitLabelFont);
			mQuitLabel.setAnchorPoint(0.5f, 0.5f);
			mQuitLabel.setPosition(mQuitButton.getContentSize().width/2, mQuitButton.getContentSize().height/2);
			mQuitButton.setLabel(mQuitLabel, mQuitLabel.getPosition());
		}
	}
	
	protected void setupInfoLabels() {
		if(mPauseMenuLabelFont != null) {
			mPauseMenuLabel = CCLabel_iPhone.makeLabel(GameSetting.getContext().getString(GameSetting.getIdentifier("ui_pause_title", "string", NSObject.sharedActivity.getPackageName())), mPauseMenuLabelFont);
			mPauseMenuLabel.setAnchorPoint(0.5f, 0.5f);
			mPauseMenuLabel.setPosition(posFromXIB(240, screenCenter().y));
			// Only the title is scaled by PIXELSCALE here.
			mPauseMenuLabel.setScale(PIXELSCALE);
			addChild(mPauseMenuLabel, 6);
		}
	}

	//Overide show view
	@Override
	public void showView()
	{
		if(this == null) return;

		// Stopping running actions first keeps an earlier appear or disappear animation from
		// running alongside the new one.
		stopAllActions();
		CCScaleAppear();
	}

	//Overide hide view
	@Override
	public void hideView()
	{
		if(this == null) return;

		stopAllActions();
		CCScaleDisappear();
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {	
		// Resume is tested first and quit only when resume was not hit, so one touch fires at most
		// one handler; a button must also be visible to count.
		if( mResumeButton == null ) {
			if( mQuitButton == null ) {
			} else {
				if( mQuitButton.containsTouch(event) && mQuitButton.getVisible() ) {
					quitOnClick();
				}
			}
		} else {
			if( mResumeButton.containsTouch(event) && mResumeButton.getVisible() ) {
				resumeOnClick();
			} else {							
				if( mQuitButton == null ) {
				} else {
					if( mQuitButton.containsTouch(event) && mQuitButton.getVisible() ) {
						quitOnClick();	
					}
				}
			}
		}

		// The touch is passed on to the base class whether or not a button fired.
		return super.ccTouchesBegan(event);
	}
	
	public void resumeOnClick() {
		// With no controller nothing is posted but the overlay still hides; the game call runs
		// later through the controller's post, not inside this touch.
		if(stageViewController != null)
			stageViewController.post(new Runnable() {
				@Override
				public void run() {
					stage.resumeGame();
				}
			});
		
		hideView();
	}
	
	public void quitOnClick() {
		if(stageViewController != null)
			stageViewController.post(new Runnable() {
				@Override
				public void run() {
					stage.quitGame();
				}
			});
		
		// Quit removes the view instead of hiding it as resume does.
		removeView();
	}

	@Override
	public void onExit() {
		Log.d("engine", "ccstsagepauseView on exit    " + willPauseStageOnEnter);
		// Reset before the base exit so that the next time this view enters it pauses the stage
		// again.
		willPauseStageOnEnter = true;
		super.onExit();
	}
}
