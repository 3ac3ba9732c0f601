/*
 * Shows a yes/no pop-up titled "VIP Day" that records the player's answer in the stage's VIP-day
 * flag and then hides itself. It reuses the pause view's background and button images and builds
 * its labels from literal text rather than string resources. Removing the view re-runs the stage's
 * setup and start before the superclass removal, so the stage is rebuilt with the chosen flag in
 * place.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

public class CCStageVIPPopUpView extends CCStageView 
{
	protected String mBGImagePath;
	protected DCSprite mBGImage;
	
	protected String mYesButtonPath;
	protected CCButton mYesButton;
	protected String mNoButtonPath;
	protected CCButton mNoButton;
	
	protected CCLabel_iPhone mYesLabel;
	protected TextFormat mYesLabelFont;
	
	protected CCLabel_iPhone mNoLabel;
	protected TextFormat mNoLabelFont;
	
    protected TextFormat mVIPPopIpViewTitleFont;
    protected CCLabel_iPhone mVIPPopIpViewTitle;
	
	public CCStageVIPPopUpView()
	{
		onConfigureImagePaths();
		setupElements();
	}
		
	protected void onConfigureImagePaths()
	{
		mBGImagePath = "ui_pauseview_bg.png";
		mYesButtonPath = "ui_pauseview_resumebtn.png";
		mNoButtonPath = "ui_pauseview_quitbtn.png";
		
		mYesLabelFont = TextFormatManager.sharedManager().getTextFormat("BUTTON_LABEL");		
		mNoLabelFont = TextFormatManager.sharedManager().getTextFormat("BUTTON_LABEL");
		
		mVIPPopIpViewTitleFont = TextFormatManager.sharedManager().getTextFormat("TITLE");
	}
	
	protected void setupElements()
	{
		setupBackgroundSprite();
		setupButtons();
		setupInfoLabels();
		
		setupPositions();
	}
	
	protected void setupBackgroundSprite()
	{
		if(mBGImagePath != null)
		{
			mBGImage = new DCSprite(mBGImagePath);
			mBGImage.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mBGImage, true);
			mBGImage.setPosition(posFromXIB(240f, screenCenter().y));
			addChild(mBGImage, 1);
		}
	}
	
	protected void setupButtons()
	{
		if(mYesButtonPath != null)
		{
			mYesButton = new CCButton(mYesButtonPath);
			mYesButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mYesButton, false);
			// Yes is offset by minus half its height from the centre line and No by plus half of
			// Yes's height, so the two sit one button height apart when both images are the same
			// height.
			mYesButton.setPosition(posFromXIB(240f, screenCenter().y - mYesButton.getContentSize().height/2f));
			addChild(mYesButton, 2);
		}	
		
		if(mNoButtonPath != null)
		{
			mNoButton = new CCButton(mNoButtonPath);
			mNoButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mNoButton, false);
			// This uses mYesButton's height, so the Yes button must be built first.
			mNoButton.setPosition(posFromXIB(240f, screenCenter().y + mYesButton.getContentSize().height/2f));
			addChild(mNoButton, 3);
		}
		
		if(mYesLabelFont != null)
		{
			mYesLabel = CCLabel_iPhone.makeLabel("Yes", mYesLabelFont);
			mYesLabel.setAnchorPoint(0.5f, 0.5f);
			// The labels are centred inside each button's content and added as its children, so
			// they move and scale with the button.
			mYesLabel.setPosition(mYesButton.getContentSize().width/2f, mYesButton.getContentSize().height/2f);
			mYesButton.addChild(mYesLabel, 1);
		}
	
		if(mNoLabelFont != null)
		{
			mNoLabel = CCLabel_iPhone.makeLabel("No", mNoLabelFont);
			mNoLabel.setAnchorPoint(0.5f, 0.5f);
			mNoLabel.setPosition(mNoButton.getContentSize().width/2f, mNoButton.getContentSize().height/2f);
			mNoButton.addChild(mNoLabel, 1);
		}
	}
	
	protected void setupInfoLabels()
	{
		if(mVIPPopIpViewTitleFont != null)
		{
			mVIPPopIpViewTitle = CCLabel_iPhone.makeLabel("VIP Day", mVIPPopIpViewTitleFont);
			mVIPPopIpViewTitle.setAnchorPoint(0.5f, 0.5f);
			mVIPPopIpViewTitle.setPosition(posFromXIB(240f, screenCenter().y));
			mVIPPopIpViewTitle.setScale(PIXELSCALE);
			addChild(mVIPPopIpViewTitle, 4);
		}
	}
	
	public void showView()
	{
		if(this != null)
		{
			this.stopAllActions();
			CCScaleAppear();
		}
	}
	
	public void hideView()
	{
		if(this != null)
		{
			this.stopAllActions();
			CCScaleDisappear();
		}
	}
	
	 public void removeView()
	 {
		 if(stage != null)
		 {
			 // setupStage and stageStart run before super.removeView, so the stage is rebuilt and
			 // started while mIsVIPDay holds the last answer given.
			 stage.setupStage();
			 stage.stageStart();
		 }
		
		 super.removeView();
	 }
	
	 public boolean ccTouchesBegan(MotionEvent event) 
	 {
		 // At most one button reacts per touch, with Yes checked first; the event always continues
		 // to the superclass.
		 if(mYesButton != null && mYesButton.containsTouch(event) && mYesButton.getVisible())
		 {
			 yesOnClick();
		 }
		 else if(mNoButton != null && mNoButton.containsTouch(event) && mNoButton.getVisible())
		 {
			 noOnClick();
		 }
		 
		 return super.ccTouchesBegan(event);
     }
	 
	 public void yesOnClick()
	 {
		 // Both buttons only set the flag and hide the view. A null stage leaves the flag
		 // untouched, but the view still hides.
		 if (stage != null) stage.mIsVIPDay = true;
		 
		 hideView();
	 }
	 public void noOnClick()
	 {
		 if (stage != null) stage.mIsVIPDay = false;
		 
		 hideView();
	 }

}
