package com.velvovan.dcgt.stage;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

/**
 * One tile in the stage store, built once in the constructor from the values it is given; it has
 * no setters, so a tile is rebuilt to show new state.
 */
public class CCStageShopItem extends DCSprite
{
	protected DCSprite mBGImage;
	
    // Item image 
    protected String mItemImageName;



    protected DCSprite mPriceIconImage;
    protected String mGamePointIconImagePath;
    protected String mMoneyIconImagePath;

    // Cost string
    protected CCLabel_iPhone mCostLbl;


    // Shown when the item is in use
    protected DCSprite mUsingIcon;
    protected String mUsingIconImagePath;
    
    
    // Buy icon
    protected DCSprite mBuyIcon;
    protected String mBuyIconImagePath;

    // Inventory string
    protected CCLabel_iPhone mInventoryLbl;
    protected String        mBuyItemBGImage;


    
    // Lock state
    protected String       mOwnedItemBGImage;
    protected DCSprite     mLockImage;
    protected String       mLockImagePath;

    protected DCSprite         mDimImage;
    protected String           mLockDimImagePath;

    protected CCLabel_iPhone   mUnlockLevelLbl;
    protected DCSprite         mItemImage;

    // "New" icon
    protected DCSprite  		mNewIcon;
    protected String           	mNewIconImagePath;

    
    CCStageStoreView parentStoreView;
    
    // -----
    // Ivars
    // -----
    

    // DNA ID of this item    
    protected int mDnaID;

    
    // Price
    protected int mGamePoint;
    protected int mMoney;
    
    // Stat
    protected boolean mIsLock;
    
    // Lock range
    protected int mUnlockLevel;
    
    // In use or not
    protected boolean mIsUsing;
    
    // New flag
    protected boolean mIsNew;
    
    // Inventory 
    protected int       mInventory;
    
    // Texstyles for label
    protected TextFormat mCostLblFont;
    protected TextFormat mUnlockLevelLblFont;

    protected TextFormat mInventoryLblFont;

    protected float mScaleX;
    protected float mScaleY;
    
    
    // Item category (e.g. "facility", "wall_floor")
    protected String mCategory;
    
    /**
     * This no-arg constructor sets up nothing: mBGImage stays null and mCategory stays null, so
     * setupElements must not be called on such an instance.
     */
    public CCStageShopItem()
    {
    }
    
    // Constructor
    public CCStageShopItem(float scaleX, float scaleY, String category, String itemImageName, int dnaID, int gamePoint, int money, int inventory, boolean isLock, int unLockLevel, boolean isUsing, boolean isNew)
    {
    	super();
    	
    	// obtain icon
    	this.mItemImageName = itemImageName;
    	
    	this.mDnaID = dnaID;
    	
    	this.mGamePoint = gamePoint;
    	this.mMoney = money;
    	
    	this.mIsLock = isLock;
    	
    	this.mUnlockLevel = unLockLevel;
    	
    	this.mIsUsing = isUsing;
    	this.mIsNew = isNew;
    	
    	this.mInventory = inventory;

        this.mScaleX = scaleX;
        this.mScaleY = scaleY;
        
        this.mCategory = category;
        
        // Paths and fonts must be set before setupElements, because every setup step skips its
        // element when its path or font is null. A subclass overriding onConfigureImagePaths can
        // hide an element by leaving its path null.
        onConfigureImagePaths();
        setupElements();
        
        // Each tile turns on touch for the shared engine layer as it is built.
        DCGraphicEngine.sharedManager().layer().setIsTouchEnabled(true);
    }
    
