/*
 * The spawn boost button in the top menu, whose image, mini icon and effect sprites all come from
 * the stage's FruitCCStageMenuBar. While an item delegate is set, update dims the image, starts
 * the icon blinking once, and crops the effect image to the remaining fraction of the boost.
 * setBtnEnable undoes all of this from saved values, and createItemInstance builds a
 * FruitSpawnBoost tied to this button.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.prettytemplate.PrettyConsumableItem;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.prettytemplate.SpawnBoostBtn;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.interval.CCBlink;
import org.cocos2d.opengl.CCBitmapFontAtlas;
import org.cocos2d.types.CGRect;

public class FruitSpawnBoostBtn extends SpawnBoostBtn {
	public FruitSpawnBoostBtn(DCSprite btn, CCBitmapFontAtlas countLabel, PrettyStage pStage, String pNameInDict) {
		super(btn, countLabel, pStage, pNameInDict);
		// The cast requires the stage's top menu bar to be a FruitCCStageMenuBar.
		mImageBtn = ((FruitCCStageMenuBar)mStage.topMenuBar).mSpawnBoostImageBtn;
		mIconImage = ((FruitCCStageMenuBar)mStage.topMenuBar).mSpawnBoostMiniIcon;
		mEffectImage = ((FruitCCStageMenuBar)mStage.topMenuBar).mSpawnBoostEffectImage;
		// The effect image's full height and y are saved so setBtnEnable can restore them, and the
		// bottom anchor makes the crop shrink toward the bottom.
		mEffectImageOrginalHeight = mEffectImage.getTextureRect().size.height;
		mEffectImageOrginalY = mEffectImage.getTextureRect().origin.y;
		
		mEffectImage.setAnchorPoint(0.5f, 0f);
		originalRect = mEffectImage.getTextureRect();
	}
	
	@Override
	public boolean getBtnEnable() {
		return mBtnEnable;
	}
	
	public FruitSpawnBoostBtn(DCSprite btn, CCBitmapFontAtlas countLabel, PrettyStage pStage) {
		this(btn, countLabel, pStage, "SpawnBoost");
	}
	
	public void update() {
		super.update();
		
		if(mItemDelegate != null) {
			float percentage = mItemDelegate.getRemainPercentage(mStage.stageTime);
			
			// The flag lets the repeating blink start only once instead of on every update.
			if(!isRunningAnimation) {
				blinkAnimation();
			}
			
			mImageBtn.setOpacity(127);
			CGRect rect = mEffectImage.getTextureRect();
			// Example: with an original height of 40 and 25% remaining, the rect height is 10 and
			// origin.y is 30, covering the last 10 of the 40.
			rect.size.height = mEffectImageOrginalHeight*percentage;
			rect.origin.y = mEffectImageOrginalHeight*(1.0f-percentage);
			mEffectImage.setTextureRect(rect);
		}
		
						
	}

	public void blinkAnimation() {
		isRunningAnimation = true;
		// Blinks three times every 0.25 s and repeats until stopped in setBtnEnable.
		CCAction action = CCRepeatForever.action(CCBlink.action(0.25f, 3));
		mIconImage.runAction(action);		
	}
	
	public void setBtnEnable(boolean enable) {
		super.setBtnEnable(enable);
		// Stopping the blink can leave the icon hidden or faded mid-cycle, so opacity and
		// visibility are restored explicitly.
		mIconImage.stopAllActions();
		mIconImage.setOpacity(255);
		mIconImage.setVisible(true);
		isRunningAnimation = false;
		mImageBtn.setOpacity(255);
		
		// The saved height and y put the effect image back to its full texture rect.
		originalRect.size.height = mEffectImageOrginalHeight;
		originalRect.origin.y = mEffectImageOrginalY;
		mEffectImage.setTextureRect(originalRect);
	}
	
	public PrettyConsumableItem createItemInstance() {
		FruitSpawnBoost item = new FruitSpawnBoost(mStage, this);
		return item;
	}
	
	public String getItemKey() {
		return "SpawnBoost";
	}
	
	@Override
	protected void finalize() throws Throwable {
		mCountLabel = null;
		mBtn = null;
		mEffectImage = null;
		mImageBtn = null;
		super.finalize();
	}
	
	protected DCSprite mImageBtn;
	protected DCSprite mIconImage;
	protected DCSprite mEffectImage;
	protected boolean isRunningAnimation = false;
	protected float mEffectImageOrginalHeight;
	protected float mEffectImageOrginalY;
	protected CGRect originalRect;
}
