/*
 * Builds a stage's upgrade side panel and the skin-shop flow behind it. The panel has four side
 * buttons (staff, facility, facility skin, wall/floor skin) that slide right when selected. A
 * touch on a resting button goes to its click handler, which resets the other buttons and toggles
 * the stage's upgrade bubbles; the two skin handlers also post creation of a store view onto the
 * UI thread. Choosing a skin calls showSkinItemPurchaseView, which previews it on stage objects,
 * records their IDs and opens a purchase or inventory detail view, and updateSkinPurchaseView
 * keeps that view in step. purchaseConfirmed charges for units beyond inventory and writes counts
 * to the profile, restoreSkin reverts previews, and shopState gates both.
 */
package com.velvovan.dcgt.stage;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettyObstacle;
import com.velvovan.prettytemplate.PrettySkin;
import com.velvovan.sound.SoundEngine;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCStageUpgradeView extends CCStageView
{
	/**
	 * IDs, stored as strings, of stage objects now showing a previewed skin. Each entry counts as
	 * one unit of selectedSkin in updateSkinPurchaseView and purchaseConfirmed, and the list is
	 * emptied by restoreSkin and purchaseConfirmed.
	 */
	public NSMutableArray modifiedID = new NSMutableArray();
	/**
	 * Skin being previewed, built in showSkinItemPurchaseView; its inventory is compared with
	 * modifiedID.count() to work out how many units must be bought.
	 */
	public PrettySkin selectedSkin = null;
	
	/*
	 *	Side buttons for staff, facility, facility skin and wall/floor skin
	 */
	
	protected DCSprite mBGImage;
	/**
	 * Image paths read by setupButtons: a null button background skips creating all four buttons,
	 * while a null icon path skips only that button's icon.
	 */
	protected String mBGImagePath;
	protected DCSprite mStaffButton;
	protected String mStaffIconPath;
	protected DCSprite mFacilityButton;
	protected String mFacilityIconPath;
	protected DCSprite mFacilitySkinButton;
	protected String mFacilitySkinIconPath;
	protected DCSprite mWallFloorSkinButton;
	protected String mWallFloorSkinIconPath;
	
	protected String mButtonBGPath;
	/**
	 * Resting x of the side buttons, taken from the staff button after placement. A button whose x
	 * equals this value counts as unselected and accepts touches, and selected buttons sit to its
	 * right.
	 */
	protected float mButtonXPosition;
	
	/**
	 * Store view currently shown, or null; it is replaced rather than reused when a different type
	 * must be shown.
	 */
	public CCStageStoreView mShopView;
	
	/**
	 * SHOP_RESKIN_DETAIL means preview sprites are applied and not yet paid for or reverted;
	 * restoreSkin and purchaseConfirmed only act on previews in that state.
	 */
	public SHOP_STATE shopState;
	
	/**
	 * Category ("facility" or "wall_floor") and type that restoreSkin, purchaseConfirmed and
	 * resumeView use to look up objects and rebuild the store.
	 */
	public String mCurCategory;
	public int mCurType;
	
	public CCStageSkinPurchaseView mSkinDetailPriceView;
	public CCStageSkinInventoryView mSkinDetailInventoryView;
	
	/**
	 * Paths must be set before setupElements because setupButtons reads them. Subclasses supply
	 * images by overriding onConfigureImagePaths, which runs here before their own field
	 * initializers, so the override cannot rely on those fields.
	 */
	public CCStageUpgradeView()
	{
		onConfigureImagePaths();
		setupElements();
	}

	/**
	 * Default paths used unless a subclass overrides this method.
	 */
	protected void onConfigureImagePaths() 
	{
		mBGImagePath = "empty.png";
		mButtonBGPath = "empty.png";
		mStaffIconPath = "empty.png";
		mFacilityIconPath = "empty.png";
		mFacilitySkinIconPath = "empty.png";
		mWallFloorSkinIconPath = "empty.png";
	}
	
	
	protected void setupElements()
	{
		setupButtons();

		// Touch is enabled both on this layer and on the engine's shared layer so that
		// ccTouchesBegan receives events.
		setIsTouchEnabled(true);
		DCGraphicEngine.sharedManager().layer().setIsTouchEnabled(true);
	}
	
	protected void setupButtons()
	{
		// Each button is scaled by the image scale width and placed at x = -10 * scale and y =
		// screen height - (57, 101, 145 or 189) * scale, so the buttons sit 44 scaled units apart.
		// For example, with scale 2 and height 640 the staff button lands at (-20, 526) and the
		// facility button at (-20, 438).
		CGSize stageSize = GameUnit.getDeviceScreenSize();
		
        if (mButtonBGPath != null)
        {
	        mStaffButton = new DCSprite(mButtonBGPath);
	        if (mStaffIconPath != null)
	        {
	        	DCSprite staffIcon = new DCSprite(mStaffIconPath);
	        	staffIcon.setScale(1.0f);
	        	// An anchor x of 1.2 placed at the button's right edge puts the icon's right edge
	        	// 20% of the icon width inside that edge, centred vertically.
	        	staffIcon.setAnchorPoint(1.2f, 0.5f);
	        	staffIcon.setPosition(mStaffButton.getContentSize().width, mStaffButton.getContentSize().height / 2.0f);
	        	mStaffButton.addChild(staffIcon);
	        }
	        mStaffButton.setScale(GameUnit.getImageScale().width);
	        mStaffButton.setAnchorPoint(0.5f, 0.5f);
	        mStaffButton.setPosition(-10.0f * mStaffButton.getScaleX() , stageSize.height - 57.0f * mStaffButton.getScaleY());
	        this.addChild(mStaffButton,1);
	        mStaffButton.setVisible(true);
	        
	        
	        mFacilityButton = new DCSprite(mButtonBGPath);
	        if (mFacilityIconPath != null)
	        {
	        	DCSprite facilityIcon = new DCSprite(mFacilityIconPath);
	        	facilityIcon.setScale(1.0f);
	        	facilityIcon.setAnchorPoint(1.2f, 0.5f);
	        	facilityIcon.setPosition(mFacilityButton.getContentSize().width, mFacilityButton.getContentSize().height / 2.0f);
	        	mFacilityButton.addChild(facilityIcon);
	        }
	        mFacilityButton.setScale(GameUnit.getImageScale().width);
	        mFacilityButton.setAnchorPoint(0.5f, 0.5f);
	        mFacilityButton.setPosition(-10.0f * mStaffButton.getScaleX(), stageSize.height - 101.0f * mStaffButton.getScaleY());
	        this.addChild(mFacilityButton,1);
	        mFacilityButton.setVisible(true);
	        
	        mFacilitySkinButton = new DCSprite(mButtonBGPath);
	        if (mFacilitySkinIconPath != null)
	        {
	        	DCSprite FacilitySkinIcon = new DCSprite(mFacilitySkinIconPath);
	        	FacilitySkinIcon.setScale(1.0f);
	        	FacilitySkinIcon.setAnchorPoint(1.2f, 0.5f);
	        	FacilitySkinIcon.setPosition(mFacilitySkinButton.getContentSize().width, mFacilitySkinButton.getContentSize().height / 2.0f);
	        	mFacilitySkinButton.addChild(FacilitySkinIcon);
	        }
	        mFacilitySkinButton.setScale(GameUnit.getImageScale().width);
	        mFacilitySkinButton.setAnchorPoint(0.5f, 0.5f);
	        mFacilitySkinButton.setPosition(-10.0f * mStaffButton.getScaleX(), stageSize.height - 145.0f * mStaffButton.getScaleY());
	        this.addChild(mFacilitySkinButton,1);
	        mFacilitySkinButton.setVisible(true);
	        
	        mWallFloorSkinButton = new DCSprite(mButtonBGPath);
	        if (mWallFloorSkinIconPath != null)
	        {
	        	DCSprite wallFloorSkinIcon = new DCSprite(mWallFloorSkinIconPath);
	        	wallFloorSkinIcon.setScale(1.0f);
	        	wallFloorSkinIcon.setAnchorPoint(1.2f, 0.5f);
	        	wallFloorSkinIcon.setPosition(mWallFloorSkinButton.getContentSize().width, mWallFloorSkinButton.getContentSize().height / 2.0f);
	        	mWallFloorSkinButton.addChild(wallFloorSkinIcon);
	        }
	        mWallFloorSkinButton.setScale(GameUnit.getImageScale().width);
	        mWallFloorSkinButton.setAnchorPoint(0.5f, 0.5f);
	        mWallFloorSkinButton.setPosition(-10.0f * mStaffButton.getScaleX(), stageSize.height - 189.0f * mStaffButton.getScaleY());
	        this.addChild(mWallFloorSkinButton,1);
	        mWallFloorSkinButton.setVisible(true);
	
	        // All four buttons share this x, so reading it from the staff button is enough.
	        mButtonXPosition = mStaffButton.getPosition().x;
        }

	}

	/**
	 * Acts only when the flag actually changes. Registration with the shared touch dispatcher is
	 * added or removed only while the node is running; otherwise only the flag is stored.
	 */
	@Override
	public void setIsTouchEnabled(boolean enabled) 
	{
		if (isTouchEnabled_ != enabled)
		{
			isTouchEnabled_ = enabled;
			if (isRunning())
			{
				if(enabled) 
		        {
					registerWithTouchDispatcher();
		        } 
		        else 
		        {
		            CCTouchDispatcher.sharedDispatcher().removeDelegate(this);
		        }
			}
		}
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) 
	{
		// The x test makes a button that is shifted right (selected) or still sliding ignore
		// touches. The else-if chain handles at most one button per event, and the result reports
		// whether any button took the touch.
		boolean handled = false;
		
		if (mStaffButton.containsTouch(event) && mStaffButton.getPosition().x == mButtonXPosition) 
		{
			SoundEngine.sharedManager().playSoundEffect("click.wav");
			Log.d("store", "staffOnClick");
			this.staffOnClick();
			handled = true;
		} else if (mFacilityButton.containsTouch(event) && mFacilityButton.getPosition().x == mButtonXPosition) 
		{
			SoundEngine.sharedManager().playSoundEffect("click.wav");
			Log.d("store", "facilityOnClick");
			this.facilityOnClick();
			handled = true;
		} else if (mFacilitySkinButton.containsTouch(event) && mFacilitySkinButton.getPosition().x == mButtonXPosition) 
		{
			SoundEngine.sharedManager().playSoundEffect("click.wav");
			Log.d("store", "facilitySkinOnClick");
			this.facilitySkinOnClick();
			handled = true;
		} else if (mWallFloorSkinButton.containsTouch(event) && mWallFloorSkinButton.getPosition().x == mButtonXPosition) 
		{
			SoundEngine.sharedManager().playSoundEffect("click.wav");
			Log.d("store", "wallFlorSkinButtonOnClick");
			this.wallFlorSkinButtonOnClick();
			handled = true;
		}
		
		return handled;
	}		

	/**
	 * Order matters: the buttons are reset, this button slides, bubbles and store are hidden, and
	 * any pending skin preview is reverted before the staff bubbles appear. The other buttons are
	 * slid back only when this one is at rest, but it slides right either way.
	 */
	public void staffOnClick()
	{
		if(mStaffButton.getPosition().x == mButtonXPosition)
			{
				this.restoreAllButtonPosition();
			}
		
		this.moveButtonToRight(mStaffButton);
	
		stage.hideAllUpgradeBubble();
		hideStoreView();

		// When leaving the detail state, the price or inventory view is dropped and the previewed
		// sprites are reverted; restoreSkin also moves shopState to SHOP_FINISH.
		if (this.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
		{
			hideDetailView();
			this.restoreSkin();
		}
		
		stage.showAllStaffUpgradeBubble();
	}
	
	public void facilityOnClick()
	{
		
		if(mFacilityButton.getPosition().x == mButtonXPosition)
			{
				this.restoreAllButtonPosition();
			}
		
		this.moveButtonToRight(mFacilityButton);
		
		stage.hideAllUpgradeBubble();
		hideStoreView();

		if (this.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
		{
			hideDetailView();
			this.restoreSkin();
		}
		
		stage.showAllFacilityUpgradeBubble();
	}
	
	public void facilitySkinOnClick()
	{
		if(mFacilitySkinButton.getPosition().x == mButtonXPosition)
			{
				this.restoreAllButtonPosition();
			}
		
		// The revert must run before shopState becomes SHOP_RESKIN_FACILITY, because restoreSkin
		// only reverts while the state is still SHOP_RESKIN_DETAIL.
		if (this.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
		{
			hideDetailView();
			this.restoreSkin();
		}
		
		this.moveButtonToRight(mFacilitySkinButton);
		this.shopState = SHOP_STATE.SHOP_RESKIN_FACILITY;
		stage.hideAllUpgradeBubble();

		if (stageViewController != null)
		{
			// Runs on the UI thread and reads shopState when it executes, not when it was posted.
			// An open store of the same type is kept unless the state is detail; otherwise the
			// store is rebuilt.
			stageViewController.postToUIThread(new Runnable()
			{
				@Override
				public void run() 
				{
		    		NSDictionary dnaDict = (NSDictionary) PrettyManager.sharedManager().getDNADict("SkinDNA.plist").getData("DNADict/facility");
		    		// The type is the key at index 0 of the facility DNA dictionary's allKeys(),
		    		// parsed as an integer; a non-numeric key throws NumberFormatException.
		    		int type = Integer.valueOf((String) dnaDict.allKeys().objectAtIndex(0));
		    		
		    		if (mShopView != null)
		    		{
		    			if (type == mShopView.mCurType && shopState != SHOP_STATE.SHOP_RESKIN_DETAIL)
		    					return;
		    			hideStoreView();
		    		}
		    		if (shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
		    		{
		    			hideDetailView();
		    		}
		    		mShopView = (CCStageStoreView) AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageStoreView");
		    		mShopView.setStageViewController(stageViewController);
		    		mShopView.setPosition(0, 0);
		    		mShopView.setUpView("facility", type);
		    		// Stage staff are hidden while the skin store is open.
		    		stage.hideStaff();
		    		if (mShopView != null)
		    			mShopView.showView();
				}
			});
        }
	}
	
	/**
	 * Mirrors facilitySkinOnClick using the "wall_floor" DNA entry, except that here the button
	 * slides before the detail revert.
	 */
	public void wallFlorSkinButtonOnClick()
	{
		if(mWallFloorSkinButton.getPosition().x == mButtonXPosition)
			{
				this.restoreAllButtonPosition();
			}
		
		this.moveButtonToRight(mWallFloorSkinButton);
		
		if (this.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
		{
			hideDetailView();
			this.restoreSkin();
		}
		
		this.shopState = SHOP_STATE.SHOP_RESKIN_WALL_FLOOR;
		stage.hideAllUpgradeBubble();

		if (stageViewController != null)
		{
			stageViewController.postToUIThread(new Runnable()
			{
				@Override
				public void run() 
				{
		    		NSDictionary dnaDict = (NSDictionary) PrettyManager.sharedManager().getDNADict("SkinDNA.plist").getData("DNADict/wall_floor");
		    		int type = Integer.valueOf((String) dnaDict.allKeys().objectAtIndex(0));
		    		
		    		if (mShopView != null)
		    		{
		    			if (type == mShopView.mCurType && shopState != SHOP_STATE.SHOP_RESKIN_DETAIL)
		    					return;
		    			hideStoreView();
		    		}
		    		
		    		if (shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
		    		{
		    			hideDetailView();
		    		}
		    		mShopView = (CCStageStoreView) AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageStoreView");
		    		mShopView.setStageViewController(stageViewController);
		    		mShopView.setPosition(0, 0);
		    		mShopView.setUpView("wall_floor", type);
		    		stage.hideStaff();
		    		if (mShopView != null)
		    			mShopView.showView();
				}
			});
        }
	}
	
	/**
	 * Running actions are stopped before the view is hidden, and the reference is nulled so the
	 * next request builds a fresh store.
	 */
	public void hideStoreView()
	{
		if (mShopView != null)
		{
			mShopView.stopAllActions();
			mShopView.hideView();
			mShopView = null;
		}
	}
	/**
	 * Both detail views can be set at once, so each is hidden and released on its own.
	 */
	public void hideDetailView()
	{
		if (mSkinDetailPriceView != null)
		{
			mSkinDetailPriceView.hideView();
			mSkinDetailPriceView = null;
		}
		
		if (mSkinDetailInventoryView != null)
		{
			mSkinDetailInventoryView.hideView();
			mSkinDetailInventoryView = null;
		}
	}

	/**
	 * Clears the detail-view references without calling hideView. It then removes the arrows for
	 * selectedSkin, which must happen before selectedSkin is nulled, reverts any previews, and
	 * posts a rebuild of the store for mCurCategory/mCurType unless a store of that type is
	 * already shown.
	 */
	public void resumeView()
	{
		this.mSkinDetailInventoryView = null;
		this.mSkinDetailPriceView = null;
		stage.hideArrowAndPurchaseBubble(selectedSkin);
		this.restoreSkin();
		this.selectedSkin = null;
		if (stageViewController != null)
		{
			stageViewController.post(new Runnable()
			{
				@Override
				public void run() 
				{
		    		if (mShopView != null)
		    		{
		    			if (mCurType == mShopView.mCurType)
		    				return;
		    			mShopView.hideView();
		    			mShopView = null;
		    		}
		    		mShopView = (CCStageStoreView) AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageStoreView");
		    		mShopView.setStageViewController(stageViewController);
		    		mShopView.setPosition(0, 0);
		    		mShopView.setUpView(mCurCategory, mCurType);
		    		mShopView.showView();
				}
			});
        }
	}
	
	/**
	 * Running slides are stopped first so a half-finished move cannot overwrite the return move;
	 * buttons already at rest x are left alone.
	 */
	public void restoreAllButtonPosition()
	{
		mStaffButton.stopAllActions();
		mFacilityButton.stopAllActions();
		mFacilitySkinButton.stopAllActions();
		mWallFloorSkinButton.stopAllActions();
		
		if(mStaffButton.getPosition().x != mButtonXPosition)
		{
			this.restoreButtonPosition(mStaffButton);
		}
		if(mFacilityButton.getPosition().x != mButtonXPosition)
		{
			this.restoreButtonPosition(mFacilityButton);
		}
		if(mFacilitySkinButton.getPosition().x != mButtonXPosition)
		{
			this.restoreButtonPosition(mFacilitySkinButton);
		}
		if(mWallFloorSkinButton.getPosition().x != mButtonXPosition)
		{
			this.restoreButtonPosition(mWallFloorSkinButton);
		}
	}
	
	public void restoreButtonPosition(DCSprite button)
	{
		// Slides back to rest x in 0.1 s, keeping y.
		CCAction moveAction = CCMoveTo.action(0.1f, CGPoint.ccp(mButtonXPosition, button.getPosition().y));
		button.runAction(moveAction);
	}
	
	public void moveButtonToRight(DCSprite button)
	{
		// Two-step slide: it overshoots to rest + 15 * scale in 0.15 s, then settles at rest + 9 *
		// scale in 0.07 s. With scale 2 and rest -20 it goes to 10, then to -2. Because the final
		// x differs from rest, the button ignores touches until it is restored.
		CCAction moveAction = CCSequence.actions(	 CCMoveTo.action(0.15f, CGPoint.ccp(( mButtonXPosition + 15.0f * button.getScaleX()), button.getPosition().y)), 
															 CCMoveTo.action(0.07f, CGPoint.ccp(( mButtonXPosition + 9.0f * button.getScaleX()), button.getPosition().y)));
		button.runAction(moveAction);
	}
	
	/**
	 * The skin is built by reflection from (category, type, tag). Nothing else happens when its
	 * unlock level is above the stage level.
	 */
	public void showSkinItemPurchaseView(final String pCategory, int cType, int cTag)
	{
		Class<?>[] params1 = { String.class, int.class, int.class };
	    selectedSkin = (PrettySkin) AutoClass.newInstance("com.velvovan.prettytemplate.PrettySkin", params1, new Object[] {pCategory, cType, cTag} );
	    
	    Log.d("skin", pCategory + cType + cTag + selectedSkin.getInventory());
	    
	    if (selectedSkin.getUnlockLevel() <= stage.mLevel)
	    {
	    	shopState = SHOP_STATE.SHOP_RESKIN_DETAIL;
		    // For wall_floor, the obstacle is found by its DNA type. If its image differs from the
		    // skin, the current image is kept as the pre-skin name, the sprite is swapped, the ID
		    // is recorded and the store closes. If the image already matches, only shopState
		    // changes.
		    if (pCategory.equals("wall_floor"))
		    {
		    	PrettyObstacle obstacle = stage.findObstacleByDNAID(cType);
		    	if (!obstacle.getImageName().equals(selectedSkin.getImageName()))
				{
		    		obstacle.setPreSkinName(obstacle.getImageName());
		    		obstacle.setSpriteWithFile(selectedSkin.getImageName());
		    		modifiedID.addObject(Integer.toString(obstacle.getId()));
		    		
		    		this.hideStoreView();

		    		// With no units in inventory, a purchase view is posted with last argument 1;
		    		// otherwise the preview is paid from stock at once.
		    		if(selectedSkin.getInventory() == 0)
		    		{
			    		if (stageViewController != null)
			    		{
		    				stageViewController.post(new Runnable()
		    				{
		    					@Override
		    					public void run() 
		    					{
			    					mSkinDetailPriceView = (CCStageSkinPurchaseView) AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageSkinPurchaseView");
			    					mSkinDetailPriceView.setStageViewController(stageViewController);
			    					mSkinDetailPriceView.setupView(selectedSkin.getShopIconName(), selectedSkin.getPurchaseGamePoint(), selectedSkin.getPurchaseMoney(), 1);
			    					mSkinDetailPriceView.setPosition(0, 0);
			    					mSkinDetailPriceView.showView();
		    					}
		    				});	
			    		}
		    		}
		    		else  // Skin already in inventory: apply it immediately
		    		{
		    			// With inventory k ≥ 1 and one modified ID, quantity = 1 - k ≤ 0, so
		    			// nothing is charged and only the stored counts change; the upgrade view
		    			// then reopens the store.
		    			this.purchaseConfirmed();
		    			stage.UpgradeView.resumeView();
		    		}
		    		
				}
			}
		    else
		    {
		    	// For any other category, no object is reskinned here. The stage shows arrows with
		    	// the current modified count, the store closes, and either a purchase view (last
		    	// argument 0) or an inventory view showing the skin's inventory is posted.
		    	stage.showArrowAndPurchaseBubble(selectedSkin, this.modifiedID.count());

		    	this.hideStoreView();
		    	
		    	if (stageViewController != null)
		    	{
		    		if (selectedSkin.getInventory() == 0)
		    		{
		    			stageViewController.post(new Runnable()
	    				{
	    					@Override
	    					public void run() 
	    					{
		    					mSkinDetailPriceView = (CCStageSkinPurchaseView) AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageSkinPurchaseView");
		    					mSkinDetailPriceView.setStageViewController(stageViewController);
		    					mSkinDetailPriceView.setupView(selectedSkin.getShopIconName(), selectedSkin.getPurchaseGamePoint(), selectedSkin.getPurchaseMoney(), 0);
		    					mSkinDetailPriceView.setPosition(0, 0);
		    					mSkinDetailPriceView.showView();
	    					}
	    				});	
		    		}
		    		else
		    		{
		    			if (stageViewController != null)
					    {
		    				stageViewController.post(new Runnable()
		    				{
		    					@Override
		    					public void run() 
		    					{
		    						Class<?>[] params1 = { int.class, String.class};
			    					mSkinDetailInventoryView  = (CCStageSkinInventoryView) AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageSkinInventoryView", 
			    																																params1, new Object[] {selectedSkin.getInventory(), selectedSkin.getShopIconName()});
			    					mSkinDetailInventoryView.setStageViewController(stageViewController);
			    					mSkinDetailInventoryView.setPosition(0, 0);
			    					mSkinDetailInventoryView.showView();
		    					}
		    				});	
					    }
					}
		    	}
		    }
	    }
    }
	
	/**
	 * In detail state, each modified object gets its pre-skin image back, with facilities also
	 * resetting the upgrade picture, and its pre-skin name is then set from getImageName(). The
	 * category chooses the lookup, and the IDs are parsed back from strings. In every case
	 * shopState ends as SHOP_FINISH.
	 */
	public void restoreSkin()
	{
		Log.d("skin", "restoreskin");
		if(shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
	    {
	    	for(int i = 0; i < modifiedID.count(); i++) 
			{
	    		if (mCurCategory.equals("facility"))
	    		{
	    			PrettyFacility facility = stage.findFacilityByID(Integer.valueOf((String)modifiedID.objectAtIndex(i)));
	    			facility.setSpriteWithFile(facility.getPreSkinName());
	    			facility.setUpgradePic(facility.getPreSkinName());
	    			facility.setPreSkinName(facility.getImageName());
	    		}
	    		else if (mCurCategory.equals("wall_floor"))
	    		{
	    			PrettyObstacle obstacle = stage.findObstacleByID(Integer.valueOf((String)modifiedID.objectAtIndex(i)));
					obstacle.setSpriteWithFile(obstacle.getPreSkinName());
					obstacle.setPreSkinName(obstacle.getImageName());
	    		}
			}
	    	this.selectedSkin = null;
	    	modifiedID.removeAllObjects();
	    	shopState = SHOP_STATE.SHOP_FINISH;
	    }
		else
		{
			shopState = SHOP_STATE.SHOP_FINISH;
		}
	}
	
	/**
	 * With n = modifiedID.count() and k = selectedSkin inventory: when n ≥ k, n - k units must be
	 * bought, so the price view shows that amount and total (game points win when their price is
	 * positive), or the inventory view is swapped for a new price view. For example, k = 2 and n =
	 * 3 gives amount 1. When n < k, the inventory view shows k - n remaining; k = 3 and n = 1
	 * shows 2.
	 */
	public void updateSkinPurchaseView()
	{
		if(this.modifiedID.count() - this.selectedSkin.getInventory() >= 0) 
		{
			if (mSkinDetailPriceView != null)
			{
				
				int count = this.modifiedID.count() - this.selectedSkin.getInventory();
				this.mSkinDetailPriceView.setAmount(count);
				
				if(selectedSkin.getPurchaseGamePoint() > 0)
				{
					this.mSkinDetailPriceView.setTotal(this.selectedSkin.getPurchaseGamePoint() * count);
				}
				else if(selectedSkin.getPurchaseMoney() > 0 )
				{
					this.mSkinDetailPriceView.setTotal(this.selectedSkin.getPurchaseMoney() * count);
				}
			}
			else
			{
				if (stageViewController != null)
				{
					if (mSkinDetailInventoryView != null)
					{
						mSkinDetailInventoryView.hideView();
						mSkinDetailInventoryView = null;
					}
					
					stageViewController.post(new Runnable()
					{
						@Override
						public void run() 
						{
							mSkinDetailPriceView = (CCStageSkinPurchaseView) AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageSkinPurchaseView");
							mSkinDetailPriceView.setStageViewController(stageViewController);
							mSkinDetailPriceView.setupView(selectedSkin.getShopIconName(), selectedSkin.getPurchaseGamePoint(), selectedSkin.getPurchaseMoney(), 0);
							mSkinDetailPriceView.setPosition(0, 0);
							mSkinDetailPriceView.showView();
						}
					});
				}
			}

		} 
		else 
		{
			if (mSkinDetailInventoryView != null)
			{
				int count = this.selectedSkin.getInventory() - this.modifiedID.count();
				mSkinDetailInventoryView.setInventory(count);
	        } 
			else 
			{
				if (stageViewController != null)
				{
					if (mSkinDetailPriceView != null)
					{
						mSkinDetailPriceView.hideView();
						mSkinDetailPriceView = null;
					}
					// The remaining count is computed inside the runnable, so it reflects
					// modifiedID when the UI thread runs it.
					stageViewController.post(new Runnable()
					{
						@Override
						public void run() 
						{
							int count = selectedSkin.getInventory() - modifiedID.count();
							Class<?>[] params1 = { int.class, String.class};
		    					mSkinDetailInventoryView = (CCStageSkinInventoryView) AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageSkinInventoryView", 
																																	params1, new Object[] {count, selectedSkin.getShopIconName()});
		    					mSkinDetailInventoryView.setStageViewController(stageViewController);
		    					mSkinDetailInventoryView.setPosition(0, 0);
		    					mSkinDetailInventoryView.showView();
						}
					});
				}
			}
		}
	}
	
	/**
	 * Does nothing unless the state is detail with at least one modified ID. When quantity = n - k
	 * is positive, it spends game points if that price is positive, otherwise money. For example,
	 * a price of 5 points with n = 4 and k = 1 gives quantity 3 and spends 15.
	 */
	public void purchaseConfirmed()
	{
		Log.d("skin", "purchaseConfirmed");
		if (this.shopState != SHOP_STATE.SHOP_RESKIN_DETAIL || this.modifiedID.count() == 0)
	        return;
	    
	    int quantity = this.modifiedID.count() - this.selectedSkin.getInventory();
	    if(quantity > 0)
	    {
	    	if(selectedSkin.getPurchaseGamePoint() > 0 )
	    	{
	    		int cost = selectedSkin.getPurchaseGamePoint() * quantity;
		    	GamePointManager.sharedManager().spendGamePoint(cost);
	    	}
	    	else
	    	{
	    		int cost = selectedSkin.getPurchaseMoney() * quantity;
				stage.addMoney(cost * -1);
	    	}
	    }
	    
		// For each modified object, 1 is added to the stored count for the selected skin's
		// category and type under the object's pre-skin name, which is the image it replaced. The
		// current image then becomes the pre-skin name so that restoreSkin will not revert it.
		for(int i = 0; i < this.modifiedID.count(); i++) 
		{
			if (mCurCategory.equals("facility"))
			{
				PrettyFacility facility = stage.findFacilityByID(Integer.valueOf((String)modifiedID.objectAtIndex(i)));
				changeSkinInventory(selectedSkin.getCategory(), selectedSkin.getType(), facility.getPreSkinName(), 1);
				facility.setPreSkinName(facility.getImageName());
			}
			else if (mCurCategory.equals("wall_floor"))
			{
				PrettyObstacle obstacle = stage.findObstacleByID(Integer.valueOf((String)modifiedID.objectAtIndex(i)));
				changeSkinInventory(selectedSkin.getCategory(), selectedSkin.getType(), obstacle.getPreSkinName(), 1);
				obstacle.setPreSkinName(obstacle.getImageName());
			}
		}
		
		this.modifiedID.removeAllObjects();

	    // Leftover units: quantity -2 (k = 3, n = 1) leaves an inventory of 2, and any
	    // non-negative quantity leaves 0.
	    if(quantity < 0)
	    {
	    	selectedSkin.setInventory(quantity * -1);
	    }
	    else
	    	selectedSkin.setInventory(0);

	}
	
	/**
	 * Read-modify-write: the stored count plus pChange is saved exactly as computed.
	 */
	public void changeSkinInventory(String pCategory, int pType, String pImageName, int pChange )
	{
		int skinAmount = getItemInventory(pCategory, pType, pImageName);
		skinAmount += pChange;
		
		this.saveItemInventoryToProfile(pCategory, pType, pImageName, skinAmount);
	}
	
	/**
	 * Reads "stage/skin/<category>/<type>/<image>/inventory" from the current profile and returns
	 * 0 when there is no profile or no entry.
	 */
	public int getItemInventory(String pCategory, int pType, String pImageName )
	{
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		if(profile != null)
		{
			if(profile.dict().getData("stage/skin/" + pCategory + "/" + pType + "/" + pImageName + "/inventory") != null )
			{
				return profile.dict().getNSNumber("stage/skin/" + pCategory + "/" + pType + "/" + pImageName + "/inventory").intValue(); 
			}
		
		}
		return 0;
	}
	
	/**
	 * Walks the skin, category, type and image dictionaries under "stage", creating any that are
	 * missing. Each level is re-attached from the inside out so that new dictionaries become
	 * linked, and then all profiles are saved.
	 */
	public void saveItemInventoryToProfile(String pCategory,int pType, String pImageName, int pInventory )
	{
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();

		if(profile != null)
		{
			NSMutableDictionary stageDict = (NSMutableDictionary) profile.dict().getData("stage");
			NSMutableDictionary skinDNADict =   (NSMutableDictionary) stageDict.getData("skin");
			
			if(skinDNADict ==  null)
				skinDNADict = new NSMutableDictionary();
			
			NSMutableDictionary skinCategoryDict = (NSMutableDictionary) skinDNADict.getData(pCategory);
			
			if(skinCategoryDict == null)
				skinCategoryDict = new NSMutableDictionary();

			NSMutableDictionary skinTypeDict = (NSMutableDictionary) skinCategoryDict.getData(Integer.toString(pType));
			
			if(skinTypeDict == null)
				skinTypeDict = new NSMutableDictionary();
			
			NSMutableDictionary itemDict = (NSMutableDictionary) skinTypeDict.getData(pImageName);
			
			if(itemDict == null)
				itemDict = new NSMutableDictionary();
			
			// The count is stored as a float NSNumber; getItemInventory reads it back with
			// intValue.
			itemDict.setObject(NSNumber.numberWithFloat(pInventory), "inventory");
			
			skinTypeDict.setObject(itemDict, pImageName);
			skinCategoryDict.setObject(skinTypeDict, Integer.toString(pType));
			skinDNADict.setObject(skinCategoryDict, pCategory);
			stageDict.setObject(skinDNADict, "skin");
			profile.dict().setObject(stageDict, "stage");
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	}
}
