/*
 * Drives the wild card button on the stage's top menu bar and builds the item it activates. It
 * takes three sprites from the menu bar, so topMenuBar must be a FruitCCStageMenuBar or the
 * constructor's casts fail. While an item is active, update starts the icon blinking once, dims
 * the button and crops the effect image to the remaining time. setBtnEnable undoes all of this,
 * and createItemInstance supplies the FruitWildCardFacility that plays the activation animation.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.prettytemplate.PrettyConsumableItem;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.prettytemplate.WildCardFacilityBtn;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.opengl.CCBitmapFontAtlas;
import org.cocos2d.types.CGRect;

public class FruitWildCardFacilityBtn extends WildCardFacilityBtn {
	
	protected boolean isRunningAnimation;
	protected DCSprite mImageBtn;
	protected DCSprite mIconImage;
	protected DCSprite mEffectImage;
	protected float mEffectImageOrginalHeight;
	protected float mEffectImageOrginalY;
	protected CGRect originalRect;
	
	public FruitWildCardFacilityBtn(DCSprite btn, CCBitmapFontAtlas countLabel, PrettyStage pStage,String pNameInDict) {
		super(btn, countLabel, pStage,pNameInDict);
		isRunningAnimation = false;
		mImageBtn = ((FruitCCStageMenuBar)mStage.topMenuBar).mWildCardImageBtn;
		mIconImage = ((FruitCCStageMenuBar)mStage.topMenuBar).mWildCardMiniIcon;
		mEffectImage = ((FruitCCStageMenuBar)mStage.topMenuBar).mWildCardEffectImage;
		// Saves the uncropped height and y so setBtnEnable can restore the effect image after
		// update has cropped it.
		mEffectImageOrginalHeight = mEffectImage.getTextureRect().size.height;
		mEffectImageOrginalY = mEffectImage.getTextureRect().origin.y;
		// A bottom-centre anchor keeps the effect image's bottom edge fixed as its height shrinks.
		mEffectImage.setAnchorPoint(0.5f,0);
		originalRect = mEffectImage.getTextureRect();
	}
	
	public boolean getBtnEnable() {
		return mBtnEnable;
	}
	
	public FruitWildCardFacilityBtn(DCSprite btn, CCBitmapFontAtlas countLabel, PrettyStage pStage){
		// Defaults the dictionary name to "WildcardFacility".
		this(btn,countLabel,pStage,"WildcardFacility");
	}
	@Override
	public void update()
	{
		super.update();
		if(mItemDelegate != null){
			float percentage = mItemDelegate.getRemainPercentage(mStage.stageTime);
			// The flag makes the blink start once per activation until setBtnEnable clears it.
			if(!isRunningAnimation){
				blinkAnimation();
			}
			mImageBtn.setOpacity(127);
			CGRect rect = mEffectImage.getTextureRect();
			// The rectangle is cropped to the remaining fraction. For example, with a height of 40
			// and 0.25 remaining, the height becomes 10 and origin.y becomes 30, which keeps the
			// bottom quarter.
			rect.size.height = mEffectImageOrginalHeight * percentage;
			rect.origin.y = mEffectImageOrginalHeight *(1 - percentage);
			mEffectImage.setTextureRect(rect);
		}
	}

	public void blinkAnimation(){
		isRunningAnimation = true;
		// Blinks three times every 0.25 s and repeats until setBtnEnable stops it.
		CCAction action = CCRepeatForever.action(CCBlink.action(0.25f,3));
		mIconImage.runAction(action);
	}
	
	public void setBtnEnable(boolean enable)
	{
		super.setBtnEnable(enable);
		mIconImage.stopAllActions();
		// Blinking can leave the icon hidden or faded, so opacity and visibility are set back
		// explicitly.
		mIconImage.setOpacity(255);
		mIconImage.setVisible(true);
		isRunningAnimation = false;
		mImageBtn.setOpacity(255);		
		originalRect.size.height = mEffectImageOrginalHeight;
		originalRect.origin.y = mEffectImageOrginalY;
		mEffectImage.setTextureRect(originalRect);
	}
	
	@Override
	public PrettyConsumableItem createItemInstance() {
		FruitWildCardFacility item = new FruitWildCardFacility(mStage, this);
		return item;
	}
	
	@Override
	public String getItemKey() {
		return "WildCardFacility";
	}
	
	/**
	 * Drops the sprite and label references before the superclass finalizer runs.
	 */
	protected void finalize() throws Throwable {
		mCountLabel = null;
		mBtn = null;
		mEffectImage = null;
		mImageBtn = null;
		super.finalize();
	}
}
