/*
 * A horizontally scrolling store panel that lists the skins of one category and type, read from
 * "SkinDNA.plist" through PrettyManager, with one tab icon per type drawn on top of a background
 * sprite. setUpView clears and rebuilds the tabs and items; the touch handlers drag scrollSprite
 * inside a clipping mask; updateView, scheduled at 30 ticks a second, keeps momentum going after
 * release and eases the strip back when it passes a bound. The constructor must set image paths
 * before building the sprites, because setupScrollSprite measures mBGImage. A touch on another tab
 * switches type, and a release that moved at most 5 units opens the purchase view for the item
 * under it.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCRectMask;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSSet;
import com.velvovan.iPhoneToAndroid.UITouch;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettyObstacle;
import com.velvovan.prettytemplate.PrettySkin;
import com.velvovan.sound.SoundEngine;

import org.cocos2d.events.CCTouchDispatcher;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCStageStoreView extends CCStageView {

	/**
	 * In a bounce each tick moves 1/(0.2 × 60) = 1/12 of the remaining distance, so 120 units from
	 * the bound gives a step of 10.
	 */
	public static final float BOUNCE_TIME = 0.2f;
	public static final int FRAME_RATE = 60;
	/**
	 * A handled move event has its location set to this value, and ccTouchesMoved turns away
	 * events whose x already equals it.
	 */
	public static float invalidPositionValue = -10000;
	
	protected DCSprite mBGImage;
	protected DCSprite scrollSprite;
	protected String mBGImagePath;
	protected String mTapNormalBGPath;
	protected String mTapChoosenBGPath;
	protected boolean isShowing = false;
	
	public int mCurType;
	public String mCurCategory;	
	DCRectMask mask;
	/**
	 * Set when a drag starts and cleared on release; updateView samples release speed while it is
	 * true and applies momentum while it is false.
	 */
	boolean isDragging = false;
	boolean isMoved;
	float lastX = 0;
	float xvel = 0;
	/**
	 * mTouchStartPoint moves with each drag step, while mFirstTouchPoint keeps the press point so
	 * ccTouchesEnded can tell a tap from a drag.
	 */
	CGPoint mTouchStartPoint;
	CGPoint mTouchEndPoint;
	CGPoint mFirstTouchPoint;
	
	/**
	 * Which bound the strip is being pulled back to, or StayingStill when it coasts under
	 * friction.
	 */
	BounceDirection direction = BounceDirection.BounceDirectionStayingStill;
		
	public CCStageStoreView() {
		onConfigureImagePaths();
		setupBackgroundSprite();
		setupScrollSprite();
		
		this.setIsTouchEnabled(true);
		DCGraphicEngine.sharedManager().layer().setIsTouchEnabled(true);
		// updateView runs from construction on, before showView is ever called.
		this.schedule("updateView", 1.0f / 30);			
	}
	
	//		Subclasses override this method to define the image paths.
	protected void onConfigureImagePaths() {
		mBGImagePath = "";
		mTapNormalBGPath = "";
		mTapChoosenBGPath = "";
	}
		
	/**
	 * Mirrors the chosen category and type onto stage.UpgradeView, then removes the old tabs
	 * (children of mBGImage) and items before building new ones.
	 */
	public void setUpView(String pCategory, int pType) {		
		if (stage.UpgradeView != null) {
			stage.UpgradeView.mCurCategory = pCategory;
			stage.UpgradeView.mCurType = pType;
		}
		
		scrollSprite.removeAllChildren(true);
		mBGImage.removeAllChildren(true);
		mCurCategory = pCategory;
		mCurType = pType;		

		setupTaps(mCurCategory);
		setupStoreItems(mCurCategory, mCurType);
		
		if (stage.UpgradeView != null) {
			if (mCurCategory.equals("facility")) {
				stage.UpgradeView.shopState = SHOP_STATE.SHOP_RESKIN_FACILITY;
			}
			else if (mCurCategory.equals("wall_floor")) {
				stage.UpgradeView.shopState = SHOP_STATE.SHOP_RESKIN_WALL_FLOOR;
			}
		}
	}
	
	public void showView() {
		if (!isShowing) {
			isShowing = true;
			// Unscheduling first keeps a second updateView schedule from being added on top of the
			// one set in the constructor.
			this.unschedule("updateView");
			this.schedule("updateView", 1.0f / 30);
			super.showView();
		}
	}
	
	public void hideView() {
		// The updateView schedule is removed here and is added again in showView, so a
		// hidden view stops scrolling.
		this.unschedule("updateView");
		isShowing = false;
		super.hideView();
	}
			
	protected void setupBackgroundSprite() {
		CGSize stageSize = GameUnit.getDeviceScreenSize();
		
		if (mBGImagePath != null) {
			this.mBGImage = new DCSprite(mBGImagePath);
			// With the top-left anchor, x centres the scaled width on the screen and y equal to
			// the scaled height puts the bottom edge at zero.
			this.mBGImage.setAnchorPoint(0, 1);
			willScaleToScreenSize(mBGImage, false);
			mBGImage.setPosition(stageSize.width / 2 
					- mBGImage.getContentSize().width / 2 * mBGImage.getScaleX(), 
					mBGImage.getContentSize().height * mBGImage.getScaleY());
			this.addChild(mBGImage, 1);			
		}		
	}
	
	protected void setupTaps(String pCategory) {
		NSDictionary skinDict = (NSDictionary)PrettyManager.sharedManager().getDNADict(
				"SkinDNA.plist").getData("DNADict/" + pCategory);
		
		if (skinDict != null) {
			NSArray keysArray = skinDict.allKeys();
			for (int i = 0; i < keysArray.count(); i++) {
				// Keys must be numeric type IDs; Integer.valueOf throws NumberFormatException
				// otherwise. The key order from allKeys sets each tab's left-to-right slot.
				int dnaID = Integer.valueOf((String)keysArray.objectAtIndex(i));
				String tapIconPath = (String)PrettyManager.sharedManager().getDNADict(
						"SkinDNA.plist").getData("DNADict/" + pCategory + "/" + dnaID + "/" + "shopTapIcon");
				setupShopTapIcon(tapIconPath, dnaID, i);
			}
		}
	}
	
	/**
	 * The tab is tagged with its type ID so ccTouchesBegan can find it with mBGImage.getChild.
	 */
	protected void setupShopTapIcon(String pTapIconPath, int pType, int pOrder) {
	
		String tapBG;
		if (mCurType == pType) {
			tapBG = mTapChoosenBGPath;			
		}
		else {
			tapBG = mTapNormalBGPath;
		}
		
		DCSprite tapButton = new DCSprite(tapBG);
		DCSprite tapIcon = new DCSprite(pTapIconPath);
		tapIcon.setScale(1.0f);
		tapIcon.setAnchorPoint(0.5f, 0.5f);
		tapIcon.setPosition(tapButton.getContentSize().width / 2, 
				tapButton.getContentSize().height / 2);
		tapButton.addChild(tapIcon);
		
		//Taps are laid out from left to right on top of the background
		tapButton.setAnchorPoint(0, 0);
		tapButton.setScaleX(1.0f);
		// A child inherits mBGImage's scale, so a y scale of scaleX/scaleY makes both axes end up
		// at the parent's x scale; for a parent of 2.0 by 1.5 the tab's y scale is 1.333 and it
		// draws at 2.0 on both axes.
		tapButton.setScaleY(mBGImage.getScaleX() / mBGImage.getScaleY());
		// A tab 80 wide in slot 2 sits at x = 35 + 90 × 2 = 215, on the top edge of the background
		// in its local space.
		tapButton.setPosition(35 + (tapButton.getContentSize().width + 10) * pOrder, 
				mBGImage.getContentSize().height);
		mBGImage.addChild(tapButton, pOrder + 1, pType);
	}
	
	protected void setupScrollSprite() {
		CGSize stageSize = GameUnit.getDeviceScreenSize();

		this.mask = new DCRectMask();
		mask.setAnchorPoint(0, 0);
		// The clip is the background's scaled width less 10 scaled units per side, centred, and
		// its y is the background's bottom edge.
		float width = mBGImage.getContentSize().width * mBGImage.getScaleX() - 20 * mBGImage.getScaleX();
		float height = mBGImage.getContentSize().height * mBGImage.getScaleY();
		float x = stageSize.width / 2 - width / 2;
		float y = mBGImage.getPosition().y - mBGImage.getContentSize().height * mBGImage.getScaleY();
		mask.setClippingRegion(CGRect.make(x, y, width, height));
		
		this.addChild(mask, 2);
		
		scrollSprite = new DCSprite();
		// A width of 10000 holds only until setupStoreItems sets the real width from the items
		// added.
		scrollSprite.setContentSize(10000, mBGImage.getContentSize().height * mBGImage.getScaleY());
		scrollSprite.setAnchorPoint(0, 0.5f);
		scrollSprite.setPosition(0, scrollSprite.getContentSize().height / 2);
		mask.addChild(scrollSprite, 1);
	}
	
	public void setupStoreItems(String pCategory, int pType) {
		if("facility".equals(pCategory)) {
			if (stage.UpgradeView != null) {
				stage.UpgradeView.shopState = SHOP_STATE.SHOP_RESKIN_FACILITY;	
			}
		}
		else if ("wall_floor".equals(pCategory)) {
			if (stage.UpgradeView != null) {
				stage.UpgradeView.shopState = SHOP_STATE.SHOP_RESKIN_WALL_FLOOR;	
			}			
		}
		
		scrollSprite.removeAllChildren(true);
		NSDictionary skinDict = (NSDictionary)PrettyManager.sharedManager().getDNADict(
				"SkinDNA.plist").getData("DNADict/" + pCategory + "/" + pType + "/skin");
		
		if (skinDict != null) {
			
			NSArray keysArray = skinDict.allKeys();
			// Items are shown in order of rising unlock level.
			keysArray = sortArray(keysArray, pCategory, pType);
			
			String image = null;
			
			// For walls and floors the obstacle placed for this type gives the image now in use,
			// so the matching skin can be marked as in use.
			if (pCategory.equals("wall_floor")) {
	    		PrettyObstacle obstacle = stage.findObstacleByDNAID(pType);
	    		image = obstacle.getImageName();
	    	}
			
	    	boolean isUsing = false;
			
			for (int i = 0; i < keysArray.count(); i++) {
				
				int dnaID = Integer.valueOf((String)keysArray.objectAtIndex(i));
				
				// A null skin is skipped, but its index i still counts, which leaves a gap in the
				// row.
				PrettySkin skin = (PrettySkin)AutoClass.newInstance("com.velvovan.prettytemplate.PrettySkin", new Class[]{String.class, int.class, int.class}, new Object[]{pCategory, pType, dnaID});
				
				if (skin != null) {
					
					if (image != null) {
						if (skin.getImageName().equals(image)) {
							isUsing = true;
						}
					}
					
					boolean isLocked = false;
					// An item is locked while its unlock level is above the stage's current level.
					if (skin.getUnlockLevel() > stageViewController.mStage.mLevel) {
						isLocked = true;
					}
					else {
						isLocked = false;
					}
					
					CCStageShopItem item = (CCStageShopItem)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageShopItem", new Class[]{float.class, float.class, String.class, String.class, int.class, int.class, int.class, int.class, boolean.class, int.class, boolean.class, boolean.class},
							new Object[]{mBGImage.getScaleX(), mBGImage.getScaleY(), pCategory, skin.getShopIconName(), skin.getDnaID(),
							skin.getPurchaseGamePoint(), skin.getPurchaseMoney(), skin.getInventory(),
							isLocked, skin.getUnlockLevel(), isUsing, skin.getIsNew()});
					item.setAnchorPoint(0, 0);
					item.setScaleX(mBGImage.getScaleX());
					item.setScaleY(mBGImage.getScaleY());
					item.setParentStoreView(this);
					// Item i sits at i × (width + 10); width 100 gives x = 0, 110, 220 and so on.
					item.setPosition(i * item.getContentSize().width + i * 10, 0);
					this.scrollSprite.addChild(item, 1, skin.getDnaID());
					
					// Growing the content width each pass leaves it at count × (width + 10) after
					// the loop, which updateView uses for its left bound.
					this.scrollSprite.setContentSize((i + 1) * item.getContentSize().width + (i + 1) * 10,
							this.mBGImage.getContentSize().height * this.mBGImage.getScaleY());
					
					// showView guards with isShowing, so repeated calls here do nothing after the
					// first.
					if (this.scrollSprite.getContentSize().width * this.scrollSprite.getScaleX() >=
							this.mask.getContentSize().width) {
						this.showView();
					}
					
					// Reset so only the skin whose image matched is flagged.
					isUsing = false;
				
				}
			}

		}
	}
	
	/**
	 * A bubble sort by unlock level that swaps only on a strict decrease, so equal levels keep
	 * allKeys order. It returns a new array, or null when pArray is null, and it reads the plist
	 * twice per comparison.
	 */
	protected NSArray sortArray(NSArray pArray, String pCategory, int pType) {
		NSArray array = null;
		
		if (pArray != null) {
			NSMutableArray sortedArray = new NSMutableArray();
			
			for (int i = 0; i < pArray.count(); i++) {
				sortedArray.addObject(pArray.objectAtIndex(i));
			}
			
			if (sortedArray != null) {
				for (int i = 0; i < sortedArray.count(); i++) {
					for (int j = 0; j < sortedArray.count() - 1; j++) {
						int obj1UnlockLevel = getUnlockLevel(pCategory, pType, Integer.valueOf((String)sortedArray.objectAtIndex(j)));
						int obj2UnlockLevel = getUnlockLevel(pCategory, pType, Integer.valueOf((String)sortedArray.objectAtIndex(j + 1)));
						if (obj2UnlockLevel < obj1UnlockLevel) {
							Object temp = sortedArray.objectAtIndex(j);
							sortedArray.replaceObjectAtIndex(j, sortedArray.objectAtIndex(j + 1));
							sortedArray.replaceObjectAtIndex(j + 1, temp);
						}
					}
				}
			}
			array = NSMutableArray.arrayWithArray(sortedArray);
		}
		
		return array;
	}
	
	/**
	 * A missing unlockLevel entry counts as 0, so such skins sort first.
	 */
	protected int getUnlockLevel(String pCategory, int pType, int pDnaID) {
		int unlockLevel = 0;
		
		String temp = 
			(String)PrettyManager.sharedManager().getDNADict("SkinDNA.plist").getData("DNADict/" 
					+ pCategory + "/" + pType + "/" + "skin" + "/" + pDnaID + "/" + "unlockLevel");
		
		if (temp != null) {
			unlockLevel = Integer.valueOf(temp);
		}
		
		return unlockLevel;
	}
	
	public void updateView(float delta) {
		
		CGPoint pos = scrollSprite.getPosition();
		// minScrollX is the leftmost allowed position: mask width minus content width, so it is
		// negative once the items are wider than the mask, and maxScrollX is the rightmost.
		float minScrollX = mask.getContentSize().width * mask.getScaleX() - scrollSprite.getContentSize().width;
		float maxScrollX = mask.getPosition().x;
		float xDeltaPerFrame = 0;
		
		if (!isDragging) {
			
			float friction=0.96f;
	        
	        // Passing a bound zeroes any coasting velocity and starts the pull-back only once,
	        // since the direction check stops it from restarting each tick.
	        if ((pos.x > maxScrollX) && (direction != BounceDirection.BounceDirectionGoingLeft)) {
	            // far bound
	            xvel = 0.0f;
	            direction = BounceDirection.BounceDirectionGoingLeft;
	        } else if ((pos.x < minScrollX) && (direction != BounceDirection.BounceDirectionGoingRight)) {
	        	//near bound
	            xvel = 0.0f;
	            direction = BounceDirection.BounceDirectionGoingRight;
	        }
	        	        
	        if (direction == BounceDirection.BounceDirectionGoingRight) {	        
	            if (xvel >= 0) {             	
	                // The velocity is recomputed as 1/12 of the remaining gap each tick, so the
	                // strip slows as it nears the bound: 60 past it gives 5, then 55 gives about
	                // 4.58.
	                float adelta=minScrollX - pos.x;
	                // ease back toward the bound
	                xDeltaPerFrame = adelta / (BOUNCE_TIME * FRAME_RATE);	               
	                xvel = xDeltaPerFrame;	
	            }
	            
	            // Within half a unit of the bound the position snaps to it and the bounce ends.
	            if(Math.abs(minScrollX - pos.x) <= 0.5f){
	            	pos.set(minScrollX, pos.y);
	    	        xvel=0;
	    	        direction=BounceDirection.BounceDirectionStayingStill;
	            }
	        } else if (direction == BounceDirection.BounceDirectionGoingLeft) {         
	            if (xvel <= 0.0f) {                
	                // The left bound mirrors the right one: being 60 past maxScrollX gives a step
	                // of -5.
	                float adelta = maxScrollX - pos.x;
	                // ease back toward the bound
	                xDeltaPerFrame = adelta / (BOUNCE_TIME * FRAME_RATE);
	                xvel = xDeltaPerFrame;	
	            }
	            
	            if (Math.abs(maxScrollX - pos.x) <= 0.5f) {
	            	pos.set(maxScrollX, pos.y);
	            	xvel = 0;
	            	direction = BounceDirection.BounceDirectionStayingStill;
	            }
	        }	        
	        else {
	        	// With no bounce the velocity falls by 4% a tick, so 10 becomes 9.6 and then about
	        	// 9.22.
	        	xvel *= friction;
	        }	    
	        	    
	    pos.set(pos.x + xvel, pos.y);
	    scrollSprite.setPosition(pos.x, scrollSprite.getPosition().y);
		}
		else {
			// When either test holds the direction resets, so a bounce in progress is cancelled by
			// a new drag.
			if ((pos.x <= maxScrollX) || (pos.x >= minScrollX)) {
				direction = BounceDirection.BounceDirectionStayingStill;
			} 
			if (direction == BounceDirection.BounceDirectionStayingStill) {
				// The release velocity is half the movement since the last tick; lastX holds the
				// previous x position.
				xvel = (pos.x - lastX) / 2;
				lastX = pos.x;				
			}
		}
	}
	
	public void registerWithTouchDispatcher() {

		// A targeted delegate at priority 0 with touch swallowing set, so touches it claims do not
		// reach lower-priority handlers.
		CCTouchDispatcher.sharedDispatcher().addTargetedDelegate(this, 0, true);
	}
	
	/**
	 * Tabs are tested first; a press on a different tab rebuilds the view and ends handling, while
	 * a press on the current tab only plays the click and falls through to the drag check.
	 */
	public boolean ccTouchesBegan(MotionEvent e) {

		isMoved = false;
		
		NSDictionary skinDict = (NSDictionary)PrettyManager.sharedManager().getDNADict(
				"SkinDNA.plist").getData("DNADict/" + mCurCategory);
		
		if (skinDict != null) {
			
			NSArray keysArray = skinDict.allKeys();
			
			for (int i = 0; i < keysArray.count(); i++) {
				
				int dnaID = Integer.valueOf((String)keysArray.objectAtIndex(i));				
				DCSprite tap = (DCSprite) mBGImage.getChild(dnaID);
				
				if (tap.containsTouch(e)) {
					SoundEngine.sharedManager().playSoundEffect("click.wav");
					if (mCurType != dnaID) {
						// Running actions are stopped before the children they may act on are
						// removed by setUpView.
						stopAllActions();
						setUpView(mCurCategory, dnaID);
						return true;
					}
				}
			}
		}
		
		// Only a press inside the background starts a drag.
		if (mBGImage.containsTouch(e)) {
			NSSet touches = new NSSet(new Object[]{new UITouch(e)});
			if (ccTouchesBegan(touches, e)) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * All three points start at the press position, so a release with no move has zero travel and
	 * counts as a tap.
	 */
	public boolean ccTouchesBegan(NSSet touches, MotionEvent event) {
		UITouch touch = (UITouch) touches.anyObject();
		mTouchStartPoint = convertTouchToNodeSpace(touch.toMotionEvent());
		mFirstTouchPoint = convertTouchToNodeSpace(touch.toMotionEvent());
		mTouchEndPoint = convertTouchToNodeSpace(touch.toMotionEvent());
		isDragging = true;
		return true;
	}
	
	public boolean ccTouchesMoved(MotionEvent event) {
		
		isMoved = true;
		
		// Once a drag has started, this returns true for any event not already marked, even when
		// the inner handler did not move the strip.
		if (!(event.getX() == invalidPositionValue)) {
			NSSet touches = new NSSet(new Object[]{new UITouch(event)});
			if (ccTouchesMoved(touches, event)) {
				event.setLocation(invalidPositionValue, invalidPositionValue);
				return true;
			}
			else {
				return true;
			}
		}
		
		return false;		
	}
	
	/**
	 * Only the movement since the previous event is added, because the start point is moved to the
	 * end point after each step; going from x 100 to 130 shifts the strip by 30.
	 */
	public boolean ccTouchesMoved(NSSet touches, MotionEvent event) {
		UITouch touch = (UITouch) touches.anyObject();
		if (!isDragging) {
			return false;
		}
		mTouchEndPoint = convertTouchToNodeSpace(touch.toMotionEvent());
		CGPoint nowPosition = scrollSprite.getPosition();
		
		nowPosition.set(scrollSprite.getPosition().x + (mTouchEndPoint.x - mTouchStartPoint.x), nowPosition.y);
		scrollSprite.setPosition(nowPosition);		
		mTouchStartPoint = mTouchEndPoint;
		return true;
	}
	
	public boolean ccTouchesEnded(MotionEvent event) {
		
		if (isDragging) {
			isDragging = false;
			
			// Total horizontal travel of 5 units or less counts as a tap on an item rather than a
			// drag.
			if (Math.abs(mFirstTouchPoint.x - mTouchEndPoint.x) <= 5) {
				NSDictionary skinDict = (NSDictionary)PrettyManager.sharedManager().getDNADict(
						"SkinDNA.plist").getData("DNADict/" + mCurCategory + "/" + mCurType + "/skin");
				
				if (skinDict != null) {
					
					NSArray keysArray = skinDict.allKeys();
					
					for (int i = 0; i < keysArray.count(); i++) {
						
						int dnaID = Integer.valueOf((String)keysArray.objectAtIndex(i));
						// Each item is found by its DNA ID tag, and its child tagged 1 is the part
						// tested against the touch.
						DCSprite tap = (DCSprite) scrollSprite.getChild(dnaID).getChildByTag(1);
						
						if (tap.containsTouch(event)) {
							this.itemOnClick(dnaID);
							return true;
						}
					}
				}				
			}
			
			// Any release that ends a drag is consumed, whether or not an item was hit.
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * The purchase view is opened on stage.UpgradeView with the current category and type; nothing
	 * happens when that view is null.
	 */
	public void itemOnClick(int dnaID) {
		if (stage.UpgradeView != null) {
			stage.UpgradeView.showSkinItemPurchaseView(mCurCategory, mCurType, dnaID);
		}
	}

}
