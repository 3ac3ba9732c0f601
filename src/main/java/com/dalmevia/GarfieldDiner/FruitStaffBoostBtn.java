/*
 * Runs the top-menu staff boost button. The constructor takes the button, mini icon and effect
 * images from the stage's menu bar, records the effect texture's original height and y, and
 * anchors the effect at its bottom centre. While an item is active, update starts the icon blink
 * once, dims the button and crops the effect texture to the remaining share of time. setBtnEnable
 * undoes all three. createItemInstance supplies the FruitStaffBoost that plays the activation
 * animation.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.prettytemplate.PrettyConsumableItem;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.prettytemplate.StaffBoostBtn;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.opengl.CCBitmapFontAtlas;
import org.cocos2d.types.CGRect;

public class FruitStaffBoostBtn extends StaffBoostBtn {
	
	protected boolean isRunningAnimation = false;
	
	protected DCSprite mImageBtn;
	protected DCSprite mIconImage;
    protected DCSprite mEffectImage;

    protected float mEffectImageOrginalHeight;
    protected float mEffectImageOrginalY;
    
    protected CGRect originalRect;
	
	public FruitStaffBoostBtn(DCSprite btn, CCBitmapFontAtlas countLabel, PrettyStage pStage, String pNameInDict) {
		super(btn, countLabel, pStage, pNameInDict);
		// The stage's topMenuBar must be a FruitCCStageMenuBar, or this cast throws.
		mImageBtn = ((FruitCCStageMenuBar)mStage.topMenuBar).mStaffBoostImageBtn;
		mIconImage = ((FruitCCStageMenuBar)mStage.topMenuBar).mStaffBoostMiniIcon;
		
		mEffectImage = ((FruitCCStageMenuBar)mStage.topMenuBar).mStaffBoostEffectImage;
        mEffectImageOrginalHeight = mEffectImage.getTextureRect().size.height;
        mEffectImageOrginalY = mEffectImage.getTextureRect().origin.y;
        // With a bottom anchor, cropping the height shrinks the effect image from the top down.
        mEffectImage.setAnchorPoint(0.5f, 0.0f);
        
        originalRect = mEffectImage.getTextureRect();
	}


	public FruitStaffBoostBtn(DCSprite btn, CCBitmapFontAtlas countLabel, PrettyStage pStage)
	{
		this(btn, countLabel, pStage, "StaffBoost");
	}
	
	public void update() {
		super.update();
		if (mItemDelegate != null) {
			float percentage = mItemDelegate.getRemainPercentage(mStage.stageTime);
            // The flag stops a new repeating blink from being stacked on every update;
            // setBtnEnable clears it.
            if (isRunningAnimation == false) {
				blinkAnimation();
			}
			
			// half opacity while the boost is active
			mImageBtn.setOpacity(127);
			
			CGRect rect = mEffectImage.getTextureRect();
            // Example: original height 100 and percentage 0.25 give height 25 and origin.y 75, so
            // only the bottom quarter of the texture shows.
            rect.size.height = mEffectImageOrginalHeight * percentage;
            rect.origin.y = mEffectImageOrginalHeight * (1 - percentage);
            
            mEffectImage.setTextureRect(rect);
		}
	}
	
	
	
	public void blinkAnimation() {
		isRunningAnimation = true;
		// Blinks three times every 0.25 s with no end, until setBtnEnable stops the icon's
		// actions.
		CCAction action = CCRepeatForever.action(
				CCBlink.action(0.25f, 3));
		mIconImage.runAction(action);
	}
	
	public void setBtnEnable(boolean enable) {
		super.setBtnEnable(enable);
		mIconImage.stopAllActions();
		// Blinking can leave the icon hidden or faded, so opacity and visibility are both
		// restored.
		mIconImage.setOpacity(255);
		mIconImage.setVisible(true);
		isRunningAnimation = false;
		mImageBtn.setOpacity(255);
		
		// Writes the saved height and y back into originalRect before applying it, undoing the
		// cropping from update.
		originalRect.size.height = mEffectImageOrginalHeight;
        originalRect.origin.y = mEffectImageOrginalY;
        mEffectImage.setTextureRect(originalRect);
	}
	
	public PrettyConsumableItem createItemInstance() {
		FruitStaffBoost item = new FruitStaffBoost(mStage, this);
		return item;
	}
	
	public String getItemKey() {
		return "StaffBoostCountKey";
	}
	
	protected void finalize() throws Throwable {
		mCountLabel = null;
		mBtn = null;
		mEffectImage = null;
		mImageBtn = null;
		super.finalize();
	}
}
