/*
 * Obstacle that can preview the facility it upgrades into. showFacilityUpgrade does this only when
 * upgradableToFacility holds. It swaps in the target facility's level 1 picture at partial
 * opacity, takes the anchor from that facility's DNA, and shows the purchase bubble from
 * ObstacleDNA.plist. Sprite loading picks a DCSprite constructor by DNA id.
 */
package com.dalmevia.GarfieldDiner;

import android.util.Log;

import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.OBSTACLE_STATE;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettyObstacle;

import org.cocos2d.types.CGPoint;

public class FruitPrettyObstacle extends PrettyObstacle {


	public FruitPrettyObstacle(int pDNAID, int pID, CGPoint pPosition, int pUpgradeToFacilityDNAID, int pUpgradeLevelPrerequisite) {
		super(pDNAID, pID, pPosition,pUpgradeToFacilityDNAID,pUpgradeLevelPrerequisite);
	}
	public void showFacilityUpgrade() {
		if (upgradableToFacility()) {
			// The state is set before the sprite is swapped.
			mObstacleState    = OBSTACLE_STATE.OBSTACLE_SHOWING_FACILITY_UPGRADE;

			
			//////////Change image
			changeSprite((String)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict/"+Integer.toString(mUpgradeToFacilityDNAID)+"/level/1/pic"));
			// Opacity 150 out of 255, about 59 percent, so the preview shows partly transparent.
			mSprite.setOpacity(150);
			//Set the anchor point
			NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict/"+Integer.toString(mUpgradeToFacilityDNAID));
			// Both anchor values are read as NSNumber from the target facility's level/1 entry.
			mSprite.setAnchorPoint(CGPoint.make(((NSNumber)dnaDict.getData("level/1/anchorX")).floatValue(), ((NSNumber)dnaDict.getData("level/1/anchorY")).floatValue()));
			displayBubble((String)PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist").getData("Bubbles/picDict/purchase"), GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPROTATE);
		}
	}
	
	/**
	 * Same bubble setup as the customer class: release the old bubble, wire the finish listener by
	 * reflection, reset the flags, attach only if a sprite exists, then reload the offset.
	 */
	public void initBubbleWithFile(String filename) {
		releaseBubble();
		
		mBubbleSprite = new DCAnimatedSprite(filename, true, true);
		
		Class<?>[] params = new Class[]{DCAnimatedSprite.class};
		try {
			mBubbleSprite.animationDidFinishSignal().addListener(this, this.getClass().getMethod("bubbleAnimationDidFinish", params));
		} catch (SecurityException e) {
			System.out.println("Security Exception");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			System.out.println("No Such Method Exception");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			System.out.println("IllegalArgumentException");
			e.printStackTrace();
		}
		

		mBubbleSprite.addDelegate(this);
				
		mBIsAnimatedBubble = false;
		mBIsShowingBubble = false;
		
		if (sprite() != null) {
			mSprite.addChild(mBubbleSprite);					
		}
		reloadBubbleOffset();		
	}
	public void initSpriteWithFile(String filename) {
		releaseSprite();
		
		Log.d("DCObject", "Sprite File Name:"+filename);
		// DNA ids below 10 use the two-argument DCSprite constructor with true; ids 10 and above
		// use the one-argument form.
		if (mDnaID<10) {
			mSprite = new DCSprite(filename,true);
		}else {
			mSprite = new DCSprite(filename);
		}
					
		mSprite.addDelegate(this);
		
		// A sprite loaded here always counts as not animated.
		mIsAnimatedSprite = false;
	}

}