    public void setParentStoreView(CCStageStoreView stageView)
    {
    	parentStoreView = stageView;
    }
    
    
    protected void onConfigureImagePaths() {
        // Initialize all of the required image paths for the common shop item required for setting up this button.
        // This method includes all of the configurations steps for the basic item store buttons.
        // Subclasses may override this to customize the configuration.

        // Base images
       
        mOwnedItemBGImage = "item_bg_own.png";
        mBuyItemBGImage = "item_bg_buy.png";

        // Lock images
        mLockImagePath = "icon_lock.png";
        mLockDimImagePath = "black.png";
        mUnlockLevelLblFont = TextFormatManager.sharedManager().getTextFormat("SMALL_TEXT");
        

        // Game point and Money icons for buying item.
        mGamePointIconImagePath = "gamePointIcon.png";
        mMoneyIconImagePath = "moneyIcon.png";
        mCostLblFont = TextFormatManager.sharedManager().getTextFormat("SMALL_TEXT");

        // inventory for this product
        mInventoryLblFont = TextFormatManager.sharedManager().getTextFormat("SMALL_TEXT");

        
        // Item is currently in use
        mUsingIconImagePath = "icon_used.png";
        
        
        // Buy Icon
        mBuyIconImagePath = "icon_buy.png";
      
        
        // "New" image path
        mNewIconImagePath = "icon_new.png";
        
    }
    
    
    protected void setupElements() {
       
    	// The background has to be built first, because every later step reads mBGImage's content
    	// size and adds its child to it. If mOwnedItemBGImage or mBuyItemBGImage is null, mBGImage
    	// stays null and the later steps fail.
    	setupBackgroundSprite();
        setupItemImage();
        
        // Setup upper layers differently if the item is locked or not.
        if (mIsLock)
        {
            setupLockedImage();
            setupDimSprite();
            setupUnlockLevelLbl();
        }
        else
        {
            // Setup price sign icon
            if (mCategory.equals("facility") || (mCategory.equals("wall_floor") && mInventory == 0 && !mIsUsing))
            {
            	setupPriceIcon();
            }

            // Setup game point cost label
            setupCostLbl();

            // Show the inventory count for owned facility items
            if (mCategory.equals("facility") && mInventory > 0)
            {
                setupInventoryLbl();
            }
            // Otherwise show whether the item is in use or can be bought
            else if(mIsUsing)
            {
                setupUsingIcon(); 
            }
            else if (mInventory == 0)
            {
                setupBuyIcon();
            }                
            
            // Make the item to display "NEW"
            if(mIsNew)
            {
                setupNewIcon();
            }
        }
    }
    
    
    /* Setup the background sprite graphics */
    protected void setupBackgroundSprite() {
    	// An item counts as owned when mInventory is above 0; zero or a negative value gives the
    	// buy background.
    	String BGImagePath;
    	
    	// Set background image
        if (mInventory > 0) 
        	BGImagePath = mOwnedItemBGImage;
        else 
        	BGImagePath = mBuyItemBGImage;
    	
        // Add BG image
        if (BGImagePath != null) {
            // Initialize the background sprite.
        	mBGImage = new DCSprite(BGImagePath);

            // Configure the base image positioning, anchor point, and scale.
        	mBGImage.setAnchorPoint(0.0f, 0.0f);
        	mBGImage.setPosition(0.0f, 0.0f);
        	mBGImage.setScale(1);
        	addChild(mBGImage, 1, 1);

        	// The tile's own size is the background size times the given scale, but the node scale
        	// stays 1. A 100x120 background at scale 0.5 gives a content size of 50x60, so any hit
        	// test that uses the content size sees the scaled size.
        	setContentSize(mBGImage.getContentSize().width*mScaleX, mBGImage.getContentSize().height*mScaleY);
        	setScale(1);
        }
    }
    
