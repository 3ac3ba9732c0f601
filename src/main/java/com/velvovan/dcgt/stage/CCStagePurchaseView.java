/*
 * Builds a confirmation popup for buying an item with either in-game money or game points, and
 * routes the player's choice back to the stage or to a consumable item button. Construction reads
 * asset paths and fonts first, then builds the fixed sprites and buttons, and registers for game
 * point change notifications. setPurchaseViewTitle must be called with the item's data before the
 * view is useful: it adds the per-item thumbnail and labels, picks which currency widgets are
 * visible, greys the OK button when the player can't pay, and lays everything out. Touches then
 * dispatch to OK, cancel or the two top-up buttons, and a game point change re-runs the
 * affordability check and refreshes the shown balance.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameObject;
import com.velvovan.dcgt.inapp.CCInAppPurchase;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyConsumableItemButton;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class CCStagePurchaseView extends CCStageView {
	/**********************************************
	 * Property
	 **********************************************/
	// Elements
	protected DCSprite mBGImage;

	// Images
	protected String mBGImagePath;

	protected final float mPaddingUnitWidth = 1.0f;
	protected final float mSubPaddingUnitWidth = 0.4f;

	/**
	 * Item data captured by setPurchaseViewTitle; _money and _gamePt are the two prices, and
	 * whichever is positive decides the currency the view shows and checks.
	 */
	protected GameObject _selectedObject;
	protected String _title;
	protected String _imgName;
	protected String _name;
	protected String _desc;
	protected int _money;
	protected int _gamePt;

	// Purchase view
	protected CCLabel_iPhone mPurchaseViewTitle;
	protected CCLabel_iPhone mPurchaseItemName;
	protected CCLabel_iPhone mPurchaseItemDesc;
	protected CCLabel_iPhone mPurchaseItemCost;
	protected String mGamePointBGPath;
	protected DCSprite mGamePointBG;
	
	// Game point bg
	protected CCLabel_iPhone mGamePointLabel;

	protected DCSprite mPurchaseItemThumbnail;

	protected CCInAppPurchase inAppPurView;
	public CCStageTransferPtView transferPtView;

	// Game point icon and button
	protected String mGamePointIconPath;
	protected DCSprite mGamePointIcon;
	protected String mGetGamePtButtonPath;
	protected CCButton mGetGamePtButton;
	protected TextFormat mGetGamePtBtnLabelFont;
	protected CCLabel_iPhone mGetGamePtBtnLabel;

	// Money icon and button
	protected String mMoneyIconPath;
	protected DCSprite mMoneyIcon;
	protected String mGetMoneyButtonPath;
	protected CCButton mGetMoneyButton;
	protected TextFormat mGetMoneyBtnLabelFont;
	protected CCLabel_iPhone mGetMoneyBtnLabel;

	protected String mPurchaseOKButtonPath;
	protected TextFormat mPurchaseOKBtnLabelFont;
	protected CCLabel_iPhone mPurchaseOKBtnLabel;
	protected CCButton mPurchaseOKButton;
	protected String mPurchaseCancelButtonPath;
	protected CCButton mPurchaseCancelButton;

	// Text label
	protected TextFormat mPurchaseViewTitleFont;
	protected TextFormat mPurchaseItemNameFont;
	protected TextFormat mPurchaseItemDescFont;
	protected TextFormat mPurchaseItemCostFont;
	protected TextFormat mGamePointLabelFont;
	/**
	 * When non-null, OK is handed to this button instead of the stage.
	 */
	protected PrettyConsumableItemButton selectedButton = null;
	
	public CCStagePurchaseView() {
		// Path and font fields must be filled before setupElements reads them, since each setup
		// step skips an element whose path or font is null. Because this runs inside the
		// constructor, a subclass override executes before that subclass's own field initializers.
		onConfigureImagePaths();
		setupElements();
		// Register notification
		// The observer is removed again in onExit
		NSNotificationCenter
				.defaultCenter()
				.addObserver(this, "GamePointDidChangeNotification", "update",
						null);

	}

	/**
	 * Hook for subclasses to swap assets; leaving a path null makes the matching setup step create
	 * nothing. mGamePointBGPath is not assigned here.
	 */
	protected void onConfigureImagePaths() {
		mBGImagePath = "ui_purchaseview_bg.png";
		mGamePointIconPath = "ui_purchaseview_gamepticon.png";
		mGetGamePtButtonPath = "ui_purchaseview_getgameptbtn.png";
		mMoneyIconPath = "ui_purchaseview_moneyicon.png";
		mGetMoneyButtonPath = "ui_purchaseview_getmoneybtn.png";
		mPurchaseOKButtonPath = "ui_purchaseview_okbtn.png";
		mPurchaseCancelButtonPath = "ui_purchaseview_cancelbtn.png";

		// Text label
		mGetGamePtBtnLabelFont = TextFormatManager.sharedManager()
				.getTextFormat("BUTTON_LABEL");
		mGetMoneyBtnLabelFont = TextFormatManager.sharedManager()
				.getTextFormat("BUTTON_LABEL");
		mPurchaseOKBtnLabelFont = TextFormatManager.sharedManager()
				.getTextFormat("BUTTON_LABEL");

		mPurchaseViewTitleFont = TextFormatManager.sharedManager()
				.getTextFormat("TITLE");
		mPurchaseItemNameFont = TextFormatManager.sharedManager()
				.getTextFormat("NORMAL_TEXT");
		mPurchaseItemDescFont = TextFormatManager.sharedManager()
				.getTextFormat("NORMAL_TEXT");
		mPurchaseItemCostFont = TextFormatManager.sharedManager()
				.getTextFormat("NORMAL_TEXT");
		mGamePointLabelFont = TextFormatManager.sharedManager()
				.getTextFormat("NORMAL_TEXT");
	}

	/**
	 * Static widgets get z-orders 1 to 7 here; per-item sprites and labels added later use 8 to 10
	 * so they draw above them.
	 */
	protected void setupElements() {
		setupBackgroundSprite();
		setupButtons();
		setupInfoLabels();
	}

	public void setConsumableItemButton(PrettyConsumableItemButton clickedButton) {
		selectedButton = clickedButton;
	}
	protected void setupBackgroundSprite() {
		// Background
		if (mBGImagePath != null) {
			mBGImage = new DCSprite(mBGImagePath);
			mBGImage.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mBGImage, false);
			// Every element starts at the screen center in XIB coordinates; setupPositions later
			// moves each to its final place.
			mBGImage.setPosition(posFromXIB(240, screenCenter().y));
			addChild(mBGImage, 1);
		}
	}

	protected void setupButtons() {
		// Game point icon
		if (mGamePointIconPath != null) {
			mGamePointIcon = new DCSprite(mGamePointIconPath);
			mGamePointIcon.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mGamePointIcon, false);
			mGamePointIcon.setPosition(posFromXIB(240, screenCenter().y));
			addChild(mGamePointIcon, 2);
		}

		// Get game point button
		if (mGetGamePtButtonPath != null) {
			mGetGamePtButton = new CCButton(mGetGamePtButtonPath);
			mGetGamePtButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mGetGamePtButton, false);
			mGetGamePtButton.setPosition(posFromXIB(240, screenCenter().y));
			addChild(mGetGamePtButton, 3);
		}

		// Get game pt button label
		if (mGetGamePtBtnLabelFont != null) {
			mGetGamePtBtnLabelFont.autoScale = true;
			mGetGamePtBtnLabelFont.wordWrap = false;
			// The caption is looked up as a string resource by name in the app's package, so a
			// resource named "ui_button_getpp" must exist.
			mGetGamePtBtnLabel = CCLabel_iPhone.makeLabel(GameSetting
					.getContext()
					.getString(
							GameSetting.getIdentifier("ui_button_getpp",
									"string", NSObject.sharedActivity
											.getPackageName())),
							mGetGamePtBtnLabelFont);
			mGetGamePtBtnLabel.setAnchorPoint(0.5f, 0.5f);
			mGetGamePtButton.setLabel(mGetGamePtBtnLabel, CGPoint.make(
					mGetGamePtButton.getContentSize().width / 2,
					mGetGamePtButton.getContentSize().height / 2));
		}

		// Money icon
		if (mMoneyIconPath != null) {
			mMoneyIcon = new DCSprite(mMoneyIconPath);
			mMoneyIcon.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mMoneyIcon, false);
			mMoneyIcon.setPosition(posFromXIB(240, screenCenter().y));
			addChild(mMoneyIcon, 4);
		}

		// Get money button
		if (mGetMoneyButtonPath != null) {
			mGetMoneyButton = new CCButton(mGetMoneyButtonPath);
			mGetMoneyButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mGetMoneyButton, false);
			mGetMoneyButton.setPosition(posFromXIB(240, screenCenter().y));
			addChild(mGetMoneyButton, 5);
		}

		// Get money button label
		if (mGetMoneyBtnLabelFont != null) {
			mGetMoneyBtnLabelFont.autoScale = true;
			mGetMoneyBtnLabelFont.wordWrap = false;
			mGetMoneyBtnLabel = CCLabel_iPhone.makeLabel(GameSetting
					.getContext()
					.getString(
							GameSetting.getIdentifier(
									"ui_button_get_more_money", "string",
									NSObject.sharedActivity.getPackageName())),
							mGetMoneyBtnLabelFont);
			mGetMoneyBtnLabel.setAnchorPoint(0.5f, 0.5f);
			mGetMoneyButton.setLabel(mGetMoneyBtnLabel, CGPoint.make(
					mGetMoneyButton.getContentSize().width / 2,
					mGetMoneyButton.getContentSize().height / 2));
		}

		// Purchase ok button
		if (mPurchaseOKButtonPath != null) {
			mPurchaseOKButton = new CCButton(mPurchaseOKButtonPath);
			mPurchaseOKButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mPurchaseOKButton, false);
			mPurchaseOKButton.setPosition(posFromXIB(240, screenCenter().y));
			addChild(mPurchaseOKButton, 6);
		}

		// Purchase ok button label
		if (mPurchaseOKBtnLabelFont != null) {
			mPurchaseOKBtnLabel = CCLabel_iPhone.makeLabel(GameSetting
					.getContext()
					.getString(
							GameSetting.getIdentifier("ui_button_ok", "string",
									NSObject.sharedActivity.getPackageName())),
									mPurchaseOKBtnLabelFont);
			mPurchaseOKBtnLabel.setAnchorPoint(0.5f, 0.5f);
			mPurchaseOKButton.setLabel(mPurchaseOKBtnLabel, CGPoint.make(
					mPurchaseOKButton.getContentSize().width / 2,
					mPurchaseOKButton.getContentSize().height / 2));
		}

		// Purchase cancel button
		if (mPurchaseCancelButtonPath != null) {
			mPurchaseCancelButton = new CCButton(mPurchaseCancelButtonPath);
			mPurchaseCancelButton.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mPurchaseCancelButton, false);
			mPurchaseCancelButton.setPosition(posFromXIB(240, screenCenter().y));
			addChild(mPurchaseCancelButton, 7);
		}
	}

	protected void setupInfoLabels() {
	}

	/**
	 * Stops any running show or hide animation before starting the scale-in, so the two cannot
	 * overlap.
	 */
	@Override
	public void showView() {
		if (true) {
			stopAllActions();
			CCScaleAppear();
		}
	}

	@Override
	public void hideView() {
		if (true) {
			// The stage is told to handle card unlocking before the scale-out starts; this runs on
			// OK and on cancel alike, since both end in hideView.
			stage.handleUnlockCard();
			stopAllActions();
			CCScaleDisappear();
		}
	}

	/**
	 * Only the first matching button in the order OK, cancel, get game points, get money reacts to
	 * a touch. Every touch is still passed to the superclass afterwards.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent me) {
		if (mPurchaseOKButton != null && mPurchaseOKButton.containsTouch(me)
				&& mPurchaseOKButton.getVisible()) {
			// OK only acts when a positive price is covered by the balance. For example, _money 50
			// with stage.mMoney 80 calls OKOnClick; _money 0 and _gamePt 0 never does, even though
			// checkItemCanBuy shows the button enabled for that case.
			if (stage != null)
				if ((_money > 0 && stage.mMoney >= _money)
						|| (_gamePt > 0 && GamePointManager.sharedManager()
								.gamePoint() >= _gamePt)) {
					OKOnClick();
				}
		} else if (mPurchaseCancelButton != null
				&& mPurchaseCancelButton.containsTouch(me)
				&& mPurchaseCancelButton.getVisible()) {
			cancelOnClick();
		} else if (mGetGamePtButton != null && mGetGamePtButton.containsTouch(me)
				&& mGetGamePtButton.getVisible()) {
			getGamePtOnClick();
		} else if (mGetMoneyButton != null && mGetMoneyButton.containsTouch(me)
				&& mGetMoneyButton.getVisible()) {
			getMoneyOnClick();
		}
		return super.ccTouchesBegan(me);
	}

	/**
	 * Despite the name, this sets all item data and builds the item-specific parts of the view. It
	 * reads stage.selectedObject, so stage must already be set.
	 */
	public void setPurchaseViewTitle(String title, String imgName, String name,
			String desc, int money, int gamePt) {
		_selectedObject = stage.selectedObject;
		_title = title;
		_imgName = imgName;
		_name = name;
		_desc = desc;
		_money = money;
		_gamePt = gamePt;

		// Purchase item thumbnail
		if (_imgName != null) {
			mPurchaseItemThumbnail = new DCSprite(_imgName);
			mPurchaseItemThumbnail.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mPurchaseItemThumbnail, false);
			mPurchaseItemThumbnail.setPosition(posFromXIB(240,
					screenCenter().y));
			addChild(mPurchaseItemThumbnail, 8);
		}

		// Purchase view title
		if (mPurchaseViewTitleFont != null) {
			mPurchaseViewTitle = CCLabel_iPhone.makeLabel(_title,
					mPurchaseViewTitleFont);
			mPurchaseViewTitle.setAnchorPoint(0.5f, 0.5f);
			mPurchaseViewTitle.setPosition(posFromXIB(240, screenCenter().y));
			mPurchaseViewTitle.setScale(PIXELSCALE);
			addChild(mPurchaseViewTitle, 9);
		}

		// Purchase item name
		if (mPurchaseItemNameFont != null) {
			// This makeLabel overload is given this view, a z-order and PIXELSCALE directly, so
			// the name and description are not passed to addChild here.
			mPurchaseItemName = CCLabel_iPhone.makeLabel(_name,
					mPurchaseItemNameFont, this, 9, PIXELSCALE);
			mPurchaseItemName.setAnchorPoint(0.5f, 0.5f);
			mPurchaseItemName.setPosition(posFromXIB(240, screenCenter().y));
		}

		// Purchase item description
		if (mPurchaseItemDescFont != null) {
			mPurchaseItemDesc = CCLabel_iPhone.makeLabel(_desc,
					mPurchaseItemDescFont, this, 10, PIXELSCALE);
			mPurchaseItemDesc.setAnchorPoint(0.5f, 0.5f);
			mPurchaseItemDesc.setPosition(posFromXIB(240, screenCenter().y));
		}

		// Purchase item cost
		if (_money > 0) {
			if (mPurchaseItemCostFont != null) {
				mPurchaseItemCost = CCLabel_iPhone.makeLabel(
						String.valueOf(_money), mPurchaseItemCostFont, false);
				mPurchaseItemCost.setAnchorPoint(0.5f, 0.5f);
				mPurchaseItemCost.setPosition(posFromXIB(240, screenCenter().y));
				mPurchaseItemCost.setScale(PIXELSCALE);
				addChild(mPurchaseItemCost, 9);
			}

			// These calls assume the money and game point icons and buttons were built, that is,
			// their image paths were non-null.
			mMoneyIcon.setVisible(true);
			mGetMoneyButton.setVisible(true);

			mGamePointIcon.setVisible(false);
			mGetGamePtButton.setVisible(false);
		} else if (_gamePt > 0) {
			if (mPurchaseItemCostFont != null) {
				mPurchaseItemCost = CCLabel_iPhone.makeLabel(
						String.valueOf(_gamePt), mPurchaseItemCostFont, false);
				mPurchaseItemCost.setAnchorPoint(0.5f, 0.5f);
				mPurchaseItemCost.setPosition(posFromXIB(240, screenCenter().y));
				mPurchaseItemCost.setScale(PIXELSCALE);
				addChild(mPurchaseItemCost, 9);
			}

			mMoneyIcon.setVisible(false);
			mGetMoneyButton.setVisible(false);

			mGamePointIcon.setVisible(true);
			mGetGamePtButton.setVisible(true);

			// The game point balance panel is created only when mGamePointBGPath is non-empty. Its
			// label is a child of the panel, centered on it, and update rewrites its text when
			// points change.
			if (mGamePointBGPath != null && !mGamePointBGPath.equals("")) {
				mGamePointBG = new DCSprite(mGamePointBGPath);
				mGamePointBG.setPosition(posFromXIB(240, screenCenter().y));
				mGamePointBG.setScale(PIXELSCALE);
				addChild(mGamePointBG, 10);
				if (mGamePointLabelFont != null) {
					mGamePointLabel = CCLabel_iPhone.makeLabel(String
							.valueOf(GamePointManager.sharedManager()
									.gamePoint()), mGamePointLabelFont, false);
					mGamePointLabel.setPosition(
							mGamePointBG.getContentSize().width / 2,
							mGamePointBG.getContentSize().height / 2);
					mGamePointBG.addChild(mGamePointLabel);
				}
			}
		}

		// The affordability check must come after the prices are stored, and layout comes last so
		// the newly created sprites and labels get their final positions.
		checkItemCanBuy();
		setupPositions();
	}

	/**
	 * Positions are given in XIB layout coordinates and converted by posFromXIB. Both currency
	 * icons share (206, 102) and both top-up buttons share (320, 224) because only one of each
	 * pair is visible. Nothing is repositioned when the background sprite was not created.
	 */
	@Override
	public void setupPositions() {
		// Background
		if (mBGImage != null) {
			if (mGamePointIcon != null)
				mGamePointIcon.setPosition(posFromXIB(206, 102));
			if (mMoneyIcon != null)
				mMoneyIcon.setPosition(posFromXIB(206, 102));
			if (mGetGamePtButton != null)
				mGetGamePtButton.setPosition(posFromXIB(320, 224));
			if (mGetMoneyButton != null)
				mGetMoneyButton.setPosition(posFromXIB(320, 224));
			if (mPurchaseOKButton != null)
				mPurchaseOKButton.setPosition(posFromXIB(132, 224));
			if (mPurchaseCancelButton != null)
				mPurchaseCancelButton.setPosition(posFromXIB(446, 23));
			if (mPurchaseViewTitle != null)
				mPurchaseViewTitle.setPosition(posFromXIB(240, 40));
			if (mPurchaseItemThumbnail != null)
				mPurchaseItemThumbnail.setPosition(posFromXIB(119, 141));
			if (mPurchaseItemName != null)
				mPurchaseItemName.setPosition(posFromXIB(330, 130));
			if (mPurchaseItemDesc != null)
				mPurchaseItemDesc.setPosition(posFromXIB(330, 170));
			if (mPurchaseItemCost != null)
				mPurchaseItemCost.setPosition(posFromXIB(280, 102));
			if (mGamePointBG != null)
				mGamePointBG.setPosition(posFromXIB(366, 70));
		}
	}
	
	public void OKOnClick() {
		// A consumable item button registered through setConsumableItemButton handles the purchase
		// instead of the stage.
		if (selectedButton != null ) {
			selectedButton.purchaseOKCallBack();
		}else {
			if (stage != null) {
				stage.purchaseOKCallBack();
			}
		}
		// The view closes after the callback in both branches, including when neither a button nor
		// a stage is available.
		hideView();
	}

	/**
	 * Cancel only closes the view; nothing is bought and no callback runs.
	 */
	public void cancelOnClick() {

		hideView();
	}

	/**
	 * Opens the activity's in-app purchase screen; the shared activity must be a RootActivity, and
	 * nothing happens without a stage view controller.
	 */
	public void getGamePtOnClick() {
		if (stageViewController != null) {
			((RootActivity) NSObject.sharedActivity)
			.showInAppPurchaseView(stageViewController);
		}
	}

	/**
	 * Any transfer view held from a previous tap is removed first, so this field refers to at most
	 * one live instance. The new one is created by class name through AutoClass and gets the same
	 * stage view controller before it is shown.
	 */
	public void getMoneyOnClick() {
		if (transferPtView != null) {
			transferPtView.removeView();
		}
		transferPtView = (CCStageTransferPtView) AutoClass
				.newInstance("com.velvovan.dcgt.stage.CCStageTransferPtView");
		transferPtView.setStageViewController(stageViewController);
		transferPtView.showView();
	}

	/**
	 * Disabled when either price exceeds its balance. For example, _money 100 against stage.mMoney
	 * 60 gives 100 > 60, so the OK button is tinted grey (127, 127, 127), its animation is turned
	 * off, its label is set to half opacity, and false is returned. Otherwise the tint and label
	 * opacity return to full and true is returned. With no stage, it always takes the enabled
	 * branch.
	 */
	public boolean checkItemCanBuy() {
		if ((stage != null)
				&& ((_money > stage.mMoney) || (_gamePt > GamePointManager
						.sharedManager().gamePoint()))) {
			if (mPurchaseOKButton != null) {
				mPurchaseOKButton
				.setColor(ccColor3B.ccc3(127, 127, 127));
				mPurchaseOKButton.setAnimationEnabled(false);
			}
			if (mPurchaseOKBtnLabel != null) {
				mPurchaseOKBtnLabel.setOpacity(127);
			}
			return false;
		} else {
			if (mPurchaseOKButton != null) {
				mPurchaseOKButton.setColor(ccColor3B.ccWHITE);
			}
			if (mPurchaseOKBtnLabel != null) {
				mPurchaseOKBtnLabel.setOpacity(255);
			}
			return true;
		}
	}

	/**
	 * Handler named "update" in the constructor's notification registration. It re-checks
	 * affordability against the new balance and refreshes the balance label when one exists.
	 */
	public void update() {
		checkItemCanBuy();
		if (mGamePointLabel != null)
			mGamePointLabel.setString(String.valueOf(GamePointManager
					.sharedManager().gamePoint()));
	}

	@Override
	public void onExit() {
		// Removing the observer before the superclass exit keeps notifications from reaching a
		// view that has left the scene.
		NSNotificationCenter.defaultCenter().removeObserver(this);
		super.onExit();
	}
}
