/*
 * Plays the on-screen activation sequence for a staff boost and converts layout coordinates into
 * device pixels for it. startAnimation pauses every node already on the shared graphics layer,
 * disables the top menu bar touches, plays a sound, then adds a background animation, a character
 * sprite and a title sprite that slide into place. The character's action sequence calls
 * endAnimation one second later (0.2 s move plus 0.8 s delay), which runs the base cleanup and
 * removes the title. posFromXIB maps points from a 480x320 layout, top-left origin, to screen
 * pixels. endEffect rescales staff walking speed on iPad.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.prettytemplate.PrettyConsumableItemButton;
import com.velvovan.prettytemplate.PrettyStaff;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.prettytemplate.StaffBoost;
import com.velvovan.sound.SoundEngine;
import com.velvovan.utilities.Utilities;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class FruitStaffBoost extends StaffBoost {
	
	protected static CGSize STAGESIZE = GameUnit.getDeviceScreenSize();
	protected static float PIXELSCALE = GameUnit.getImageScale().width;
	
	protected DCSprite animationTitle;
	
	public FruitStaffBoost(PrettyStage pStage, PrettyConsumableItemButton btn)
	{
		super(pStage, btn);
	}
	
	public void startAnimation() {
		isPlayingAnimation = true;
		
		// Runs before the new sprites are added, so only the existing game nodes are paused and
		// the animation sprites still play.
		for (int i=0; i<DCGraphicEngine.sharedManager().layer().getChildren().size(); i++) {
			CCNode child = DCGraphicEngine.sharedManager().layer().getChildren().get(i);			
			child.pauseSchedulerAndActions();
		}

		mStage.topMenuBar.setIsTouchEnabled(false);
		mStage.isPlayingAnimation = true;
		SoundEngine.sharedManager().playSoundEffect("PPS_Consumables_Activation_v1.ogg");
		
		CGPoint bgPosition = posFromXIB(240, 210);
		CGPoint charStartPosition = posFromXIB(0, 160);
		CGPoint charEndPosition = posFromXIB(330, 160);
		// screenSize() is in unscaled units, so once posFromXIB applies the image scale the title
		// starts near the right edge of the screen.
		CGPoint titleStartPosition = posFromXIB(screenSize().width,  210);
		CGPoint titleEndPosition = posFromXIB(150, 210);
		
		
		animationBG = new DCAnimatedSprite("skill01_bg.plist", "skill01_bg_anim.plist");
		animationBG.setScale(GameUnit.getImageScale().width);
		animationBG.setPosition(bgPosition);
		// The z-orders 10000001 to 10000003 stack background, character and title above the game
		// nodes, in that order.
		DCGraphicEngine.sharedManager().layer().addChild(animationBG, 10000001);
		animationBG.playAnimation("SERVE DOWN", 0, 8);
				
		animationChar = new DCSprite("skill01_cha.png");
		animationChar.setScale(GameUnit.getImageScale().width);
		animationChar.setPosition(charStartPosition);
		DCGraphicEngine.sharedManager().layer().addChild(animationChar, 10000002);
		// CCCallFunc looks up endAnimation by name, so renaming that method breaks the callback
		// without any compile error.
		animationChar.runAction(CCSequence.actions(
				CCMoveTo.action(0.2f, charEndPosition),
				CCDelayTime.action(0.8f),
				CCCallFunc.action(this, "endAnimation")));
		
		animationTitle = new DCSprite("skill01_title.png");
		animationTitle.setScale(GameUnit.getImageScale().width);
		animationTitle.setPosition(titleStartPosition);
		DCGraphicEngine.sharedManager().layer().addChild(animationTitle, 10000003);
		animationTitle.runAction(CCSequence.actions(
				CCMoveTo.action(0.2f, titleEndPosition),
				CCDelayTime.action(0.8f)));
	}
	
	public void endAnimation() {
		super.endAnimation();
		
		// The null check and the reset below make a second endAnimation call a no-op for the
		// title.
		if (animationTitle != null) {
			animationTitle.stopAllActions();
			DCGraphicEngine.sharedManager().layer().removeChild(animationTitle, true);
			animationTitle = null;
		}
	}
	
	public void endEffect() {
		super.endEffect();
		
		if (Utilities.isiPad()) {
			for (int i=0; i< mStage.mStaffArray.size(); i++) {
				PrettyStaff tStaff = mStage.mStaffArray.elementAt(i);
				// Multiplies each staff member's speed by 1024/480 (about 2.13) after the base
				// effect ends.
				tStaff.setWalkPPS(tStaff.getWalkPPS() * 1024.0f / 480.0f);
			}
		}
	}
	
	/**
	 * Example with HD detection on: xibX 240 becomes 512 and xibWidth is 1024, so pixelX =
	 * (screenW - s*1024)/2 + s*512 = screenW/2. The layout centre therefore stays at the screen
	 * centre.
	 */
	public CGPoint posFromXIB(float xibX, float xibY) {
		if (GameSetting.DETECT_HD && GameUnit.isUsingHD()) {
			xibX = 1024.0f * xibX / 480.0f;
			xibY = 768.0f* xibY / 320.0f;
		}
		
		if (GameSetting.DETECT_LD && GameUnit.isUsingLD()) {
			xibX = 320.0f * xibX / 480.0f;
			xibY = 240.0f * xibY / 320.0f;
		}
		
		float xibWidth = 480;
		
		// xibWidth depends only on the HD or LD state, not on the DETECT flags above.
		if (GameUnit.isUsingHD()) {
			xibWidth = 1024;
		} else if (GameUnit.isUsingLD()) {
			xibWidth = 320;
		}
		
		float pixelX = (GameUnit.getDeviceScreenSize().width - GameUnit.getImageScale().width * xibWidth) / 2.0f +
		GameUnit.getImageScale().width * xibX;
		
		// Layout y counts downward from the top, while cocos2d y counts upward, so the value is
		// subtracted from the screen height.
		float pixelY = GameUnit.getDeviceScreenSize().height - GameUnit.getImageScale().height * xibY;

		return CGPoint.ccp(pixelX, pixelY);
	}
	
    public CGSize screenSize()
    {
        // Both axes are divided by the width scale.
        return CGSize.make(STAGESIZE.width / PIXELSCALE, STAGESIZE.height / PIXELSCALE);
    }
    
    public CGPoint screenCenter()
    {
        return CGPoint.ccp(STAGESIZE.width / (PIXELSCALE * 2), STAGESIZE.height / (PIXELSCALE * 2));
    }
}
