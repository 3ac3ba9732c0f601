/*
 * Shows the end-of-day (or mid-game) report panel for a stage: a background, headings, six value
 * labels, an OK button and a Facebook share button. The constructor first picks image paths and
 * fonts, then builds each element only if its path or font is non-null. Attaching a
 * StageViewController pulls today's figures from the stage, applies any level-up, and pushes the
 * values into the labels. Touches route to the share button first, then to OK. OK posts the next
 * stage step to the controller and slides the view out.
 */
package com.velvovan.dcgt.stage;

import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import muneris.android.facebook.FacebookListener;
import muneris.android.social.Social;

import org.cocos2d.types.CGPoint;

/**
 * Report panel drawn above the stage; its underscore fields hold the figures copied from the stage
 * when a controller is attached.
 */
public class CCStageReportView extends CCStageView
{
	protected final float 	 mPaddingUnitWidth		= 1.0f;
	protected final float 	 mSubPaddingUnitWidth 	= 0.4f;

	// core images
	protected DCSprite 						mBGImage;
	protected String 						mBGImagePath;

	// core labels
	protected CCLabel_iPhone 				mTodaysReportLabel;
	protected TextFormat					mTodaysReportLabelFont;
	protected CCLabel_iPhone 				mNextLvReqLabel;
	protected TextFormat					mNextLvReqLabelFont;
	
	// input info labels
	protected CCLabel_iPhone 				mTodayMoneyLabel;
	protected TextFormat					mTodayMoneyLabelFont;
	protected CCLabel_iPhone 				mTodayScoreLabel;
	protected TextFormat					mTodayScoreLabelFont;
	protected CCLabel_iPhone 				mTodayHappyCusLabel;
	protected TextFormat					mTodayHappyCusLabelFont;
	protected CCLabel_iPhone 				mTodaySadCusLabel;
	protected TextFormat					mTodaySadCusLabelFont;
	protected CCLabel_iPhone 				mNextLvMoneyLabel;
	protected TextFormat					mNextLvMoneyLabelFont;
	protected CCLabel_iPhone 				mNextLvScoreLabel;
	protected TextFormat					mNextLvScoreLabelFont;
	
	// buttons
	protected CCButton						mOKButton;
	protected String 						mOKButtonPath;
	protected CCButton						mFbShareButton;
	protected String 						mFbShareButtonPath;
	protected CCLabel_iPhone 				mFbShareBtnLabel;
	protected TextFormat					mFbShareBtnFont;
	
	// input data variables
	protected boolean						_isLvUp;
	protected int 							_level;
	protected int							_todayMoney;
	protected float							_todayScore;
	protected int							_todayHappyCus;
	protected int							_todaySadCus;
	protected int							_nextLvMoney;
	protected float							_nextLvScore;
	
	// mode setting variable
	public boolean							_afterDayEnd;
	
	/**
	 * Paths and fonts must be set before setupElements, because every setup method skips an
	 * element whose path or font is null; a subclass can override onConfigureImagePaths to drop or
	 * swap elements.
	 */
	public CCStageReportView()
	{
		onConfigureImagePaths();
		setupElements();
	}
	
	@Override
	public void setStageViewController(StageViewController svc)
	{
		super.setStageViewController(svc);
		if(svc != null)
		{
			// The view counts as "after day end" only if the stage is showing its results when the
			// controller is attached; this flag later decides what OK does.
			_afterDayEnd = (stage.stageState == STAGE_STATE.STAGE_RESULT)?
				true : false;
			// Level-up is checked only after a day ends, and is applied before the reads below, so
			// the level and next-level requirements shown are those after the level-up.
			_isLvUp = (_afterDayEnd)? stage.checkLevelUp() : false;
			if(_isLvUp)
			{
				stage.stageLevelUp();
			}
			_level = stage.mLevel;
			_todayMoney = stage.todayMoney;
			_todayScore = stage.todayScore;
			// Perfect and normal facility users both count as happy, e.g. 5 perfect plus 3 normal
			// gives 8.
			_todayHappyCus = stage.todayPerfectFacilityUser + stage.todayNormalFacilityUser;
			_todaySadCus = stage.todayWastedFacilityUser;
			// A requirement of zero or less becomes -1, which the label code shows as the
			// "coming_soon" string resource instead of a number.
			_nextLvMoney = (stage.getLevelUpMoney() <= 0)? -1 : stage.getLevelUpMoney();
			_nextLvScore = (stage.getLevelUpScore() <= 0)? -1 : stage.getLevelUpScore();
			setReportAttributesValues(_isLvUp, _level, _todayMoney, _todayScore, 
									  _todayHappyCus, _todaySadCus, _nextLvMoney, _nextLvScore);
		}
	}
	