    /* Setup the item image */
    protected void setupItemImage() {
        if (mItemImageName != null) {
        	// If the device is of non-HD size
        	if (!GameUnit.isUsingHD()) {
        		// Initialize the image
        		mItemImage = new DCSprite(mItemImageName);
        		// Configure the image position, anchor point, and scale
        		mItemImage.setPosition(mBGImage.getContentSize().width / 2.0f, mBGImage.getContentSize().height - 3.0f);
        		// The item image is scaled to a fixed height of 45 units, whatever its source
        		// size, and hangs 3 units below the top edge. A 90-unit-tall image is drawn at
        		// 0.5. An image with zero height would make this scale infinite.
        		mItemImage.setScale(45.0f / mItemImage.getContentSize().height);
        		mItemImage.setAnchorPoint(0.5f, 1.0f);
        		// Place the image into the BG image object
        		mBGImage.addChild(mItemImage);
            
        		// If the device is of HD size   
        	} else {
        		// Initialize the image
        		mItemImage = new DCSprite(mItemImageName);
        		// Configure the image position, anchor point, and scale  
        		mItemImage.setPosition(mBGImage.getContentSize().width / 2.0f, mBGImage.getContentSize().height - 3.0f);
        		// In HD the target height is 95 units instead of 45; for example, a 190-unit-tall
        		// image gets a scale of 0.5.
        		mItemImage.setScale(95.0f / mItemImage.getContentSize().height);
        		mItemImage.setAnchorPoint(0.5f, 1.0f);
        		// Place the image into the BG image object 
        		mBGImage.addChild(mItemImage);
        	}
        }
    }
    
    
    /* Setup the lock image */
    protected void setupLockedImage() {
        if (mLockImagePath != null) {
            // Initialize the image
        	mLockImage = new DCSprite(mLockImagePath);
        	
        	mLockImage.setScale(1);
        	mLockImage.setAnchorPoint(0.0f, 1.0f);
        	// This position is fixed and does not depend on the background size or on HD.
        	mLockImage.setPosition(39f, 33.0f);
            
            // Place the image into the BG image object
        	mBGImage.addChild(mLockImage);
        }
    }
    
    protected void setupDimSprite() {
        if (mLockDimImagePath != null) {
            // Initialize the dim image object
        	mDimImage = new DCSprite(mLockDimImagePath);
            
            // Configure the dim image anchor point, position, and scale
            // The size is enlarged.
        	mDimImage.setScaleX(mBGImage.getContentSize().width);
        	mDimImage.setScaleY(mBGImage.getContentSize().height);
        	mDimImage.setAnchorPoint(0.0f, 0.0f);
        	mDimImage.setPosition(0.0f, 0.0f);
        	// An opacity of 200 out of 255 leaves about 22% of what lies underneath showing
        	// through.
        	mDimImage.setOpacity(200);
            
            // Place the image into the BG image object
        	mBGImage.addChild(mDimImage);
        }
    }
    
