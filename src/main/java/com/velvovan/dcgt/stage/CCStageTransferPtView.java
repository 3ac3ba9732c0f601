/*
 * Builds a pop-up that converts game points into in-game money at a fixed rate of 10 points for
 * 500 money. The constructor loads image paths and text formats, builds sprites, buttons and
 * labels, and registers for game-point change notifications so that updateLabelsBtns keeps the
 * point and money labels and the OK button's dimming current. Touches go to the OK, Cancel or
 * get-points button. OK spends points through transferGamePointToMoney, then animates an icon
 * copy, refreshes the labels, has the purchase and upgrade views recheck what is affordable, and
 * increments and logs a stored transfer count.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import java.util.HashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import muneris.android.core.Muneris;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.ease.CCEaseIn;
import org.cocos2d.actions.ease.CCEaseOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCStageTransferPtView extends CCStageView
{
	protected final float mPaddingUnitWidth = 1.f;
	protected final float mSubPaddingUnitWidth = 0.4f;
	
	protected String mBGImagePath;
	protected DCSprite mBGImage;

	protected String mTransferOKButtonPath;
	protected CCButton mTransferOKButton;
	
	protected String mTransferCancelButtonPath;
	protected CCButton mTransferCancelButton;

	protected String mGetGamePtButtonPath;
	protected CCButton mGetGamePtButton;
	


	protected CCLabel_iPhone mOutputMoney;
	protected TextFormat mOutputMoneyFont;
	
	protected CCLabel_iPhone mExistingGamePt;
	protected TextFormat mExistingGamePtFont;
	
	protected CCLabel_iPhone mExistingMoney;
	protected TextFormat mExistingMoneyFont;
	
	protected CCLabel_iPhone mInputGamePt;
	protected TextFormat mInputGamePtFont;
	
	protected CCLabel_iPhone mTransferTitle;
	protected TextFormat mTransferTitleFont;

	
	protected CCLabel_iPhone mTransferOKBtnLabel;
    protected TextFormat mTransferOKBtnLabelFont;
    
    protected CCLabel_iPhone mTransferCancelBtnLabel;
    protected TextFormat mTransferCancelBtnLabelFont;
    
    protected CCLabel_iPhone mGetGamePtBtnLabel;
    protected TextFormat mGetGamePtBtnLabelFont;


	
	protected String mGamePtIconPath;
	protected DCSprite mGamePtIcon;
	
	protected String mMoneyIconPath;
	protected DCSprite mMoneyIcon;
	
	/**
	 * Base tag for animated icon copies, each of which gets this plus animatedIconTagDelta.
	 * changeTransferCoinImage finds the copies by tag >= this value, so other children must keep
	 * tags below 999. Being static, it is shared by every instance, while the delta belongs to
	 * each instance.
	 */
	protected static int animatedIconTag = 999;
	protected int animatedIconTagDelta;
	
	public CCStageTransferPtView()
	{
		// Paths and fonts must be set before setupElements, since each setup step skips an element
		// whose path or font is null.
		onConfigureImagePaths();
		// After setup, the view registers for game-point change notifications. The handler is
		// named as a string, so renaming updateLabelsBtns breaks the refresh without a compile
		// error.
		setupElements();
		
		// add observer to observe the changes of number of game point.
		NSNotificationCenter.defaultCenter().addObserver(this, "GamePointDidChangeNotification", "updateLabelsBtns", null);
	} 
	
	/**
	 * A subclass can override this to swap artwork or fonts; setting a path or font to null drops
	 * that element, because the setup blocks check for null first.
	 */
	protected void onConfigureImagePaths()
	{
		mBGImagePath = "ui_transferview_bg.png";
		mGamePtIconPath = "ui_transferview_gamepticon.png";
		mMoneyIconPath = "ui_transferview_moneyicon.png";
        mTransferOKButtonPath = "ui_transferview_okbtn.png";
        mTransferCancelButtonPath = "ui_transferview_cancelbtn.png";
        mGetGamePtButtonPath = "ui_transferview_getgameptbtn.png";

        // All four info labels share NORMAL_TEXT and all three button labels share BUTTON_LABEL;
        // only the title uses TITLE.
        mTransferTitleFont = TextFormatManager.sharedManager().getTextFormat("TITLE");
        mExistingGamePtFont = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		mExistingMoneyFont = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		mInputGamePtFont = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		mOutputMoneyFont = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		
		mTransferOKBtnLabelFont = TextFormatManager.sharedManager().getTextFormat("BUTTON_LABEL");
		mTransferCancelBtnLabelFont = TextFormatManager.sharedManager().getTextFormat("BUTTON_LABEL");
		mGetGamePtBtnLabelFont = TextFormatManager.sharedManager().getTextFormat("BUTTON_LABEL");
	}
	
	protected void setupElements()
	{
		setupBackgroundSprite();
		setupButtons();
		setupInfoLabels();
		// Every element is first placed at the same point, posFromXIB(240, screen centre y);
		// setupPositions is called only once all of them exist.
		setupPositions();
		
		// initialize animated icon tag delta
		animatedIconTagDelta = 0;
	}
	
	protected void setupBackgroundSprite()
	{
		if(mBGImagePath != null)
		{
			mBGImage = new DCSprite(mBGImagePath);
	        mBGImage.setAnchorPoint(0.5f, 0.5f);
	        willScaleToScreenSize(mBGImage, false);
	        mBGImage.setPosition(posFromXIB(240f, screenCenter().y));
	        // z-order 1 keeps the background beneath the icons and buttons (2 to 6) and the info
	        // labels (7 to 11).
	        addChild(mBGImage, 1);
		}
	}
	
	protected void setupButtons()
	{

    	if(mGamePtIconPath != null)
    	{
    		mGamePtIcon = new DCSprite(mGamePtIconPath);
    		mGamePtIcon.setAnchorPoint(0.5f, 0.5f);
            willScaleToScreenSize(mGamePtIcon, false);
    		mGamePtIcon.setPosition(posFromXIB(240f, screenCenter().y));
            addChild(mGamePtIcon, 2);
    	}
    	
    	if(mMoneyIconPath != null)
    	{
    		mMoneyIcon = new DCSprite(mMoneyIconPath);
    		mMoneyIcon.setAnchorPoint(0.5f, 0.5f);
    		willScaleToScreenSize(mMoneyIcon, false);
    		mMoneyIcon.setPosition(posFromXIB(240f, screenCenter().y));
            addChild(mMoneyIcon, 3);
    	}
    	
    	if(mTransferOKButtonPath != null)
    	{
            mTransferOKButton = new CCButton(mTransferOKButtonPath);
            mTransferOKButton.setAnchorPoint(0.5f, 0.5f);
            willScaleToScreenSize(mTransferOKButton, false);
            mTransferOKButton.setPosition(posFromXIB(240f, screenCenter().y));
            addChild(mTransferOKButton, 4);
            
    	}
        
        if(mTransferOKBtnLabelFont != null)
        {
            // getIdentifier resolves the resource id from its name in the app package, then
            // getString reads the text for that id.
            int okID = GameSetting.getIdentifier("ui_button_ok", "string", NSObject.sharedActivity.getPackageName());
            String okString = GameSetting.getContext().getString(okID);
        	mTransferOKBtnLabel = CCLabel_iPhone.makeLabel(okString, mTransferOKBtnLabelFont);
            mTransferOKBtnLabel.setAnchorPoint(0.5f, 0.5f);
            // The label is centred in the button's own content space and added as the button's
            // child, so it moves and scales with the button. This block needs mTransferOKButton to
            // be built already.
            mTransferOKBtnLabel.setPosition(mTransferOKButton.getContentSize().width/2f, mTransferOKButton.getContentSize().height/2f);
            mTransferOKButton.addChild(mTransferOKBtnLabel, 1);
        }

    	if(mTransferCancelButtonPath != null)
    	{
            mTransferCancelButton = new CCButton(mTransferCancelButtonPath);
            mTransferCancelButton.setAnchorPoint(0.5f, 0.5f);
            willScaleToScreenSize(mTransferCancelButton, false);
            mTransferCancelButton.setPosition(posFromXIB(240f, screenCenter().y));
            addChild(mTransferCancelButton, 5);
            
    	}
    	       
        
        if(mTransferCancelBtnLabelFont != null)
        {
            int cancelID = GameSetting.getIdentifier("ui_button_cancel", "string", NSObject.sharedActivity.getPackageName());
            String cancelString = GameSetting.getContext().getString(cancelID);
        	mTransferCancelBtnLabel = CCLabel_iPhone.makeLabel(cancelString, mTransferCancelBtnLabelFont);
            mTransferCancelBtnLabel.setAnchorPoint(0.5f, 0.5f);
            mTransferCancelBtnLabel.setPosition(mTransferCancelButton.getContentSize().width/2f, mTransferCancelButton.getContentSize().height/2f);
            mTransferCancelButton.addChild(mTransferCancelBtnLabel, 1);
        }
        
    	if(mGetGamePtButtonPath != null)
    	{
            mGetGamePtButton = new CCButton(mGetGamePtButtonPath);
            mGetGamePtButton.setAnchorPoint(0.5f, 0.5f);
            willScaleToScreenSize(mGetGamePtButton, false);
            mGetGamePtButton.setPosition(posFromXIB(240f, screenCenter().y));
            addChild(mGetGamePtButton, 6);
    	}
         
        if(mGetGamePtBtnLabelFont != null)
        {
            int getPPStringID = GameSetting.getIdentifier("ui_button_getpp", "string", NSObject.sharedActivity.getPackageName());
        	mGetGamePtBtnLabel = CCLabel_iPhone.makeLabel(GameSetting.getContext().getString(getPPStringID), mGetGamePtBtnLabelFont);
            mGetGamePtBtnLabel.setAnchorPoint(0.5f, 0.5f);
        	// setLabel gets the centre of the button's unscaled content plus a bounding size of
        	// 70% of its scaled width and its full scaled height. For example, content of 200x80
        	// at scale 1.5 gives 210x120.
        	mGetGamePtButton.setLabel(mGetGamePtBtnLabel, CGPoint.make(mGetGamePtButton.getContentSize().width/2f, mGetGamePtButton.getContentSize().height/2f), 
        								CGSize.make( mGetGamePtButton.getContentSize().width*0.7f * mGetGamePtButton.getScaleX(), mGetGamePtButton.getContentSize().height * mGetGamePtButton.getScaleY()));
        }

	}
	
    protected void setupInfoLabels()
    {
    	if(mTransferTitleFont != null)
    	{
            // The title is looked up as a string resource the way the button labels are.
            int titleID = GameSetting.getIdentifier("ui_transfer_title_text", "string", NSObject.sharedActivity.getPackageName());
            mTransferTitle = CCLabel_iPhone.makeLabel(GameSetting.getContext().getString(titleID), mTransferTitleFont);
            mTransferTitle.setAnchorPoint(0.5f, 0.5f);
            mTransferTitle.setPosition(posFromXIB(240f, screenCenter().y));
            mTransferTitle.setScale(PIXELSCALE);
            addChild(mTransferTitle, 7);
    	}
    	
		if(mExistingGamePtFont != null)
		{	
            // Shows the point balance at build time. The money label starts at "0", and
            // updateLabelsBtns rewrites both labels.
            mExistingGamePt = CCLabel_iPhone.makeLabel(Integer.toString(GamePointManager.sharedManager().gamePoint()), mExistingGamePtFont, false);
			mExistingGamePt.setAnchorPoint(0.5f, 0.5f);
            mExistingGamePt.setPosition(posFromXIB(240f, screenCenter().y));
            mExistingGamePt.setScale(PIXELSCALE);
			addChild(mExistingGamePt, 8);
		}
		
		if(mExistingMoneyFont != null)
		{
            mExistingMoney = CCLabel_iPhone.makeLabel("0", mExistingMoneyFont, false);
			mExistingMoney.setAnchorPoint(0.5f, 0.5f);
            mExistingMoney.setPosition(posFromXIB(240f, screenCenter().y));
            mExistingMoney.setScale(PIXELSCALE);
			addChild(mExistingMoney, 9);
		}
		
		if(mInputGamePtFont != null)
		{
            // The 10 and 500 are display text only. They match the rate hard-coded in
            // transferGamePointToMoney, so changing one without the other makes the view misstate
            // the exchange.
            mInputGamePt = CCLabel_iPhone.makeLabel(Integer.toString(10), mInputGamePtFont, false);
			mInputGamePt.setAnchorPoint(0.5f, 0.5f);
            mInputGamePt.setPosition(posFromXIB(240f, screenCenter().y));
            mInputGamePt.setScale(PIXELSCALE);
			addChild(mInputGamePt, 10);
		}
		
		if(mOutputMoneyFont != null)
		{	
            mOutputMoney = CCLabel_iPhone.makeLabel(Integer.toString(500), mOutputMoneyFont, false);
			mOutputMoney.setAnchorPoint(0.5f, 0.5f);
            mOutputMoney.setPosition(posFromXIB(240f, screenCenter().y));
            mOutputMoney.setScale(PIXELSCALE);
			addChild(mOutputMoney, 11);
		}
		
    }

    public void setStageViewController(StageViewController svc) 
    {
    	// The constructor never puts the real money balance in its label, so this refresh after
    	// the superclass call is the first one.
    	super.setStageViewController(svc);
    	
    	// refresh the labels and buttons
    	updateLabelsBtns();


    }
	
	public void showView()
	{
		if(this != null)
		{
			// Any running show or hide animation is stopped first so the two never overlap.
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
	
	 public boolean ccTouchesBegan(MotionEvent event) 
	 {
		 // This is an else-if chain, so one touch fires at most one button, checked in the order
		 // OK, Cancel, get-points. The touch is always passed on to the superclass afterwards.
		 if(mTransferOKButton != null && mTransferOKButton.containsTouch(event) && mTransferOKButton.getVisible())
		 {
			 OKOnClick();
		 }
		 else if(mTransferCancelButton != null && mTransferCancelButton.containsTouch(event) && mTransferCancelButton.getVisible())
		 {
			 cancelOnClick();
		 }
		 else if(mGetGamePtButton != null && mGetGamePtButton.containsTouch(event) && mGetGamePtButton.getVisible())
		 {
			 getGamePtOnClick();
		 }
		 
         return super.ccTouchesBegan(event);
    }
	 
	 public void OKOnClick()
	 {

		 // Everything below runs only when the transfer succeeds. With fewer than 10 points the
		 // click does nothing, even though the dimmed OK button still accepts touches.
		 if (transferGamePointToMoney() ==  true)
		 {
			 // start the animation
			 playTransferAnimation();
			 
			 //update the values of the labels and buttons
			 updateLabelsBtns();
			 
			 // refresh which items can be afforded in the purchase and upgrade views
			 if(stage.purchaseView != null)
			 {
				
				 // The stage's money has changed, so the purchase list and the skin price view
				 // recheck affordability against the new balance.
				 stage.purchaseView.checkItemCanBuy();
			 }
			 
			 if(stage.UpgradeView != null)
			 {
				 if(stage.UpgradeView.mSkinDetailPriceView != null)
				 {
					 stage.UpgradeView.mSkinDetailPriceView.checkEnoughMoney();
				 }
				
			 }
			 
	         DCSystemProfile sysProflie = DCProfileManager.sharedManager().getSystemProfile();
	         
	            // read the stored transfer count if the dict in system profile has one
	         int transferCount = 0;
	         NSNumber transferCountNumObj = null;
	         // The count defaults to 0 when the dict or the key is missing. For example, a stored
	         // 4 becomes 5, is written back, and is sent as the string "5".
	         if(sysProflie.dict() != null)
	         {
	        	if(sysProflie.dict().getData("CoinsTransferCount") != null)
	        	{
	        		transferCountNumObj = sysProflie.dict().getNSNumber("CoinsTransferCount");
	            	transferCount = transferCountNumObj.intValue();	
	        	}
	        }
				            
	            transferCount += 1;
	            sysProflie.dict().setObjectForKey(new NSNumber(transferCount), "CoinsTransferCount");
	            
	            String transferCountString = String.format("%d", transferCount);
	            
	            HashMap<String, String> para = new HashMap<String, String>();
	            para.put("Coins Transfer Count", transferCountString);
	            
	            // Logs one "Game Points" analytics event per successful transfer, carrying the
	            // running count.
	            Muneris.logEvent("Game Points", para);
		 }

	 }
	 
	 public void cancelOnClick()
	 {	 
		 hideView();
	 }
	 public void getGamePtOnClick()
	 {
		 if(stageViewController != null)
		 {
			 RootActivity activity = (RootActivity)NSObject.sharedActivity;
			 activity.showInAppPurchaseView(stageViewController);
		 }
	 }
	 
		public boolean transferGamePointToMoney()
		{
	        boolean isSuccess = false;

	        // Returns true only when at least 10 points are available; it then spends exactly 10,
	        // adds 500 money and saves. For example, 25 points allows one transfer per click and
	        // leaves 15.
	        int gamePt = GamePointManager.sharedManager().gamePoint();
	        
	        if(gamePt >= 10)
	        { 
	        	GamePointManager.sharedManager().spendGamePoint(10);
	        	stage.addMoney(500);
	        	isSuccess = true;
	        	
	        	// The stage data is saved right after the money is added, before the caller
	        	// animates or refreshes anything.
	        	stage.saveStageGameDataToProfile();
	        } 
	            
	        return isSuccess;


		}
		
		protected void playTransferAnimation()
		{

			// play sound effect
			SoundEngine.sharedManager().playSoundEffect("moneyUp.ogg");
			
	        // move a copy of the game point icon over to the money icon
			
			CGPoint startPoint = mGamePtIcon.getPosition();
			CGPoint endPoint = mMoneyIcon.getPosition();
			// The icon copy stops halfway to swap its texture. With the icons at (100, 200) and
			// (300, 200), the midpoint is (200, 200).
			CGPoint middlePoint = CGPoint.ccpMidpoint(startPoint, endPoint);
			// Only one copy is made, so the loop runs once with i = 0 and the 0.2 * i delay is
			// zero. Raising coinsNum would stagger each extra copy by 0.2 s.
			int coinsNum = 1;
			
			for(int i = 0; i < coinsNum; i++)
			{
				if(mGamePtIconPath != null)
				{   
					DCSprite imageView = new DCSprite(mGamePtIconPath);
					imageView.setAnchorPoint(0.5f, 0.5f);
				    willScaleToScreenSize(imageView, false);
					
					imageView.setPosition(startPoint);
			        // z 12 puts the copy above every other element, and incrementing the delta
			        // gives each copy a distinct tag: 999, 1000 and so on.
			        addChild(imageView, 12, animatedIconTag + animatedIconTagDelta);
				    animatedIconTagDelta++;

					CCMoveTo moveInAction = CCMoveTo.action(0.25f, middlePoint);
					CCEaseIn moveInActionEaseIn = CCEaseIn.action(moveInAction);
					// CCCallFunc invokes changeTransferCoinImage by name on this view when the
					// first move ends, so that method must keep this exact public name.
					CCCallFunc callFuncAction = CCCallFunc.action(this, "changeTransferCoinImage");
					CCMoveTo moveOutAction = CCMoveTo.action(0.25f, endPoint);
					CCEaseOut moveOutActionEaseOut = CCEaseOut.action(moveOutAction);
					
					CCDelayTime delayAction = CCDelayTime.action(0.2f * i);
					// The run takes the delay plus 0.5 s: 0.25 s easing in to the midpoint, the
					// texture swap, then 0.25 s easing out to the money icon. The sequence has no
					// removal step, so the copy stays at the end point.
					CCAction sequenceAction = CCSequence.actions(delayAction, moveInActionEaseIn, callFuncAction, moveOutActionEaseOut);
					
					imageView.runAction(sequenceAction);
				}
				
			}
			
			
		}
		
		public void changeTransferCoinImage()
		{
			if(this.getChildren() != null)
			{
				// The loop iterates a snapshot of the children so it is not disturbed if the child
				// list changes meanwhile. Every child tagged 999 or more is cast to DCSprite and
				// given the money icon, including copies from earlier transfers.
				CopyOnWriteArrayList<CCNode> _children = new CopyOnWriteArrayList<CCNode>(getChildren());
				for(CCNode child : _children)
				{
					if(child.getTag() >= animatedIconTag)
					{
						DCSprite imageView = (DCSprite)child;
						imageView.setTextureWithFilename(mMoneyIconPath);
					}
				}		
			}
				
		}
		
		public void updateLabelsBtns()
		{
			if(mExistingGamePt != null)
			{
				// This is called by the game-point notification as well as after a transfer, so it
				// re-reads both balances rather than adjusting them.
				mExistingGamePt.setString(Integer.toString(GamePointManager.sharedManager().gamePoint()));
			}
			
			if(mExistingMoney != null)
			{
				mExistingMoney.setString(Integer.toString(stage.mMoney));
			}
			
			// 255 is fully opaque and 127 about half, so the OK button and its label look dimmed
			// below 10 points. Opacity is visual only; the touch handler does not check it.
			if(GamePointManager.sharedManager().gamePoint() >= 10)
			{
				mTransferOKButton.setOpacity(255);
				if(mTransferOKBtnLabel != null)
				{
					mTransferOKBtnLabel.setOpacity(255);
				}
				
			}
			else
			{
				mTransferOKButton.setOpacity(127);
				if(mTransferOKBtnLabel != null)
				{
					mTransferOKBtnLabel.setOpacity(127);
				}
			}
			
		}
	
}
