/*
 * The activation cutscene of the spawn boost consumable. startAnimation pauses every child of the
 * main layer, blocks touches on the top menu bar, plays a sound, then adds a background, a
 * character and a title at very high z orders and slides the character and title in. The
 * character's action sequence calls endAnimation after about one second, which runs the base
 * cleanup and removes the title. posFromXIB maps 480x320 layout coordinates to the device screen,
 * centering the scaled layout horizontally, and screenSize and screenCenter give the screen in
 * those layout units.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.prettytemplate.SpawnBoost;
import com.velvovan.prettytemplate.SpawnBoostBtn;
import com.velvovan.sound.SoundEngine;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class FruitSpawnBoost extends SpawnBoost {

    //  device screen size
    protected static CGSize STAGESIZE = GameUnit.getDeviceScreenSize();
    /**
     * Both statics are read once, when the class loads.
     */
    protected static float PIXELSCALE = GameUnit.getImageScale().width;  

	public FruitSpawnBoost(PrettyStage pStage, SpawnBoostBtn btn) {
		super(pStage, btn);
	}
	
	@Override
	public void startAnimation()
	{
		isPlayingAnimation = true;
		
		// All existing layer children are paused before the cutscene sprites are added, so the new
		// sprites are not paused and can still animate.
		for (int i = 0; i < DCGraphicEngine.sharedManager().layer().getChildren().size(); i++)
		{
			CCNode aChild = DCGraphicEngine.sharedManager().layer().getChildren().get(i);
		    aChild.pauseSchedulerAndActions();
		}
					
        // Disable the user to touch the menu bar
        mStage.topMenuBar.setIsTouchEnabled(false);	
		mStage.isPlayingAnimation = true;

		SoundEngine.sharedManager().playSoundEffect("PPS_Consumables_Activation_v1.ogg");
	
		CGPoint bgPosition = posFromXIB(240, 210);
		// The character starts at the right edge of the screen (width in layout units) and slides
		// to x 140, while the title slides from x 0 to x 340.
		CGPoint charStartPosition = posFromXIB(screenSize().width, 160);
		CGPoint charEndPosition = posFromXIB(140, 160);	
		CGPoint titleStartPosition = posFromXIB(0, 210);
		CGPoint titleEndPosition = posFromXIB(340, 210);
	
		animationBG = new DCAnimatedSprite("skill03_bg.plist", "skill03_bg_anim.plist");
		animationBG.setScale(GameUnit.getImageScale().width); 
		animationBG.setPosition(bgPosition);
		// The z orders 10000001, 10000002 and 10000003 stack background, character and title above
		// the other children in that order.
		DCGraphicEngine.sharedManager().layer().addChild(animationBG, 10000001);
		animationBG.playAnimation("SERVE DOWN", 0, 8);
		
		animationChar = new DCSprite("skill03_cha.png");
		animationChar.setScale(GameUnit.getImageScale().width); 
		animationChar.setPosition(charStartPosition);
		DCGraphicEngine.sharedManager().layer().addChild(animationChar, 10000002);

		// Runs a 0.2 s slide and a 0.8 s hold, then CCCallFunc calls endAnimation by name, so
		// renaming that method breaks the callback.
		animationChar.runAction(CCSequence.actions( CCMoveTo.action(0.2f, charEndPosition), 
												   CCDelayTime.action(0.8f),
												   CCCallFunc.action(this, "endAnimation")));	
	
		animationTitle = new DCSprite("skill03_title.png");
		animationTitle.setScale(GameUnit.getImageScale().width); 
		animationTitle.setPosition(titleStartPosition);
		DCGraphicEngine.sharedManager().layer().addChild(animationTitle, 10000003);
	
		// The title's sequence has no callback, and the title is removed in endAnimation.
		animationTitle.runAction(CCSequence.actions( CCMoveTo.action(0.2f, titleEndPosition), 
		    						   CCDelayTime.action(0.8f)));
	}
	
	@Override
	public void endAnimation() {
	    // The title field is declared in this class, so it is removed here after the base cleanup;
	    // because it is then nulled, a second call skips the removal.
	    super.endAnimation();
		if(animationTitle != null) 
		{
			animationTitle.stopAllActions();
			DCGraphicEngine.sharedManager().layer().removeChild(animationTitle, true);
			animationTitle = null;		
		}	
	}

	/**
	 * Example with no HD or LD, scale 1.5 and screen width 800: the offset is (800 - 1.5*480)/2 =
	 * 40, so layout x 240 maps to 40 + 360 = 400, and y is measured down from the screen top.
	 */
	public  CGPoint posFromXIB( float xibX, float xibY)
    {
        float xibWidth;

        float tempX;
        float tempY;	
        tempX = xibX;
        tempY = xibY;

        if (GameSetting.DETECT_HD && GameUnit.isUsingHD()) {
            tempX = 1024 * tempX / 480;
            tempY = 768 * tempY / 320;
        }

        if (GameSetting.DETECT_LD && GameUnit.isUsingLD()) {
            tempX = 320 * tempX / 480;
            tempY = 240 * tempY / 320;
        }
                    
        //  layout width in XIB units
        if (GameUnit.isUsingHD())
        {
            xibWidth  = 1024;
        }
        else if (GameUnit.isUsingLD())
        {
            xibWidth  = 320;
        }
        else
        {
            xibWidth  = 480;
        }

        //  center the scaled layout horizontally on the device screen
        tempX = (GameUnit.getDeviceScreenSize().width - GameUnit.getImageScale().width * xibWidth) / 2
                + GameUnit.getImageScale().width * tempX;
        tempY = GameUnit.getDeviceScreenSize().height - GameUnit.getImageScale().height * tempY;

        return ( CGPoint.ccp( tempX, tempY));
    }

    /**
     * Divides the device size by the pixel scale; a 960x640 screen at scale 2 gives 480x320.
     */
    public CGSize screenSize() {
         return( CGSize.make( STAGESIZE.width / PIXELSCALE, STAGESIZE.height / PIXELSCALE ));
     }

    public CGPoint screenCenter () {
        return( CGPoint.ccp( STAGESIZE.width / ( PIXELSCALE * 2 ), STAGESIZE.height / ( PIXELSCALE * 2 )));     
    }
	
	protected DCSprite animationTitle;
}