    /* Setup the label that shows the level at which the item gets unlocked */
    protected void setupUnlockLevelLbl() {
        if (mUnlockLevelLblFont != null) {
        	// If the device is of non-HD size
        	if (!GameUnit.isUsingHD()) {
        		// Initialize the unlock level label
                mUnlockLevelLbl = CCLabel_iPhone.makeLabel("Unlock At \n Level " + mUnlockLevel, mUnlockLevelLblFont.dimensions, mUnlockLevelLblFont.alignment,
                			  					mUnlockLevelLblFont.fontFile, mUnlockLevelLblFont.fontSize, mUnlockLevelLblFont.color);
                // Configure the label anchor point and position
                mUnlockLevelLbl.setAnchorPoint(0.0f, 0.0f);
                // In non-HD the label sits at the bottom-left corner; in HD it is centred
                // horizontally.
                mUnlockLevelLbl.setPosition(0.0f, 10.0f);
                
                // Place the label into the BG image object
                mBGImage.addChild(mUnlockLevelLbl);
                
            
            // If the device is of HD size
            } else {
            	// Initialize the unlock level label
                mUnlockLevelLbl = CCLabel_iPhone.makeLabel("Unlock At \n Level " + mUnlockLevel, mUnlockLevelLblFont.dimensions, mUnlockLevelLblFont.alignment,
						mUnlockLevelLblFont.fontFile, mUnlockLevelLblFont.fontSize, mUnlockLevelLblFont.color);
            	// Configure the label anchor point and position
                mUnlockLevelLbl.setAnchorPoint(0.5f, 0.0f);
                mUnlockLevelLbl.setPosition(mBGImage.getContentSize().width / 2.0f, 30.0f);
                
                // Place the label into the BG image object
                mBGImage.addChild(mUnlockLevelLbl);
            }
        }
    }
    
    
    /* Setup the price icons (either game point or money icon) */
    protected void setupPriceIcon() {
    	
    	// Initialze icon based on game point or money
        if (mGamePoint > 0 && mGamePointIconImagePath != null)
        {
        	mPriceIconImage = new DCSprite(mGamePointIconImagePath);
        }
        else if (mMoney > 0 && mMoneyIconImagePath != null)
        {
        	mPriceIconImage = new DCSprite(mMoneyIconImagePath);
        }

        // Configure the icon and attach it to the BG image
        if (mPriceIconImage != null) 
        {
            // If the device is of non-HD size
        	if (!GameUnit.isUsingHD()) {
        		// Configure the image anchor point, position, and scale
        		mPriceIconImage.setAnchorPoint(0.0f, 1.0f);
        		// HD offsets are roughly twice the non-HD ones, here 4 and 100 against 2 and 52.
        		mPriceIconImage.setPosition(2.0f, mBGImage.getContentSize().height - 52.0f);
        		mPriceIconImage.setScale(1);
               
                // Place the image into the BG image object
        		mBGImage.addChild(mPriceIconImage);
        	} else {
        		// Configure the image anchor point, position, and scale
        		mPriceIconImage.setAnchorPoint(0.0f, 1.0f);
        		mPriceIconImage.setPosition(4.0f, mBGImage.getContentSize().height - 100.0f);
        		mPriceIconImage.setScale(1);
                
                // Place the image into the BG image object
        		mBGImage.addChild(mPriceIconImage);
        	}
        }
    }
    
    
    /* Setup the label that shows the price of the item */
    protected void setupCostLbl() {
    	String costLblStr;
 
        if (mCostLblFont != null)
        {
            // An owned or in-use wall_floor item shows "Owned" in place of its price. A price of 0
            // or below in both game point and money gives no label at all.
            if(mCategory.equals("wall_floor") && (mInventory > 0 || mIsUsing)){
            	costLblStr = "Owned";
            	mCostLbl = CCLabel_iPhone.makeLabel(costLblStr, mCostLblFont.dimensions, mCostLblFont.alignment,
    		            mCostLblFont.fontFile, mCostLblFont.fontSize, mCostLblFont.color);
            }else{
	        	// Obtain the string from either game point or money
	            if (mGamePoint > 0)
	            {
	            	costLblStr = Integer.toString(mGamePoint);
	            	mCostLbl = CCLabel_iPhone.makeLabel(costLblStr, mCostLblFont.dimensions, mCostLblFont.alignment,
	    	            mCostLblFont.fontFile, mCostLblFont.fontSize, mCostLblFont.color);
	            	
	            }
	            else if (mMoney > 0)
	            {
	            	costLblStr = Integer.toString(mMoney);
	            	mCostLbl = CCLabel_iPhone.makeLabel(costLblStr, mCostLblFont.dimensions, mCostLblFont.alignment,
	    	            mCostLblFont.fontFile, mCostLblFont.fontSize, mCostLblFont.color);
	            }
            }

            // Configure the label
            if (mCostLbl != null)
            {
                // If the device is of non-HD size
            	if (!GameUnit.isUsingHD()) {
            		// Configure the label position, anchor point, and scale
            		mCostLbl.setPosition(22.0f, mBGImage.getContentSize().height - 55.0f);
            		mCostLbl.setAnchorPoint(0.0f, 1.0f);
            		mCostLbl.setScale(1);
                   
                    // Place the label into the BG image object
            		mBGImage.addChild(mCostLbl);
                    
            	// If the device if HD size
            	} else {
            		// Configure the label position, anchor point, and scale
            		mCostLbl.setPosition(44.0f, mBGImage.getContentSize().height - 110.0f);
            		mCostLbl.setAnchorPoint(0.0f, 1.0f);
            		mCostLbl.setScale(1);
                   
                    // Place the label into the BG image object
            		mBGImage.addChild(mCostLbl);
            	}
            }
        }
    }
    
