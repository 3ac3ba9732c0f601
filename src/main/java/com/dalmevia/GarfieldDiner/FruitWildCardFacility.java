/*
 * Plays the full-screen activation animation for the wild card consumable, then tears it down.
 * startAnimation pauses every child already on the shared graphics layer, blocks the top menu bar,
 * flags the stage as animating and adds three overlay sprites: a looping background, a character
 * sliding in from the right and a title sliding in from the left. The character's action sequence
 * calls endAnimation by name after one second, and endAnimation then removes the title. Positions
 * are given in a 480x320 layout and converted to device pixels by posFromXIB.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.prettytemplate.PrettyConsumableItemButton;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.prettytemplate.WildCardFacility;
import com.velvovan.sound.SoundEngine;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class FruitWildCardFacility extends WildCardFacility{
	/**
	 * Read once when the class loads, so screenSize and screenCenter keep using the screen size
	 * and image scale from that moment.
	 */
	protected static CGSize STAGESIZE = GameUnit.getDeviceScreenSize();
	protected static float PIXELSCALE = GameUnit.getImageScale().width;
	protected DCSprite animationTitle;
	public FruitWildCardFacility(PrettyStage pStage, PrettyConsumableItemButton btn){
		super(pStage, btn);
	}

	@Override
	public void startAnimation()
	{
		isPlayingAnimation = true;
		// Pauses only the children present now, so the overlay sprites added below still run their
		// actions.
		for(int i=0; i < DCGraphicEngine.sharedManager().layer().getChildren().size(); i++)
		{
			CCNode child = DCGraphicEngine.sharedManager().layer().getChildren().get(i);			
			child.pauseSchedulerAndActions();
		}
		mStage.topMenuBar.setIsTouchEnabled(false);
		mStage.isPlayingAnimation = true;
		SoundEngine.sharedManager().playSoundEffect("PPS_Consumables_Activation_v1.ogg");
		CGPoint bgPosition = posFromXIB(240, 210);
		// The character starts at an x equal to the screen width in layout units and slides left
		// to x = 150.
		CGPoint charStartPosition = posFromXIB(screenSize().width,160);
		CGPoint charEndPosition = posFromXIB(150,160);
		CGPoint titleStartPosition = posFromXIB(0,210);
		CGPoint titleEndPosition = posFromXIB(330,210);
		animationBG = new DCAnimatedSprite("skill02_bg.plist", "skill02_bg_anim.plist");
		animationBG.setScale(GameUnit.getImageScale().width);
		animationBG.setPosition(bgPosition);
		// Z orders 10000001, 10000002 and 10000003 stack background, character and title above the
		// other layer children, in that order.
		DCGraphicEngine.sharedManager().layer().addChild(animationBG, 10000001);
		animationBG.playAnimation("SERVE DOWN", 0, 8.f);
		
		animationChar = new DCSprite("skill02_cha.png");
		animationChar.setScale(GameUnit.getImageScale().width);
		animationChar.setPosition(charStartPosition);
		DCGraphicEngine.sharedManager().layer().addChild(animationChar, 10000002);
		// Slides in over 0.2 s and holds for 0.8 s, then invokes endAnimation through its method
		// name, so renaming that method breaks the teardown.
		animationChar.runAction(CCSequence.actions(CCMoveTo.action(0.2f, charEndPosition), CCDelayTime.action(0.8f), CCCallFunc.action(this, "endAnimation")));
		
		animationTitle = new DCSprite("skill02_title.png");
		animationTitle.setScale(GameUnit.getImageScale().width);
		animationTitle.setPosition(titleStartPosition);
		DCGraphicEngine.sharedManager().layer().addChild(animationTitle, 10000003);
		// This sequence has no callback, so the title is removed only by endAnimation.
		animationTitle.runAction(CCSequence.actions(CCMoveTo.action(0.2f, titleEndPosition), CCDelayTime.action(0.8f)));
	}
	@Override
	public void endAnimation()
	{
		super.endAnimation();
		// The null check and reset let endAnimation run more than once without removing the title
		// twice.
		if(animationTitle != null){
			animationTitle.stopAllActions();
			DCGraphicEngine.sharedManager().layer().removeChild(animationTitle, true);
			animationTitle = null;
		}
	}
	
	/**
	 * Scales layout coordinates to the HD (1024x768) or LD (320x240) layout when detection is on,
	 * then maps them to pixels. For example, on HD (240, 210) becomes (512, 504), and x =
	 * (screenWidth - scale*1024)/2 + scale*512.
	 */
	public CGPoint posFromXIB(float xibX, float xibY){
		if(GameSetting.DETECT_HD && GameUnit.isUsingHD()){
			xibX = 1024 * xibX / 480;
			xibY = 768 * xibY / 320;
		}
		if(GameSetting.DETECT_LD && GameUnit.isUsingLD()){
			xibX = 320 * xibX / 480;
			xibY = 240 * xibY / 320;
		}
		float xibWidth = 480;
		if(GameUnit.isUsingHD()){
			xibWidth = 1024;
		}
		else if(GameUnit.isUsingLD()){
			xibWidth = 320;
		}
		// Centres the layout width horizontally by splitting the spare width into equal margins.
		float pixelX = (GameUnit.getDeviceScreenSize().width-(GameUnit.getImageScale().width*xibWidth))/2 + GameUnit.getImageScale().width*xibX;
		// Flips y, because layout y runs downward while the returned point's y runs upward from
		// the screen bottom.
		float pixelY = GameUnit.getDeviceScreenSize().height - GameUnit.getImageScale().height*xibY;
		return CGPoint.ccp(pixelX, pixelY);
	}
	
	/**
	 * The screen size in layout units, found by dividing device pixels by the image scale.
	 */
	public CGSize screenSize()
    {
    	return CGSize.make(STAGESIZE.width/PIXELSCALE, STAGESIZE.height/PIXELSCALE);
    }
	
	public CGPoint screenCenter()
    {
    	return CGPoint.ccp(STAGESIZE.width/(PIXELSCALE*2), STAGESIZE.height/(PIXELSCALE*2));
    }
}
