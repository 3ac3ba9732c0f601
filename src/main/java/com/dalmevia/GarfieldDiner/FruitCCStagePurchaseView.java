/*
 * Customizes the inherited purchase popup with its own image and font names, decorations and a
 * game-point balance panel. setupButtons first places every icon and button at screen centre, and
 * setupPositions then moves each one to its layout spot. setupPositions, setPurchaseViewTitle and
 * update use the sprites made in setupButtons and setupGarfieldDecorations without null checks, so
 * those must run first with non-null paths. Touches are debounced: ccTouchesBegan sets locking and
 * schedules unlock, which clears it 0.8 seconds later.
 */
package com.dalmevia.GarfieldDiner;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.CGPoint;

public class FruitCCStagePurchaseView extends CCStagePurchaseView{
	/**
	 * Image for the balance panel; when null, setupButtons creates no panel, no label and no icon.
	 */
	protected String gamePointStatusPath;
	protected TextFormat ppFont; 
	protected CCLabel_iPhone _ppLabel;
	protected DCSprite _ppStatus;
	protected DCSprite mPurchaseTitleBase;
	protected String mPurchaseTitleBasePath;
	/**
	 * True from an accepted touch until the scheduled unlock runs; while true, touches are
	 * swallowed without acting.
	 */
	protected boolean locking;
	
	public FruitCCStagePurchaseView(){
		super();
		withDimBackGroundShown = true;
		locking = false;
	}
	
	protected void onConfigureImagePaths()
	{
		mBGImagePath = "upgrade_bg.png";
		mGamePointIconPath = "wheel_pt.png";
		mGetGamePtButtonPath = "gd_buy_gp.png";
		mMoneyIconPath = "gd_report_money.png";
		mGetMoneyButtonPath = "gd_buy_money.png";
		mPurchaseOKButtonPath = "btn_confirm.png";
		mPurchaseCancelButtonPath = "btn_not.png";
		
		gamePointStatusPath = "wheel_current_pt_base.png";
		mPurchaseTitleBasePath = "title_baseline.png";
		
		ppFont = TextFormatManager.sharedManager().getTextFormat("GD_purchasePPStatusFont");
		mPurchaseViewTitleFont = TextFormatManager.sharedManager().getTextFormat("GD_purchaseTitleFont");
		mPurchaseItemNameFont = TextFormatManager.sharedManager().getTextFormat("GD_purchaseItemNameFont");
		mPurchaseItemDescFont = TextFormatManager.sharedManager().getTextFormat("GD_purchaseItemDescFont");
		mPurchaseItemCostFont = TextFormatManager.sharedManager().getTextFormat("GD_purchaseItemCostFont");

		
		mGetGamePtBtnLabelFont = null;
		mGetMoneyBtnLabelFont = null;
		mPurchaseOKBtnLabelFont = null;
	}
	protected void setupBackgroundSprite()
	{
		// Decorations are added after the inherited background setup has finished.
		super.setupBackgroundSprite();
		setupGarfieldDecorations();
	}
	
	protected void setupGarfieldDecorations()
	{
		// The title base is only skipped when the path is null, but setPurchaseViewTitle and
		// setupPositions use it unchecked, so this path must stay set.
		if(mPurchaseTitleBasePath != null)
		{
			mPurchaseTitleBase = new DCSprite(mPurchaseTitleBasePath);
			mPurchaseTitleBase.setAnchorPoint(0.5f,0.5f);
			mPurchaseTitleBase.setPosition(posFromXIB(240f,60f));
			addChild(mPurchaseTitleBase,2);
		}

		//footprints
		DCSprite footPrint1 = new DCSprite("profile_bg_mk1.png");
		footPrint1.setAnchorPoint(0.5f,0.5f);
		footPrint1.setPosition(posFromXIB(396f,48f));
		addChild(footPrint1,2);
		
		DCSprite footPrint2 = new DCSprite("profile_bg_mk2.png");
		footPrint2.setAnchorPoint(0.5f,0.5f);
		footPrint2.setPosition(posFromXIB(74f,55f));
		addChild(footPrint2,2);
		
		DCSprite footPrint3 = new DCSprite("profile_bg_mk3.png");
		footPrint3.setAnchorPoint(0.5f,0.5f);
		footPrint3.setPosition(posFromXIB(92f,40f));
		addChild(footPrint3,2);
		
	}
	
	
	protected void setupButtons()
	{
		// Z orders rise from 2 to 7 in creation order, so later controls draw over earlier ones;
		// the balance panel uses 11 to sit above all of them.
		if(mGamePointIconPath != null)
		{
			mGamePointIcon = new DCSprite(mGamePointIconPath);
			mGamePointIcon.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mGamePointIcon, false);
			mGamePointIcon.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
			addChild(mGamePointIcon,2);
		}
		