    /* Setup the label that shows the inventory of the item */
    protected void setupInventoryLbl() {
        if (mInventoryLblFont != null) {                         
    		// If the device is of non-HD size  
          if (!GameUnit.isUsingHD()) {
        	  // Initialize the label
        	  mInventoryLbl = CCLabel_iPhone.makeLabel("x" + mInventory, mInventoryLblFont.dimensions, mInventoryLblFont.alignment,
        			  mInventoryLblFont.fontFile, mInventoryLblFont.fontSize, mInventoryLblFont.color);
        	  
        	  // Configure the label anchor point and position
        	  mInventoryLbl.setAnchorPoint(0.0f, 1.0f);
        	  // The non-HD and HD positions differ in x as well as y, so the count does not sit in
        	  // the same spot relative to the tile.
        	  mInventoryLbl.setPosition(51.0f, mBGImage.getContentSize().height - 40.0f);
              
              // Place the label into the BG image object
        	  mBGImage.addChild(mInventoryLbl);
              
        	  
          // If the device is of HD size
          } else  {
        	  // Initialize the label
        	  mInventoryLbl = CCLabel_iPhone.makeLabel("x" + mInventory, mInventoryLblFont.dimensions, mInventoryLblFont.alignment,
					  mInventoryLblFont.fontFile, mInventoryLblFont.fontSize, mInventoryLblFont.color);

        	  // Configure the label anchor point and position
        	  mInventoryLbl.setAnchorPoint(0.0f, 1.0f);
        	  mInventoryLbl.setPosition(5.0f, mBGImage.getContentSize().height - 80.0f);
              
              // Place the label into the BG image object
        	  mBGImage.addChild(mInventoryLbl);
              
          }
        }
    }
    
    /* Setup the icon indicating that the item is in use. */
    protected void setupUsingIcon() {
        if (mUsingIconImagePath != null) {
        	// If the device is of non-HD size
            if (!GameUnit.isUsingHD()) {
            	// Initialize the image objcet
            	mUsingIcon = new DCSprite(mUsingIconImagePath);
            	
            	// Configure the image anchor point, scale, and position
            	mUsingIcon.setAnchorPoint(0.0f, 1.0f);
            	mUsingIcon.setScale(1);
            	mUsingIcon.setPosition(43.0f, mBGImage.getContentSize().height - 33.0f);
                
                // Place the image into the BG image object
            	mBGImage.addChild(mUsingIcon);
            	
            // If the device is of HD size
            } else {
            	// Initialize the image objcet
            	mUsingIcon = new DCSprite(mUsingIconImagePath);
            	
            	// Configure the image anchor point, scale, and position
            	mUsingIcon.setAnchorPoint(0.0f, 1.0f);
            	mUsingIcon.setScale(1);
            	// Only the y offset doubles in HD; x stays at 43.
            	mUsingIcon.setPosition(43.0f, mBGImage.getContentSize().height - 66.0f);
                
                // Place the image into the BG image object
            	mBGImage.addChild(mUsingIcon);
            }
        }
    }
    
    
    /* Setup the icon indicating that the item can be purchased. */
    protected void setupBuyIcon() {
        if (mBuyIconImagePath != null) {
        	// If the device is of non-HD size
            if (!GameUnit.isUsingHD()) {
            	// Initialize the image objcet
            	mBuyIcon = new DCSprite(mBuyIconImagePath);
            	
            	// Configure the image anchor point, scale, and position
            	mBuyIcon.setAnchorPoint(0.0f, 1.0f);
            	mBuyIcon.setScale(1);
            	mBuyIcon.setPosition(37.0f, mBGImage.getContentSize().height - 40.0f);
                
                // Place the image into the BG image object
            	mBGImage.addChild(mBuyIcon);
            	
            // If the device is of HD size
            } else {
            	// Initialize the image objcet
            	mBuyIcon = new DCSprite(mBuyIconImagePath);
            	
            	// Configure the image anchor point, scale, and position
            	mBuyIcon.setAnchorPoint(0.0f, 1.0f);
            	mBuyIcon.setScale(1);
            	mBuyIcon.setPosition(57.0f, mBGImage.getContentSize().height - 80.0f);
                
                // Place the image into the BG image object
            	mBGImage.addChild(mBuyIcon);
            
            }
        }
    }
    
    
    /* Setup the icon that displays "NEW". */
    protected void setupNewIcon() {
        if (mNewIconImagePath != null) {
            
            mNewIcon = new DCSprite(mNewIconImagePath);
            
            mNewIcon.setAnchorPoint(0.0f, 1.0f);
            mNewIcon.setScale(1);

            // This badge is drawn in the same way on both HD and non-HD.
            mNewIcon.setPosition(1f, mBGImage.getContentSize().height - 2.0f);
            
            // Place the icon into the BG image object
            mBGImage.addChild(mNewIcon);
            
        }
    }
}
