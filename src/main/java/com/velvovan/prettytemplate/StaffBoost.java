/*
 * Speeds up all staff while the staff boost item runs, and plays a short button animation.
 * startEffect triples each staff member's walk speed and assigns one fixed service speed.
 * endEffect does not reverse that arithmetic: it reloads both values from the staff DNA dictionary
 * for each member's DNA id and level. The animation adds two sprites to the shared layer, and
 * endAnimation removes them about a second later.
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

public class StaffBoost extends PrettyConsumableItem {

	/**
	 * Walk speed multiplier; 40 pixels per second becomes 120.
	 */
	protected float mWalkSpeedUpFactor = 3.0f;
	/**
	 * An absolute service speed given to every staff member, not a multiplier, so the previous
	 * value is overwritten.
	 */
	protected float mSpeedUpServiceSpeed = 0.1f;

	protected DCAnimatedSprite animationBG;
	protected DCSprite animationChar;

	public StaffBoost(PrettyStage pStage,PrettyConsumableItemButton btn) {
		super(pStage,btn);
	}

	public void startEffect(){
		super.startEffect();
		for (int i=0; i< mStage.mStaffArray.size() ; ++i) {
			PrettyStaff tStaff = mStage.mStaffArray.elementAt(i);
			tStaff.setWalkPPS(tStaff.getWalkPPS()*mWalkSpeedUpFactor);
			tStaff.setServiceSpeed(mSpeedUpServiceSpeed);
		}
	}

	public void endEffect(){
		super.endEffect();
		for (int i=0; i< mStage.mStaffArray.size() ; ++i) {
			PrettyStaff tStaff = mStage.mStaffArray.elementAt(i);
			// The key comes from DNA id and level: id 3 at level 2 reads
			// "DNADict/3/level/2/walkPPS".
			float walkspeed = PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getNSNumber(
					String.format("DNADict/%d/level/%d/walkPPS",tStaff.getDnaID(),tStaff.getLevel())).floatValue();
			// The stored value is scaled by the image scale width before it is applied, matching
			// the scaled speeds in use.
			walkspeed *= GameUnit.getImageScale().width;
			tStaff.setServiceSpeed(PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getNSNumber(
					String.format("DNADict/%d/level/%d/serviceSpeed",tStaff.getDnaID(),tStaff.getLevel())).floatValue());
			tStaff.setWalkPPS(walkspeed);
		}
	}

	public void startAnimation(){
		super.startAnimation();

		animationBG = new DCAnimatedSprite("btn_power_bg.plist", "btn_power_bg_anim.plist");
		animationBG.setScale(GameUnit.getImageScale().width);
		animationBG.setPosition(GameUnit.pixelFromUnit(CGPoint.ccp(24,22)));
		DCGraphicEngine.sharedManager().layer().addChild(animationBG, 10000001);
		animationBG.playAnimation("SERVE DOWN", 0, 8.0f);


		animationChar = new DCSprite ("btn_power_ani5.png");
		animationChar.setScale(GameUnit.getImageScale().width);
		animationChar.setPosition(GameUnit.pixelFromUnit(CGPoint.ccp(49,110)));
		DCGraphicEngine.sharedManager().layer().addChild(animationChar, 10000002);

		// The 0.2 s slide and 0.8 s hold are followed by a by-name call to endAnimation, which
		// clears both sprites.
		animationChar.runAction(CCSequence.actions(
				CCMoveTo.action(0.2f,GameUnit.pixelFromUnit(CGPoint.ccp(24,21))),
				CCDelayTime.action(0.8f),
				CCCallFunc.action(this, "endAnimation")		
		));
	}

	public void endAnimation(){
		super.endAnimation();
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