		if(mGetGamePtButtonPath != null)
		{
			mGetGamePtButton = new CCButton(mGetGamePtButtonPath);
			mGetGamePtButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mGetGamePtButton, false);
			mGetGamePtButton.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
			addChild(mGetGamePtButton,3);
		}
		
		if(mMoneyIconPath != null)
		{
			mMoneyIcon = new DCSprite(mMoneyIconPath);
			mMoneyIcon.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mMoneyIcon, false);
			mMoneyIcon.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
			addChild(mMoneyIcon,4);
		}
		
		if(mGetMoneyButtonPath != null)
		{
			mGetMoneyButton = new CCButton(mGetMoneyButtonPath);
			mGetMoneyButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mGetMoneyButton, false);
			mGetMoneyButton.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
			addChild(mGetMoneyButton,5);
		}
		
		if(mPurchaseOKButtonPath != null)
		{
			mPurchaseOKButton = new CCButton(mPurchaseOKButtonPath);
			mPurchaseOKButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mPurchaseOKButton, false);
			mPurchaseOKButton.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
			addChild(mPurchaseOKButton,6);
		}
		
		if(mPurchaseCancelButtonPath != null)
		{
			mPurchaseCancelButton = new CCButton(mPurchaseCancelButtonPath);
			mPurchaseCancelButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mPurchaseCancelButton, false);
			mPurchaseCancelButton.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
			addChild(mPurchaseCancelButton,7);
		}
		
		if(gamePointStatusPath != null)
		{
			_ppStatus = new DCSprite(gamePointStatusPath);
			_ppStatus.setAnchorPoint(CGPoint.make(0.5f, 0.5f));
			_ppStatus.setPosition(posFromXIB(screenCenter().x,screenCenter().y));
			addChild(_ppStatus,11);
			
			if (ppFont != null)
			{
				// The label shows the current game points as plain digits, e.g. 1500 gives "1500";
				// update rewrites it every frame.
				_ppLabel = CCLabel_iPhone.makeLabel(""+GamePointManager.sharedManager().gamePoint(), ppFont, false);
				_ppLabel.setPosition(_ppStatus.getContentSize().width/2, _ppStatus.getContentSize().height/2);
				// With x anchor 0.4, the point at 40% of the text width sits at the panel centre,
				// so the text is shifted right by a tenth of its width.
				_ppLabel.setAnchorPoint(CGPoint.make(0.4f,0.5f));
				_ppStatus.addChild(_ppLabel,1);
				
			}
			DCSprite _ppIcon = new DCSprite("wheel_pt.png");
			_ppIcon.setAnchorPoint(0.5f,0.5f);
			_ppIcon.setScale(1f);
			// The icon sits 20 SD-scale pixels in from the panel's left edge, vertically centred,
			// to the left of the label.
			_ppIcon.setPosition(GameUnit.pixelWidthFromSDScale(20f), _ppStatus.getContentSize().height/2);
			_ppStatus.addChild(_ppIcon,1);
		}
	}
	
	public void setPurchaseViewTitle(String title,
			String imageName,String name,
			String desc,int money,int gamePoint)
	{
		super.setPurchaseViewTitle(title,imageName,name,desc,money,gamePoint);
		// _money is read after the super call; a positive money cost hides the game-point balance
		// panel.
		if(_money > 0)
		{
			_ppStatus.setVisible(false);
		}
		
		// this staff member cannot be bought here while new staff is unavailable
		 if(!FruitPrettyManager.getCanGetNewStaff() && _imgName.equals("gd_avatar9.png"))
		 {
			 // Only the Cancel button stays visible, and it moves to x 320 on the row the OK
			 // button normally uses (y 243).
			 mGamePointIcon.setVisible(false); 
			 mGetGamePtButton.setVisible(false);
			 mMoneyIcon.setVisible(false);
			 mGetMoneyButton.setVisible(false);
			 mPurchaseOKButton.setVisible(false);
			 mPurchaseCancelButton.setPosition(posFromXIB(320f,243f));
			 mPurchaseViewTitle.setVisible(false);
			 mPurchaseItemCost.setVisible(false);
			 mPurchaseTitleBase.setVisible(false);
		 }
		 
		
	} 
	
	public void setupPositions()
	{
		mBGImage.setPosition(posFromXIB(240f, 159f));
		mPurchaseViewTitle.setPosition(posFromXIB(240.0f, 40.0f));
		mPurchaseItemThumbnail.setPosition(posFromXIB(135.0f, 135.0f));
		mGamePointIcon.setPosition(posFromXIB(234.0f,91));
		mMoneyIcon.setPosition(posFromXIB(240, 91));
		mPurchaseItemCost.setPosition(posFromXIB(306.0f, 89.0f));
		mPurchaseItemName.setPosition(posFromXIB( 315.0f, 124.0f));
		mPurchaseItemDesc.setPosition(posFromXIB( 330.0f, 180.0f));
		mPurchaseOKButton.setPosition(posFromXIB(126.0f,243.0f));
		mPurchaseCancelButton.setPosition(posFromXIB( 228.0f, 243.0f));
		mGetGamePtButton.setPosition(posFromXIB(349.0f, 250.0f));
		mGetMoneyButton.setPosition(posFromXIB(349.0f, 250.0f));
		_ppStatus.setPosition(posFromXIB(412.0f, 21.0f));
		
		// The view scale is applied after all positions are set.
		setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
	
		//small screen support
		tuneViewForSmallDevices(0.93f);
		// Stretches the title base horizontally by 240/86, about 2.79 times its current scale,
		// e.g. a scale of 1.0 gives an X scale of about 2.79.
		mPurchaseTitleBase.setScaleX(mPurchaseTitleBase.getScale()*240f/86f);
		
	}
	
	public void showView()
	{
		SoundEngine.sharedManager().playSoundEffect("ui_popup.ogg");
		if (this != null)
		{
			// Running actions are stopped first so that an earlier animation does not overlap the
			// appear animation.
			this.stopAllActions();
			CCScaleAppear();
		}
	}
	
	public void update()
	{
		super.update();
		
		if(_ppLabel != null)
		{
			_ppLabel.setString(""+GamePointManager.sharedManager().gamePoint());
		}
		// Runs after the balance label is refreshed, so it sees the latest game points.
		checkItemCanBuy();
		
		
	}
	
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// The first touch takes the lock for 0.8 seconds, and later touches in that window do
		// nothing. Both paths return true, so every touch is consumed.
		if(!locking)
		{
			locking = true;
			this.schedule("unlock",0.8f);

		
			if (mPurchaseOKButton != null && mPurchaseOKButton.containsTouch(event) && mPurchaseOKButton.getVisible())
			{
				// OK only acts when the cost can be paid, either a positive money cost covered by
				// stage money or a positive game-point cost covered by the balance. For example,
				// with _money 0, _gamePt 50 and a balance of 40, nothing happens but the lock is
				// still taken. When both costs are zero, OK never acts.
				if(stage != null && ((_money > 0 && stage.mMoney >= _money)||
						(_gamePt > 0 && GamePointManager.sharedManager().gamePoint() >= _gamePt)))
				{
					OKOnClick();			
				}
			}
			else if (mPurchaseCancelButton != null && mPurchaseCancelButton.containsTouch(event) && mPurchaseCancelButton.getVisible())
			{
				cancelOnClick();
			}
			else if (mGetGamePtButton != null && mGetGamePtButton.containsTouch(event) && mGetGamePtButton.getVisible())
			{
				getGamePtOnClick();
			}
			else if (mGetMoneyButton != null && mGetMoneyButton.containsTouch(event) && mGetMoneyButton.getVisible())
			{
				getMoneyOnClick();
			}	
			Log.d("Touch","Accept touches");
			return true;
		}
		return true;
	}
	
	/**
	 * Called by the scheduler 0.8 seconds after a touch is accepted; unscheduling makes it run
	 * only once per lock.
	 */
	public void unlock(float dt)
	{
		locking = false;
		this.unschedule("unlock");
	}
	
	
	
	
}
