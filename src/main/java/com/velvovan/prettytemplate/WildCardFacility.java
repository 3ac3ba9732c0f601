/*
 * Lets waiting customers use a facility's wildcard entry while the wildcard item runs. startEffect
 * sets the stage flag and marks every facility user as a wildcard. For users waiting for their
 * next facility, normal or hurried, it swaps the bubble to the wildcard icon when that facility's
 * DNA allows wildcard entry. endEffect clears the flags and redraws each waiting user's normal or
 * hurry hint from the facility DNA. The animation methods follow the same two-sprite, one-second
 * pattern as the other boost items.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSNumber;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;

public class WildCardFacility extends PrettyConsumableItem {

	protected DCAnimatedSprite animationBG;
	protected DCSprite animationChar;

	public WildCardFacility(PrettyStage pStage,
			PrettyConsumableItemButton btn) {  
		super(pStage,btn);
	}

	public void startEffect(){
		super.startEffect();
		mStage.isWildCardActive = true;
		for (int i=0; i<mStage.mFacilityUserArray.size(); ++i) {
			PrettyFacilityUser tUser = mStage.mFacilityUserArray.elementAt(i);

			// Permission is read per next facility, so for DNA id 5 the key is
			// "DNADict/5/canWildCardEnter".
			int nextFacilityDNAID = tUser.getNextFacilityDNAID();
			NSNumber canWildCardEnter = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist")
			.getNSNumber(String.format ("DNADict/%d/canWildCardEnter", nextFacilityDNAID));
			// A missing key counts as false, so only facilities that set it get the icon swap.
			if (canWildCardEnter == null)
				canWildCardEnter = NSNumber.numberWithBoolean(false);

			if (tUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY)
			{
				//need to update the bubble icon
				if (canWildCardEnter.boolValue()){
					// The wildcard bubble image is optional; without it in ConsumableItem.plist
					// the current bubble stays.
					if(PrettyManager.sharedManager().getDNADict("ConsumableItem.plist")
							.getData("DNADict/WildcardFacility/bubbleImageName") != null)
						tUser.displayBubble((String) PrettyManager.sharedManager().getDNADict("ConsumableItem.plist")
								.getData("DNADict/WildcardFacility/bubbleImageName"), 
								GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE);
				}
			}
			else if (tUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY)
			{
				//need to update the bubble icon
				if (canWildCardEnter.boolValue()){
					// Hurried users get the hurry image and the high-speed loop style, which keeps
					// them looking urgent.
					if(PrettyManager.sharedManager().getDNADict("ConsumableItem.plist")
							.getData("DNADict/WildcardFacility/hurryBubbleImageName") != null)
						tUser.displayBubble((String) PrettyManager.sharedManager().getDNADict("ConsumableItem.plist")
								.getData("DNADict/WildcardFacility/hurryBubbleImageName"), 
								GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE_HIGHSPEED);
				}
			}		

			// Set for every user whatever their state or permission, and cleared only by
			// endEffect.
			tUser.isWildCard = true;					
		}


	}
	public void endEffect(){
		mStage.isWildCardActive = false; 
		for (int i=0; i<mStage.mFacilityUserArray.size(); ++i) {
			PrettyFacilityUser tUser = mStage.mFacilityUserArray.elementAt(i);
			// Only the two waiting states get their bubble rebuilt; other users just lose the
			// flag.
			tUser.isWildCard = false;

			if (tUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY)
			{
				// The current bubble is hidden before the hint is shown, so the wildcard icon is
				// replaced.
				tUser.hideBubble();
				// The key is built by concatenation: next facility 5 gives
				// "DNADict/5/userBubbleHint".
				tUser.displayBubble((String) PrettyManager.sharedManager().getDNADict("FacilityDNA.plist")
						.getData("DNADict/" + Integer.toString(tUser.getNextFacilityDNAID()) + "/userBubbleHint"),
						GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE);
			}
			else if (tUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY)
			{
				tUser.hideBubble();
				// Same as the normal case but with the "userBubbleHintHurry" key and the
				// high-speed style.
				tUser.displayBubble((String) PrettyManager.sharedManager().getDNADict("FacilityDNA.plist")
						.getData("DNADict/" + Integer.toString(tUser.getNextFacilityDNAID()) + "/userBubbleHintHurry"),
						GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE_HIGHSPEED);
			}					
		}


	}		    
	public void startAnimation(){
		super.startAnimation();

		animationBG = new DCAnimatedSprite("btn_wildcard_bg.plist", "btn_wildcard_bg_anim.plist");
		animationBG.setScale(GameUnit.getImageScale().width);
		animationBG.setPosition(GameUnit.pixelFromUnit(CGPoint.ccp(24,22)));
		DCGraphicEngine.sharedManager().layer().addChild(animationBG, 10000001);
		animationBG.playAnimation("SERVE DOWN", 0, 8.0f);


		animationChar = new DCSprite ("btn_wildcard_ani4.png");
		animationChar.setScale(GameUnit.getImageScale().width);
		animationChar.setPosition(GameUnit.pixelFromUnit(CGPoint.ccp(49,110)));
		DCGraphicEngine.sharedManager().layer().addChild(animationChar, 10000002);

		// After the 0.2 s slide and 0.8 s hold, endAnimation is called by name to remove both
		// sprites.
		animationChar.runAction(CCSequence.actions(
				CCMoveTo.action(0.2f,GameUnit.pixelFromUnit(CGPoint.ccp(24,21))),
				CCDelayTime.action(0.8f),
				CCCallFunc.action(this, "endAnimation")		
		));
	}

	public void endAnimation(){
		super.endAnimation();
		// The null checks and nulling let a repeated call do nothing further.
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
