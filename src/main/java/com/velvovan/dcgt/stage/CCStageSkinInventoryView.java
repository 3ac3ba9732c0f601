/*
 * Shows a confirmation panel with an item image, an "X" sign, the inventory count and yes/no
 * buttons. The constructor stores the count and image path, fills in image paths and fonts, then
 * builds the sprites. The background is pinned to the screen's bottom-right corner, and every
 * button, label and image is added as its child, placed with separate HD and non-HD offsets. A
 * touch is tested against cancel and then confirm. Both buttons hide the panel and resume the
 * stage's UpgradeView, and confirm first calls purchaseConfirmed on it. setInventory later
 * rewrites the count label.
 */
package com.velvovan.dcgt.stage;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.sound.SoundEngine;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCStageSkinInventoryView extends CCStageView {
	  
	// Button
    protected CCButton mConfirmBtn;
    protected String  mConfirmBtnImagePath;
   
    protected CCButton mCancelBtn;
    protected String  mCancelBtnImagePath;
   
    // BG
    protected DCSprite mBGImage;
    protected String   mBGImagePath;
    
    // Texts
    protected CCLabel_iPhone mInventoryLbl;
    protected String        mInventoryLblFont;

    protected CCLabel_iPhone mXLbl;
    protected String        mXLblFont;
    
    // Item image
    protected DCSprite       mItemImage;
    protected String         mItemImagePath;
    
    // Inventory 
    protected int     mInventory;
    
	public CCStageSkinInventoryView(int pInventory, String imagePath){
		
		super();
		
	    this.mInventory = pInventory;
	    this.mItemImagePath = imagePath;
	    
		// This must run before setupElements, because each setup step skips any element whose path
		// or font is still null.
		onConfigureImagePaths();
	    
	    setupElements();
	}
	
	public void onConfigureImagePaths() {
	    // Initialization of all of the required image paths
	
	    mBGImagePath = "bg_inventory.png";
	    	    
	    mConfirmBtnImagePath = "btn_yes.png";
	    mCancelBtnImagePath = "btn_no.png";
	    mInventoryLblFont = "arialbold.ttf";
	    mXLblFont = "arialbold.ttf";
	}
	
	protected void setupElements()
	{
	    // The background has to be built first, since the buttons, labels and image read its
	    // content size and are added as its children.
	    setupBackgroundSprite();

	    setupButtons();
	    
	    setupInfoLabelsAndImages();
	}
	
	protected void setupBackgroundSprite() {
	    // Setup the background sprite graphics
	    CGSize stageSize = GameUnit.getDeviceScreenSize();
		
	    // Add BG image
	    if (mBGImagePath != null) {
			
			mBGImage = new DCSprite(mBGImagePath);
			// Anchor (1,0) placed at x = screen width keeps the panel's bottom-right corner on the
			// screen's bottom-right corner.
			mBGImage.setAnchorPoint(1.0f, 0.0f);
			mBGImage.setPosition(stageSize.width, 0.0f);
			
			addChild(mBGImage, 1);
		}		
	}
	
	protected void setupButtons() {
		// If in non-HD size
		if (!GameUnit.isUsingHD()) {
			// Add the confirm button
			if (mConfirmBtnImagePath != null) {
				mConfirmBtn = new CCButton(mConfirmBtnImagePath);
				mConfirmBtn.setScale(1.0f);
                
				mConfirmBtn.setAnchorPoint(0, 0);
				// Button y values are measured down from the top of the background, so this
				// button's bottom edge sits 66 units below that top.
				mConfirmBtn.setPosition(144.0f, mBGImage.getContentSize().height-66.0f);
                
				// Place the button into the BG 
                mBGImage.addChild(mConfirmBtn);
			}
            
			// Add the cancel button
			if (mCancelBtnImagePath != null) {
				mCancelBtn = new CCButton(mCancelBtnImagePath);
				mCancelBtn.setScale(1.0f);
                
				mCancelBtn.setAnchorPoint(0, 0);
				mCancelBtn.setPosition(202.0f, mBGImage.getContentSize().height-66.0f);
                
				// Place the button into the BG 
                mBGImage.addChild(mCancelBtn);
			}
		// If in HD size
		} else {
			// Add the confirm button
			if (mConfirmBtnImagePath != null) {
				mConfirmBtn = new CCButton(mConfirmBtnImagePath);
				mConfirmBtn.setScale(1.0f);
                
				// In HD the anchor is vertically centered, so y = height - 75 gives the button's
				// middle rather than its bottom edge.
				mConfirmBtn.setAnchorPoint(0, 0.5f);
				mConfirmBtn.setPosition(300.0f, mBGImage.getContentSize().height-75.0f);
                
				// Place the button into the BG 
                mBGImage.addChild(mConfirmBtn);
			}
            
			// Add the cancel button
			if (mCancelBtnImagePath != null) {
				mCancelBtn = new CCButton(mCancelBtnImagePath);
				mCancelBtn.setScale(1.0f);
                
				mCancelBtn.setAnchorPoint(0, 0.5f);
				mCancelBtn.setPosition(400.0f, mBGImage.getContentSize().height-75.0f);	
                
				// Place the button into the BG 
                mBGImage.addChild(mCancelBtn);
			}
		}
	}
	
	protected void setupInfoLabelsAndImages()
	{
		// In non-HD size
	    if (!GameUnit.isUsingHD()) {
	        // add item image
	        if (mItemImagePath != null) {
	            mItemImage = new DCSprite(mItemImagePath);
	 
                // Scales any source image to 44 units tall; for example, an 88-high image gets
                // scale 0.5.
                mItemImage.setScale(44.0f/mItemImage.getContentSize().height);
	            mItemImage.setAnchorPoint(0.0f, 0.0f);
	            mItemImage.setPosition(16.0f, mBGImage.getContentSize().height-66.0f);
               
                // Place the image into the BG 
                mBGImage.addChild(mItemImage);
	        }
	        
	        // x sign
	        if (mXLblFont != null) {
	        	mXLbl =  new CCLabel_iPhone("X", CGSize.make(25, 43), CCLabel.TextAlignment.CENTER, mXLblFont, 36);
	
	        	mXLbl.setColor(ccColor3B.ccBLACK);
	        	mXLbl.setScale(1.0f);
	        	mXLbl.setAnchorPoint(0.5f, 0.5f);
	        	// The anchor is centered, so adding half the label's size puts its bottom-left
	        	// corner at (72, height - 63), as a (0,0) anchor would.
	        	mXLbl.setPosition(72.0f + mXLbl.getContentSize().width/2,
	        						mBGImage.getContentSize().height-63.0f + mXLbl.getContentSize().height/2);
                
                // Place the sign into the BG 
                mBGImage.addChild(mXLbl);
                
	        }
	        
	        // Inventory Label
	        if (mInventoryLblFont != null) {
	        	// The label shows the count in decimal, for example 3 as "3", in a 36x75 box at
	        	// size 48.
	        	mInventoryLbl =  new CCLabel_iPhone(Integer.toString(mInventory), CGSize.make(36, 75), CCLabel.TextAlignment.CENTER, mXLblFont, 48);

	        	mInventoryLbl.setColor(ccColor3B.ccBLACK);
	        	mInventoryLbl.setScale(1.0f);
	        	mInventoryLbl.setAnchorPoint(0.5f, 0.5f);
	        	mInventoryLbl.setPosition(104.0f + mInventoryLbl.getContentSize().width/2,
	        						mBGImage.getContentSize().height-85.0f + mInventoryLbl.getContentSize().height/2);
	        	
	        	// Place the label into the BG 
	        	mBGImage.addChild(mInventoryLbl);
	        }
		// In HD size
        } else {
            // add item image
            if (mItemImagePath != null) {
                mItemImage = new DCSprite(mItemImagePath);
                
                // In HD the image is scaled to 80 units tall, and its vertical center sits 88
                // units below the background's top.
                mItemImage.setScale(80.0f/mItemImage.getContentSize().height);
                mItemImage.setAnchorPoint(0.0f, 0.5f);
                mItemImage.setPosition(31.0f, mBGImage.getContentSize().height-88.0f);
                
                // Place the image into the BG
                mBGImage.addChild(mItemImage);
            }
            
            // x sign
            if (mXLblFont != null) {
            	mXLbl =  new CCLabel_iPhone("X", CGSize.make(25, 43), CCLabel.TextAlignment.CENTER, mXLblFont, 48);
            	
            	mXLbl.setColor(ccColor3B.ccBLACK);
            	mXLbl.setScale(1.0f);
            	mXLbl.setAnchorPoint(0.5f, 0.5f);
            	// Only x is shifted by half the width, so the label's center lands at height - 86;
            	// the count label below uses the same line.
            	mXLbl.setPosition(164.0f + mXLbl.getContentSize().width/2, mBGImage.getContentSize().height-86.0f);
            	
            	// Place the sign into the BG 
            	mBGImage.addChild(mXLbl);
            }
            
            // Inventory Label
            if (mInventoryLblFont != null) {
            	mInventoryLbl = new CCLabel_iPhone(Integer.toString(mInventory), CGSize.make(36, 43), CCLabel.TextAlignment.CENTER, mXLblFont, 48);
            	
            	mInventoryLbl.setColor(ccColor3B.ccBLACK);
            	mInventoryLbl.setScale(1.0f);
            	mInventoryLbl.setAnchorPoint(0.5f, 0.5f);
            	mInventoryLbl.setPosition(204.0f + mInventoryLbl.getContentSize().width/2, mBGImage.getContentSize().height-86.0f);
            	
            	// Place the label into the BG
            	mBGImage.addChild(mInventoryLbl);

            }
        }
	}
	
	public void setInventory(int inventory)
	{
		mInventory = inventory;
		// This needs setupInfoLabelsAndImages to have created mInventoryLbl, which it does only
		// when mInventoryLblFont was non-null.
		mInventoryLbl.setString(Integer.toString(inventory));
	}
	
	// ------------
    // Touch events
    // ------------
    @Override
    public boolean ccTouchesBegan(MotionEvent event) {
        // The touch counts as consumed by default and is released only when it hits neither
        // button.
        boolean eventDidConsume = true;
        
        // Cancel is checked before confirm, so a touch inside both buttons counts as cancel; both
        // buttons must exist by this point.
        if( mCancelBtn.containsTouch(event)) {
        	SoundEngine.sharedManager().playSoundEffect("click.wav");
        	cancelOnClick();
        } else if(mConfirmBtn.containsTouch(event)) {
        	SoundEngine.sharedManager().playSoundEffect("click.wav");
        	confirmOnClick();
        } else {
            
            eventDidConsume = false;
        }
            
        return eventDidConsume;
    }
	
	// ----------------------------
    // Cancel button click handling
    // ----------------------------
    public void cancelOnClick() {
        hideView();
        stage.UpgradeView.resumeView();
    }
    // -----------------------------
    // Confirm button click handling
    // -----------------------------
    
    public void confirmOnClick() {
    	// The upgrade view is told about the purchase before this panel hides and the upgrade view
    	// resumes.
    	stage.UpgradeView.purchaseConfirmed();
        hideView();
        stage.UpgradeView.resumeView();
    }
    
	@Override
    public void hideView(){
		// Adds nothing to the parent's hiding behavior.
		super.hideView();
	}
}
