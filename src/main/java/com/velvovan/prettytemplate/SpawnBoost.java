/*
 * Shortens customer spawn intervals and raises the stage money factor while the spawn boost item
 * runs, and plays a short button animation. startEffect multiplies each generator's spawn interval
 * and minimum interval by mSpawnTimeFactor, and endEffect divides by the same factor. The two
 * calls must come in pairs with the factor unchanged between them, or the intervals drift.
 * startAnimation adds two sprites to the shared layer and schedules endAnimation to remove them
 * about a second later.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;

public class SpawnBoost extends PrettyConsumableItem {

	/**
	 * Interval multiplier: 0.25 turns an 8 s interval into 2 s, and endEffect's division turns 2 s
	 * back into 8 s.
	 */
	protected float mSpawnTimeFactor = 0.25f;
	/**
	 * Copied into the stage's itemMoneyFactor while active; endEffect resets that to 1.0, not to
	 * any earlier value.
	 */
	protected float mProfitFactor = 2.0f;

	protected DCAnimatedSprite animationBG;
	protected DCSprite animationChar;

	public SpawnBoost(PrettyStage pStage, PrettyConsumableItemButton btn) {
		super(pStage,btn);
	}

	public void startEffect(){
		super.startEffect();
		mStage.isSpawnBoostActive = true;
		for( int i=0; i<mStage.mFacilityUserGeneratorArray.size();++i){
			PrettyFacilityUserGenerator tGenerator = mStage.mFacilityUserGeneratorArray.elementAt(i);
			tGenerator.setSpawnInterval(tGenerator.getSpawnInterval()*mSpawnTimeFactor);
			tGenerator.setMinSpawnInterval(tGenerator.getMinSpawnInterval()*mSpawnTimeFactor);
			// Assigned inside the loop, so with an empty generator list the money factor is left
			// as it was.
			mStage.itemMoneyFactor = mProfitFactor;
		}
	}
	public void endEffect(){
		super.endEffect();
		mStage.isSpawnBoostActive = false;
		for( int i=0; i<mStage.mFacilityUserGeneratorArray.size();++i){
			PrettyFacilityUserGenerator tGenerator = mStage.mFacilityUserGeneratorArray.elementAt(i);
			tGenerator.setSpawnInterval(tGenerator.getSpawnInterval()/mSpawnTimeFactor);
			tGenerator.setMinSpawnInterval(tGenerator.getMinSpawnInterval()/mSpawnTimeFactor);
			mStage.itemMoneyFactor = 1.0f;
		}
	}

	public void startAnimation(){
		super.startAnimation();

		animationBG = new DCAnimatedSprite("btn_instant_bg.plist", "btn_instant_bg_anim.plist");
		animationBG.setScale(GameUnit.getImageScale().width);
		animationBG.setPosition(GameUnit.pixelFromUnit(CGPoint.ccp(24,22)));
		// The background sits at z 10000001 and the character at one higher, so the character
		// draws on top.
		DCGraphicEngine.sharedManager().layer().addChild(animationBG, 10000001);
		animationBG.playAnimation("SERVE DOWN", 0, 8.0f);


		animationChar = new DCSprite ("btn_instant_ani4_v2.png");
		animationChar.setScale(GameUnit.getImageScale().width);
		animationChar.setPosition(GameUnit.pixelFromUnit(CGPoint.ccp(49,110)));
		DCGraphicEngine.sharedManager().layer().addChild(animationChar, 10000002);

		// The character slides for 0.2 s to unit (24,21), holds 0.8 s, then endAnimation is called
		// by name, so that method must keep its name and stay public.
		animationChar.runAction(CCSequence.actions(
				CCMoveTo.action(0.2f,GameUnit.pixelFromUnit(CGPoint.ccp(24,21))),
				CCDelayTime.action(0.8f),
				CCCallFunc.action(this, "endAnimation")		
		));
	}

	public void endAnimation(){
		super.endAnimation();
		// Each sprite is stopped, removed and nulled only if present, so a second call does
		// nothing more.
		if (animationBG != null)
		{
			animationBG.stopAllActions();
			DCGraphicEngine.sharedManager().layer().removeChild(animationBG,true);
			animationBG = null;
		}
		if (animationChar != null)
		{
			animationChar.stopAllActions();
			DCGraphicEngine.sharedManager().layer().removeChild(animationChar,true);
			animationChar = null;
		}
	}		



}
