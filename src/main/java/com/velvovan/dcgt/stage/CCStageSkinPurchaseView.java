/*
 * Builds and runs a purchase confirmation panel that shows an item, a quantity and a total price,
 * priced either in game points or in money. setupView stores the item image and prices, then
 * setupElements builds the background, the yes/no buttons and the info labels, with SD and HD
 * layouts chosen by GameUnit.isUsingHD(). checkEnoughMoney compares the total with the current
 * balance and dims the confirm button when it cannot be paid. Touches go to confirm, cancel, the
 * point purchase view or a transfer view, and a point-change notification calls update to refresh
 * the shown balance.
 */
package com.velvovan.dcgt.stage;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCStageSkinPurchaseView extends CCStageView {
	/**
	 * Asset paths. A path left null makes the matching element be skipped at setup, and some of
	 * these are never assigned in this class.
	 */
	protected String mBGImagePath;
	protected String mItemImagePath;
	protected String mGamePointIconImagePath;
	protected String mCurGamePointBgPath;
	protected String mConfirmBtnImagePath;
	protected String mCancelBtnImagePath;
	protected String mGetMoreMoneyBtnImagePath;
	protected String mGetMoreGamePointImagePath;
	protected String mGamePointPlusBtnPath;
	protected String mMoneyPlusBtnPath;
	
	/**
	 * Sprites are created in setupElements and, apart from the background, are children of
	 * mBGImage, so their positions are relative to the background.
	 */
	protected DCSprite mBGImage;
	protected DCSprite mItemImage;
	protected DCSprite mGamePointIcon;
	protected DCSprite mCurGamePointBg;
	
	protected CCButton mConfirmBtn;
	protected CCButton mCancelBtn;
	protected CCButton mGetMoreMoneyBtn;
	protected CCButton mGetMoreGamePointBtn;
	protected CCButton mGamePointPlusBtn;
	protected CCButton mMoneyPlusBtn;
	
	/**
	 * Labels exist only when their font is non-null and their branch (points or money) is taken,
	 * so any of them can stay null.
	 */
	protected CCLabel_iPhone mAmountLbl;
	protected CCLabel_iPhone mTotalLbl;
	protected CCLabel_iPhone mMoneyPlusBtnLbl;
	protected CCLabel_iPhone mCurGamePointLbl;
	
	protected TextFormat mAmountLblFont;
	protected TextFormat mTotalLblFont;
	protected TextFormat mCurGamePointLblFont;
	protected TextFormat mMoneyPlusBtnLblFont;
		
	/**
	 * mGamePoint and mMoney are per-unit prices and mAmount is the quantity. A positive mGamePoint
	 * selects point pricing, and mMoney is used only when mGamePoint is not positive.
	 */
	protected int mGamePoint;
	protected int mMoney;
	protected int mAmount;
	
	/**
	 * Replaced on each get-money tap; the previous instance is removed first.
	 */
	public CCStageTransferPtView transferPtView;
	
	public CCStageSkinPurchaseView() {
		super();
		onConfigureImagePaths();
		// The method name "update" given here matches update() below, so renaming that method
		// would stop point-balance refreshes.
		NSNotificationCenter.defaultCenter().addObserver(this , "GamePointDidChangeNotification", "update", null);
	}
	
	/**
	 * Must be called before any touch is handled, because ccTouchesBegan uses the confirm and
	 * cancel buttons without null checks.
	 */
	public void setupView(String pImageName, int pGamePoint, int pMoney, int pAmount) {
		mItemImagePath = pImageName;
		mGamePoint = pGamePoint;
		mMoney = pMoney;
		mAmount = pAmount;
		
		setupElements();
	}
	
	/**
	 * Runs from the constructor, so a subclass override executes before that subclass's own field
	 * initializers have been applied.
	 */
	public void onConfigureImagePaths() {
		mBGImagePath = "bg_buy.png";
		mConfirmBtnImagePath = "btn_yes.png";
		mCancelBtnImagePath = "btn_no.png";
		mAmountLblFont = TextFormatManager.sharedManager().getTextFormat("SMALL_TEXT");
		mTotalLblFont = TextFormatManager.sharedManager().getTextFormat("SMALL_TEXT");
		mCurGamePointLblFont = TextFormatManager.sharedManager().getTextFormat("SMALL_TEXT");
		// HD layouts use the larger text style for the get-money label; SD uses the small one.
		mMoneyPlusBtnLblFont = GameUnit.isUsingHD()?TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT"):TextFormatManager.sharedManager().getTextFormat("SMALL_TEXT");
		mGamePointIconImagePath = "p_small.png";
		mCurGamePointBgPath = "p_buypoint.png";
		mGamePointPlusBtnPath = "btn_plus.png";
		mGetMoreMoneyBtnImagePath = "btn_base_earmpoint.png";
	}
	
	/**
	 * Order matters: the buttons and labels read mBGImage's content size and are added as its
	 * children, so the background must exist first.
	 */
	protected void setupElements(){
		setupBackgroundSprite();
		setupButtons();
		setupInfoLabelsAndImages();
	}
	protected void setupBackgroundSprite(){
		CGSize winSize = GameUnit.getDeviceScreenSize();
		if (mBGImagePath != null) {
			mBGImage = new DCSprite(mBGImagePath);
			// Anchoring at the bottom-right corner and placing it at (screen width, 0) pins the
			// panel to the lower right of the screen.
			mBGImage.setAnchorPoint(1.0f, 0.0f);
			mBGImage.setPosition(winSize.width, 0);
			addChild(mBGImage, 1);
		}
	}
	protected void setupButtons(){
		if(GameUnit.isUsingHD() == false){
			if (mConfirmBtnImagePath != null) {
				mConfirmBtn = new CCButton(mConfirmBtnImagePath);
				mConfirmBtn.setScale(1);
				mConfirmBtn.setAnchorPoint(0, 0);
				// With a (0,0) anchor the button's bottom-left sits 63 units below the
				// background's top edge; HD uses a vertically centred anchor and a 75-unit offset
				// instead.
				mConfirmBtn.setPosition(231,mBGImage.getContentSize().height-63);
				mBGImage.addChild(mConfirmBtn);
			}
			if (mCancelBtnImagePath != null) {
				mCancelBtn = new CCButton(mCancelBtnImagePath);
				mCancelBtn.setScale(1.0f);
				mCancelBtn.setAnchorPoint(0, 0);
				mCancelBtn.setPosition(288,mBGImage.getContentSize().height-63);
				mBGImage.addChild(mCancelBtn);
			}
		}else{ //HD
			if (mConfirmBtnImagePath != null) {
				mConfirmBtn = new CCButton(mConfirmBtnImagePath);
				mConfirmBtn.setScale(1);
				mConfirmBtn.setAnchorPoint(0, 0.5f);
				mConfirmBtn.setPosition(484,mBGImage.getContentSize().height-75);
				mBGImage.addChild(mConfirmBtn);
			}
			if (mCancelBtnImagePath != null) {
				mCancelBtn = new CCButton(mCancelBtnImagePath);
				mCancelBtn.setScale(1.0f);
				mCancelBtn.setAnchorPoint(0, 0.5f);
				mCancelBtn.setPosition(584,mBGImage.getContentSize().height-75);
				mBGImage.addChild(mCancelBtn);
			}
		}
	}
	protected void setupInfoLabelsAndImages() {
		if(GameUnit.isUsingHD() == false){
			if (mItemImagePath != null) {
				mItemImage = new DCSprite(mItemImagePath);
				// Normalises the item to 40 units tall whatever its source size; an 80-high image
				// gets scale 0.5.
				mItemImage.setScale(40/mItemImage.getContentSize().height);
				mItemImage.setAnchorPoint(0, 0);
				mItemImage.setPosition(14, mBGImage.getContentSize().height-65);
				mBGImage.addChild(mItemImage);
			}
			// Point pricing shows the point icon, the current balance and a plus button; otherwise
			// a get-money button is shown in the same spot.
			if (mGamePoint>0) {
				if (mGamePointIconImagePath != null) {
					mGamePointIcon = new DCSprite(mGamePointIconImagePath);
					// Fixes the icon at 31 units wide; a 62-wide image gets scale 0.5.
					mGamePointIcon.setScale(31f/mGamePointIcon.getContentSize().width);
					mGamePointIcon.setAnchorPoint(0, 0);
					mGamePointIcon.setPosition(119, mBGImage.getContentSize().height-58);
					mBGImage.addChild(mGamePointIcon);
				}
				if (mCurGamePointBgPath != null) {
					mCurGamePointBg = new DCSprite(mCurGamePointBgPath);
					mCurGamePointBg.setScale(1f);
					mCurGamePointBg.setAnchorPoint(0.5f, 0.5f);
					mCurGamePointBg.setPosition(54, mBGImage.getContentSize().height-10);
					mBGImage.addChild(mCurGamePointBg);
					if (mGamePointPlusBtnPath != null) {
						mGamePointPlusBtn = new CCButton(mGamePointPlusBtnPath);
						mGamePointPlusBtn.setScale(30f/mGamePointPlusBtn.getContentSize().width);
						mGamePointPlusBtn.setAnchorPoint(1, 0);
						// Anchor (1,0) at the balance background's width puts the plus button in
						// its bottom-right corner.
						mGamePointPlusBtn.setPosition(mCurGamePointBg.getContentSize().width, 0);
						mCurGamePointBg.addChild(mGamePointPlusBtn);
					}
					if (mCurGamePointLblFont != null) {
						// Shows the live balance from GamePointManager, not the item price;
						// update() rewrites it when the balance changes.
						mCurGamePointLbl = CCLabel_iPhone.makeLabel(Integer.toString(GamePointManager.sharedManager().gamePoint()), mCurGamePointLblFont);
						mCurGamePointLbl.setScale(1f);
						mCurGamePointLbl.setAnchorPoint(0.5f, 0.5f);
						mCurGamePointLbl.setPosition(mCurGamePointBg.getContentSize().width / 2, mCurGamePointBg.getContentSize().height / 2);
						mCurGamePointBg.addChild(mCurGamePointLbl,1);
					}
				}
			} else {
				if(mGetMoreMoneyBtnImagePath != null) {
					mGetMoreMoneyBtn = new CCButton(mGetMoreMoneyBtnImagePath);
					mGetMoreMoneyBtn.setScale(121f/mGetMoreMoneyBtn.getContentSize().width);
					mGetMoreMoneyBtn.setAnchorPoint(0.5f, 0.5f);
					mGetMoreMoneyBtn.setPosition(54, mBGImage.getContentSize().height-10);
					mBGImage.addChild(mGetMoreMoneyBtn);
					if (mMoneyPlusBtnLblFont != null) {
						mMoneyPlusBtnLbl = CCLabel_iPhone.makeLabel("GET MORE MONEY", mMoneyPlusBtnLblFont);
						mMoneyPlusBtnLbl.setScale(1f);
						mMoneyPlusBtnLbl.setAnchorPoint(0.5f, 0.5f);
						mMoneyPlusBtnLbl.autoScale = true;
						mMoneyPlusBtnLbl.setPosition(mGetMoreMoneyBtn.getContentSize().width / 2, mGetMoreMoneyBtn.getContentSize().height / 2);
						// The label box is 85% of the button width and half its height, with
						// autoScale set, so the text is fitted inside the button.
						mMoneyPlusBtnLbl.dimensions = CGSize.make(mGetMoreMoneyBtn.getContentSize().width*0.85f, mGetMoreMoneyBtn.getContentSize().height/2);
						mGetMoreMoneyBtn.setLabel(mMoneyPlusBtnLbl, mMoneyPlusBtnLbl.getPosition(), mMoneyPlusBtnLbl.dimensions);
					}
				}
			}
			
			if (mAmountLblFont != null) {
				mAmountLbl = new CCLabel_iPhone(Integer.toString(mAmount), mAmountLblFont);
				mAmountLbl.setColor(ccColor3B.ccBLACK);
				mAmountLbl.setScale(1f);
				mAmountLbl.setAnchorPoint(0.5f, 0.5f);
				// Adding half the width to a centred anchor puts the label's left edge at x = 79,
				// so longer numbers grow rightward.
				mAmountLbl.setPosition(79+mAmountLbl.getContentSize().width / 2, mBGImage.getContentSize().height-54+mAmountLbl.getContentSize().height/2);
				mBGImage.addChild(mAmountLbl);
			}
			
			if (mTotalLblFont != null) {
				// Total is quantity times the chosen unit price, for example 3 × 50 points gives
				// "150". If both prices are zero, no total label is made and setTotal cannot be
				// used. The product is plain int arithmetic and wraps on overflow.
				if(mGamePoint>0) {
					// Drawn with the amount font; mTotalLblFont only decides whether a total is
					// built.
					mTotalLbl = new CCLabel_iPhone(Integer.toString(mAmount*mGamePoint), mAmountLblFont);
				}
				else if(mMoney>0) {
					mTotalLbl = new CCLabel_iPhone(Integer.toString(mAmount*mMoney), mAmountLblFont);
				}
				if(mTotalLbl!= null) {
					mTotalLbl.setColor(ccColor3B.ccBLACK);
					mTotalLbl.setScale(1f);
					mTotalLbl.setAnchorPoint(0.5f, 0.5f);
					mTotalLbl.setPosition(156+mTotalLbl.getContentSize().width / 2, mBGImage.getContentSize().height-52+mTotalLbl.getContentSize().height/2);
					mBGImage.addChild(mTotalLbl);
				}
			}
		}else{ //HD
			if (mItemImagePath != null) {
				mItemImage = new DCSprite(mItemImagePath);
				// HD version of the same height normalisation, targeting 80 units.
				mItemImage.setScale(80/mItemImage.getContentSize().height);
				mItemImage.setAnchorPoint(0, 0.5f);
				mItemImage.setPosition(10, mBGImage.getContentSize().height-88);
				mBGImage.addChild(mItemImage);
			}
			if (mGamePoint>0) {
				if (mGamePointIconImagePath != null) {
					mGamePointIcon = new DCSprite(mGamePointIconImagePath);
					// Unlike SD, the HD icon and plus button keep their natural size.
					mGamePointIcon.setAnchorPoint(0.5f, 0.5f);
					mGamePointIcon.setPosition(254, mBGImage.getContentSize().height-88);
					mBGImage.addChild(mGamePointIcon);
				}
				if (mCurGamePointBgPath != null) {
					mCurGamePointBg = new DCSprite(mCurGamePointBgPath);
					mCurGamePointBg.setScale(1f);
					mCurGamePointBg.setAnchorPoint(0.5f, 0.5f);
					mCurGamePointBg.setPosition(166, mBGImage.getContentSize().height-10);
					mBGImage.addChild(mCurGamePointBg);
					if (mGamePointPlusBtnPath != null) {
						mGamePointPlusBtn = new CCButton(mGamePointPlusBtnPath);
						mGamePointPlusBtn.setAnchorPoint(1, 0);
						mGamePointPlusBtn.setPosition(mCurGamePointBg.getContentSize().width, 0);
						mCurGamePointBg.addChild(mGamePointPlusBtn);
					}
					if (mCurGamePointLblFont != null) {
						mCurGamePointLbl = CCLabel_iPhone.makeLabel(Integer.toString(GamePointManager.sharedManager().gamePoint()), mCurGamePointLblFont);
						mCurGamePointLbl.setScale(1f);
						mCurGamePointLbl.setAnchorPoint(0.5f, 0.5f);
						mCurGamePointLbl.setPosition(mCurGamePointBg.getContentSize().width / 2, mCurGamePointBg.getContentSize().height / 2);
						mCurGamePointBg.addChild(mCurGamePointLbl,1);
					}
				}
			} else {
				if(mGetMoreMoneyBtnImagePath != null) {
					mGetMoreMoneyBtn = new CCButton(mGetMoreMoneyBtnImagePath);
					mGetMoreMoneyBtn.setScale(231f/mGetMoreMoneyBtn.getContentSize().width);
					mGetMoreMoneyBtn.setAnchorPoint(0.5f, 0.5f);
					// Placed 10 units above the background's top edge, while SD places it 10 units
					// below.
					mGetMoreMoneyBtn.setPosition(78, mBGImage.getContentSize().height+10);
					mBGImage.addChild(mGetMoreMoneyBtn);
					if (mMoneyPlusBtnLblFont != null) {
						mMoneyPlusBtnLbl = CCLabel_iPhone.makeLabel("GET MORE MONEY", mMoneyPlusBtnLblFont);
						mMoneyPlusBtnLbl.setScale(1f);
						mMoneyPlusBtnLbl.setAnchorPoint(0.5f, 0.5f);
						mMoneyPlusBtnLbl.autoScale = true;
						mMoneyPlusBtnLbl.setPosition(mGetMoreMoneyBtn.getContentSize().width / 2, mGetMoreMoneyBtn.getContentSize().height / 2);
						mMoneyPlusBtnLbl.dimensions = CGSize.make(mGetMoreMoneyBtn.getContentSize().width*0.85f, mGetMoreMoneyBtn.getContentSize().height/2);
						mGetMoreMoneyBtn.setLabel(mMoneyPlusBtnLbl, mMoneyPlusBtnLbl.getPosition(), mMoneyPlusBtnLbl.dimensions);
					}
				}
			}
			
			if (mAmountLblFont != null) {
				mAmountLbl = new CCLabel_iPhone(Integer.toString(mAmount), mAmountLblFont);
				mAmountLbl.setColor(ccColor3B.ccBLACK);
				mAmountLbl.setScale(1f);
				mAmountLbl.setAnchorPoint(0.5f, 0.5f);
				mAmountLbl.setPosition(160+mAmountLbl.getContentSize().width / 2, mBGImage.getContentSize().height-88);
				mBGImage.addChild(mAmountLbl);
			}
			
			if (mTotalLblFont != null) {
				if(mGamePoint>0) {
					mTotalLbl = new CCLabel_iPhone(Integer.toString(mAmount*mGamePoint), mAmountLblFont);
				}
				else if(mMoney>0) {
					mTotalLbl = new CCLabel_iPhone(Integer.toString(mAmount*mMoney), mAmountLblFont);
				}
				if(mTotalLbl!= null) {
					mTotalLbl.setColor(ccColor3B.ccBLACK);
					mTotalLbl.setScale(1f);
					mTotalLbl.setAnchorPoint(0.5f, 0.5f);
					mTotalLbl.setPosition(350+mTotalLbl.getContentSize().width / 2, mBGImage.getContentSize().height-88);
					mBGImage.addChild(mTotalLbl);
				}
			}
		}
		// Sets the confirm button's initial opacity from the current balance.
		checkEnoughMoney();
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event){
		boolean	pProcessed = true;
		if (mCancelBtn.containsTouch(event)) {
			SoundEngine.sharedManager().playSoundEffect("click.wav");
			cancelOnClick();
		}  else if (mConfirmBtn.containsTouch(event) && isEnoughMoney) {
			SoundEngine.sharedManager().playSoundEffect("click.wav");
			confirmOnClick();
		} else if(mCurGamePointBg != null && mCurGamePointBg.containsTouch(event) && mCurGamePointBg.getVisible()) {
			Log.d("store","mGetMoreGamePointBtn");
			SoundEngine.sharedManager().playSoundEffect("click.wav");
			getGamePtOnClick();
		} else if(mGetMoreMoneyBtn != null && mGetMoreMoneyBtn.containsTouch(event) && mGetMoreMoneyBtn.getVisible()) {
			Log.d("store","mGetMoreMoneyBtn");
			SoundEngine.sharedManager().playSoundEffect("click.wav");
			getMoneyOnClick();
		} else {
			pProcessed = false;
		}
		return pProcessed;
	}
	
	public void cancelOnClick() {
		hideView();
		stage.UpgradeView.resumeView();
	}
	
	public void confirmOnClick() {
		// The purchase is reported before the panel hides, and the upgrade view is resumed last.
		stage.UpgradeView.purchaseConfirmed();
		hideView();
		stage.UpgradeView.resumeView();
	}
	
	/**
	 * Updates the quantity label and affordability but not the total label; callers set that
	 * separately through setTotal.
	 */
	public void setAmount(int amount) {
		mAmount = amount;
		mAmountLbl.setString(Integer.toString(amount));
		checkEnoughMoney();
	}
	
	public void setTotal(int total) {
		// Shows the caller-supplied value as is, with no check against mAmount or the prices.
		mTotalLbl.setString(Integer.toString(total));
	}
	/**
	 * False until checkEnoughMoney first runs; read by ccTouchesBegan to gate confirm.
	 */
	boolean isEnoughMoney;
	/**
	 * Point pricing uses GamePointManager's balance and money pricing uses stage.mMoney. With 100
	 * points, quantity 3 and price 40, 100 − 120 < 0 gives false and the confirm button drops to
	 * opacity 150. A result of exactly zero counts as affordable.
	 */
	public void checkEnoughMoney() {
		
		isEnoughMoney = true;
		if (mGamePoint > 0) {
			if (GamePointManager.sharedManager().gamePoint() - mAmount*mGamePoint < 0) isEnoughMoney = false;
		} 
		else if (stage.mMoney - mAmount*mMoney < 0) isEnoughMoney = false;
		if (!isEnoughMoney) {
			mConfirmBtn.setOpacity(150);
		} else {
			mConfirmBtn.setOpacity(255);
		}
	}
	
	/**
	 * Called for GamePointDidChangeNotification; rechecks affordability against the new balance
	 * and refreshes the balance label when it exists.
	 */
	public void update(){
		checkEnoughMoney();
		if(mCurGamePointLbl!=null) {
			mCurGamePointLbl.setString(""+GamePointManager.sharedManager().gamePoint());
		}
  	}
	public void getMoneyOnClick() {
		Log.d("store","getMoneyOnClick");
		if(transferPtView!=null) transferPtView.removeView();
		// Created by fully qualified class name, so that string must match the class's package and
		// name.
		transferPtView = (CCStageTransferPtView) AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageTransferPtView");
		transferPtView.setStageViewController(stageViewController);
		transferPtView.showView();
		// Moves the transfer view's container to one z-order above this view's container within
		// their shared grandparent, so it draws on top of this panel.
		transferPtView.getParent().getParent().reorderChild(transferPtView.getParent(),getParent().getZOrder()+1);
	}
	
	/**
	 * Opens the in-app purchase view only when a stage view controller is set, and assumes the
	 * shared activity is a RootActivity.
	 */
	public void getGamePtOnClick() {
		Log.d("store","getGamePtOnClick");
		if(stageViewController !=null){
			((RootActivity) NSObject.sharedActivity).showInAppPurchaseView(this.stageViewController);
		}
	}
	
	@Override
	public void hideView()
	{
		super.hideView();
	}

}