	// Configuration functions
	protected void onConfigureImagePaths()
	{
		mBGImagePath = "ui_reportview_bg.png";
		
		mTodaysReportLabelFont	= TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		mNextLvReqLabelFont	= TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		mTodayMoneyLabelFont	= TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		mTodayScoreLabelFont	= TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		mTodayHappyCusLabelFont	= TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		mTodaySadCusLabelFont	= TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		mNextLvMoneyLabelFont	= TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		mNextLvScoreLabelFont	= TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		
		mFbShareBtnFont = TextFormatManager.sharedManager().getTextFormat("NORNAL_TEXT");
		
		// buttons
		mOKButtonPath = "ui_reportview_okbtn.png";
		mFbShareButtonPath = "Btn_facebook_on.png";
	}
	
	
	/**
	 * Order sets z-layering together with the explicit z values: background at 1, labels at 2 to
	 * 9, OK at 10, share at 11.
	 */
	protected void setupElements()
	{
		setupBackgroundSprite();
		setupButtons();
		setupInfoLabels();
		setupPositions();
	}
	
	protected void setupBackgroundSprite()
	{
		// A null path (from an overriding configuration) leaves mBGImage null and adds no
		// background.
		if(mBGImagePath != null)
		{
			mBGImage = new DCSprite(mBGImagePath);
			mBGImage.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mBGImage, false);
			mBGImage.setPosition(posFromXIB(240, screenCenter().y));
			addChild(mBGImage, 1);
		}
	}
	
	/**
	 * Both buttons start at the same centered point; setupPositions runs after this and handles
	 * final placement.
	 */
	protected void setupButtons()
	{
		if(mOKButtonPath != null)
		{
			mOKButton = new CCButton(mOKButtonPath);
			mOKButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mOKButton, false);
			mOKButton.setPosition(posFromXIB(240, screenCenter().y));
			addChild(mOKButton, 10);
		}
		
		if(mFbShareButtonPath != null)
		{
			mFbShareButton = new CCButton(mFbShareButtonPath);
			mFbShareButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mFbShareButton, false);
			mFbShareButton.setPosition(posFromXIB(240, screenCenter().y));
			addChild(mFbShareButton, 11);
			
			// The share label gets an anchor of (0, 0.5) and sits at the button's center, so its
			// text starts at the middle of the button and runs rightward.
			if(mFbShareButton != null && mFbShareBtnFont != null)
			{
				Log.d("fb", "created label");
				mFbShareBtnLabel = CCLabel_iPhone.makeLabel("Share", mFbShareBtnFont);
				mFbShareBtnLabel.setAnchorPoint(0.0f, 0.5f);
				mFbShareButton.setLabel(mFbShareBtnLabel, 
					CGPoint.	make(	mFbShareButton.getContentSize().width * 0.5f, 
										mFbShareButton.getContentSize().height * 0.5f));
			}
		}
	}
	
	/**
	 * Every label is built at the same point and scaled by PIXELSCALE. The value labels start as
	 * "0" until setReportAttributesValues fills them.
	 */
	protected void setupInfoLabels()
	{
		if(mTodaysReportLabelFont != null)
		{
			mTodaysReportLabel = CCLabel_iPhone.makeLabel("Today's Report", mTodaysReportLabelFont);
			mTodaysReportLabel.setAnchorPoint(0.5f, 0.5f);
			mTodaysReportLabel.setPosition(posFromXIB(240, 198));
			mTodaysReportLabel.setScale(PIXELSCALE);
			addChild(mTodaysReportLabel, 2);
		}
		
		if(mNextLvReqLabelFont != null)
		{
			mNextLvReqLabel = CCLabel_iPhone.makeLabel("Next Level Requirements", mNextLvReqLabelFont);
			mNextLvReqLabel.setAnchorPoint(0.5f, 0.5f);
			mNextLvReqLabel.setPosition(posFromXIB(240, 198));
			mNextLvReqLabel.setScale(PIXELSCALE);
			addChild(mNextLvReqLabel, 3);
		}
		
		if(mTodayMoneyLabelFont != null)
		{
			mTodayMoneyLabel = CCLabel_iPhone.makeLabel("0", mTodayMoneyLabelFont, false);
			mTodayMoneyLabel.setAnchorPoint(0.5f, 0.5f);
			mTodayMoneyLabel.setPosition(posFromXIB(240, 198));
			mTodayMoneyLabel.setScale(PIXELSCALE);
			addChild(mTodayMoneyLabel, 4);
		}
		
		if(mTodayScoreLabelFont != null)
		{
			mTodayScoreLabel = CCLabel_iPhone.makeLabel("0", mTodayScoreLabelFont, false);
			mTodayScoreLabel.setAnchorPoint(0.5f, 0.5f);
			mTodayScoreLabel.setPosition(posFromXIB(240, 198));
			mTodayScoreLabel.setScale(PIXELSCALE);
			addChild(mTodayScoreLabel, 5);
		}
		
		if(mTodayHappyCusLabelFont != null)
		{
			mTodayHappyCusLabel = CCLabel_iPhone.makeLabel("0", mTodayHappyCusLabelFont, false);
			mTodayHappyCusLabel.setAnchorPoint(0.5f, 0.5f);
			mTodayHappyCusLabel.setPosition(posFromXIB(240, 198));
			mTodayHappyCusLabel.setScale(PIXELSCALE);
			addChild(mTodayHappyCusLabel, 6);
		}
		
		if(mTodaySadCusLabelFont != null)
		{
			mTodaySadCusLabel = CCLabel_iPhone.makeLabel("0", mTodaySadCusLabelFont, false);
			mTodaySadCusLabel.setAnchorPoint(0.5f, 0.5f);
			mTodaySadCusLabel.setPosition(posFromXIB(240, 198));
			mTodaySadCusLabel.setScale(PIXELSCALE);
			addChild(mTodaySadCusLabel, 7);
		}
		
		if(mNextLvMoneyLabelFont != null)
		{
			mNextLvMoneyLabel = CCLabel_iPhone.makeLabel("0", mNextLvMoneyLabelFont, false);
			mNextLvMoneyLabel.setAnchorPoint(0.5f, 0.5f);
			mNextLvMoneyLabel.setPosition(posFromXIB(240, 198));
			mNextLvMoneyLabel.setScale(PIXELSCALE);
			addChild(mNextLvMoneyLabel, 8);
		}
		
		if(mNextLvScoreLabelFont != null)
		{
			mNextLvScoreLabel = CCLabel_iPhone.makeLabel("0", mNextLvScoreLabelFont, false);
			mNextLvScoreLabel.setAnchorPoint(0.5f, 0.5f);
			mNextLvScoreLabel.setPosition(posFromXIB(240, 198));
			mNextLvScoreLabel.setScale(PIXELSCALE);
			addChild(mNextLvScoreLabel, 9);
		}
	}
	
	// show view, ex: with animation
	@Override
	public void showView()
	{
		if(this != null)
		{
			// Stopping running actions first keeps an unfinished slide from fighting the new one
			// when show and hide are called in quick succession.
			stopAllActions();
			CCSlideAppear();
		}
	}
	
	// hide view, ex: with animation
	@Override
	public void hideView()
	{
		if(this != null)
		{
			stopAllActions();
			CCSlideDisappear();
		}
	}
	
	/**
	 * Builds the feed parameters (name, link, caption, picture, description) shared by the direct
	 * post and the feed dialog.
	 */
	public Bundle setupLvUpFeedContent()
	{
		Bundle params = new Bundle();
		params.putString("name", "I am playing Hello Kitty Cafe now!");
        params.putString("link", "https://play.google.com/store/apps/details?id=com.sd.google.helloKittyCafe&hl=zh_TW");
        params.putString("caption", "Come and join with me :)");
        params.putString("picture", "https://lh3.ggpht.com/aBxnGvlICV2coi7Dg2SVrIUKJfJxHlkTTu67EmcIrFjGLx-kGyGZpgy95NiuTKt7p8Q=w124");
        params.putString("description", "Manages a cafe with Hello Kitty. I have owned one! Don't you? Come and join with me :)");
		return params;
	}
	
	/**
	 * Posts straight to the user's feed with a Graph POST to "me/feed", with no dialog; I/O errors
	 * are printed and dropped, and the response is not read.
	 */
	public void postLvUpFeedToFb(Facebook facebook){
		Bundle param = setupLvUpFeedContent();
		
		try 
        {
            facebook.request("me/feed", param, "POST");
        }catch (FileNotFoundException e1)
        {
        	e1.printStackTrace();
		}
        catch (MalformedURLException e1) 
		{
			e1.printStackTrace();
		} 
        catch (IOException e1) 
		{
        	e1.printStackTrace();
		}
	}

	
	/**
	 * The share button wins over OK and consumes the touch without passing it to the superclass. A
	 * hit on OK still falls through to super.ccTouchesBegan, and its result is returned. Hidden
	 * buttons never react.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		boolean result = true;
		if(mFbShareButton != null)
		{
			if(mFbShareButton.containsTouch(event) && mFbShareButton.getVisible())
			{
				fbShareOnClick();
				return result;
			}
		}
		if(mOKButton != null)
		{
			if(mOKButton.containsTouch(event) && mOKButton.getVisible())
			{
				OKOnClick();
			}
		}
		result = super.ccTouchesBegan(event);
		return result;
	}
	
	// public variable settings
	
	public void setAfterDayEnd(boolean afterDayEnd)
	{
		_afterDayEnd = afterDayEnd;
	}
	
	/**
	 * Label text is taken from the underscore fields, not from the number parameters, so those
	 * fields must already be set (as setStageViewController does); only isLvUp is read from the
	 * arguments.
	 */
	public void setReportAttributesValues(boolean isLvUp, int level, int todayMoney, float todayScore, 
			int todayHappyCus, int todaySadCus, int nextLvMoney, float nextLvScore)
	{
		if(mTodayMoneyLabel != null) mTodayMoneyLabel.setString(Integer.	toString(_todayMoney));
		// Scores use two decimals, e.g. 12.5 is shown as "12.50".
		if(mTodayScoreLabel != null) mTodayScoreLabel.setString(String.	format("%.2f", _todayScore));
		if(mTodayHappyCusLabel != null) mTodayHappyCusLabel.setString(Integer.	toString(_todayHappyCus));
		if(mTodaySadCusLabel != null) mTodaySadCusLabel.setString(Integer.	toString(_todaySadCus));
		// A -1 requirement (set when the stage reports none) shows the localized "coming_soon"
		// text looked up by resource name in the app's package.
		if(mNextLvMoneyLabel != null) mNextLvMoneyLabel.	setString((_nextLvMoney >= 0)? Integer.	
			toString(_nextLvMoney) : GameSetting.getContext().	getString	(	GameSetting.getIdentifier	(	
				"coming_soon", 
				"string", 
				NSObject.sharedActivity.getPackageName())));
		if(mNextLvScoreLabel != null) mNextLvScoreLabel.	setString((_nextLvScore >= 0)? String.	
			format("%.2f", _nextLvScore) : GameSetting.getContext().	getString	(	GameSetting.getIdentifier	(	
				"coming_soon", 
				"string", 
				NSObject.sharedActivity.getPackageName())));
		
		// On level-up the share button is shown and Facebook access is requested at once on the UI
		// thread; when access is ready the feed is posted directly, while cancel, logout and error
		// are ignored.
		if(isLvUp)
		{
			if(mFbShareButton != null)
			{
				mFbShareButton.setVisible(true);
				NSObject.sharedActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() 
					{
						Social.fbAccess(RootActivity.pRootActivity, new FacebookListener() 
						{
							@Override
							public void onFbUserCancel(Facebook facebook) 
							{
							}
							
							@Override
							public void onFbReady(Facebook facebook) 
							{
								postLvUpFeedToFb(facebook);
							}
							
							@Override
							public void onFbLogout(Facebook facebook) 
							{
							}
							
							@Override
							public void onFbError(Facebook facebook) 
							{
							}
						});
					}
				});
				
			}
		}
		else
		{
			// With no level-up the share button stays hidden, so ccTouchesBegan ignores it.
			if(mFbShareButton != null)
			{
				mFbShareButton.setVisible(false);
			}
		}
	}
	
	/**
	 * The stage step is posted to the controller rather than run inline, but hideView runs right
	 * away whether or not a controller is attached.
	 */
	public void OKOnClick()
	{
		if(stageViewController != null)
		{
			stageViewController.post(new Runnable(){
				@Override
				public void run()
				{
					// A day-end quest report needs all three: the quest system on, at least one
					// active quest, and a report opened after day end. Otherwise the stage goes to
					// the next day after a day end, or just resumes play.
					if(stage.getIsQuestSystemActived())
					{
						if(stage.mQuestController.getActiveQuests().size() > 0 && 
			   				_afterDayEnd == true)
						{
							Log.d("Quest System", "Show Day End Quest Report");
							stage.showDayEndQuestReportView();
						}
						else
						{
							Log.d("Quest System", "Error: No Day End Quest Report Show");
							if(_afterDayEnd)
							{
								stage.stageNextDay();
							}
							else
							{
								stage.resumeGame();
							}
						}
					}
					else
					{
						if(_afterDayEnd)
						{
							stage.stageNextDay();
						}
						else
						{
							stage.resumeGame();
						}
					}
				}
			});
		}
		hideView();
	}
	
	/**
	 * Manual share: obtains Facebook access on the UI thread, then opens the feed dialog and
	 * records the "TJ_FB_LOGIN" action; other callbacks do nothing.
	 */
	public void fbShareOnClick()
	{
		Log.d("fb", "fb share on click" + RootActivity.pRootActivity);
		NSObject.sharedActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				Social.fbAccess(RootActivity.pRootActivity, new FacebookListener() 
				{
					@Override
					public void onFbUserCancel(Facebook facebook) 
					{
					}
					
					@Override
					public void onFbReady(Facebook facebook) 
					{
						postCustomLvUpFeedToFb(facebook);
						RootActivity.actionComplete("TJ_FB_LOGIN");
					}
					
					@Override
					public void onFbLogout(Facebook facebook) 
					{
					}
					
					@Override
					public void onFbError(Facebook facebook) 
					{
					}
				});
			}
		});
	}
	
	/**
	 * Unlike postLvUpFeedToFb, this lets the user edit and confirm the post in Facebook's feed
	 * dialog; each outcome is only logged.
	 */
	public void postCustomLvUpFeedToFb(final Facebook facebook){
		NSObject.sharedActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() 
			{
				Bundle param = setupLvUpFeedContent();
				
				facebook.dialog	(	RootActivity.pRootActivity, 
									"feed", 
									param, 
									new Facebook.DialogListener()
									{
										@Override
										public void onFacebookError	(FacebookError e)
										{
											Log.d("fb", "onFacebookError");
										}
										@Override
										public void onError(DialogError e) 
										{
											Log.d("fb", "onError");
										}
										
										@Override
										public void onComplete(Bundle values)
										{
											Log.d("fb", "onComplete");
										}
										
										@Override
										public void onCancel() 
										{
											Log.d("fb", "onCancel");
										}
									});
			}
		});
	}
	
	
}
