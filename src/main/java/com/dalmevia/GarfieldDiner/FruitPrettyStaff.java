/*
 * A diner staff member whose walking speed follows the image scale, who goes straight into a
 * left-facing serving pose at facilities 11 and 13, and who shows a purchase or upgrade prompt
 * only while the staff DNA table has a next level. showUpgrade fills in the prompt's look and
 * calls displayBubble, while initBubbleWithFile builds a new bubble sprite, hooks its finish
 * signal and attaches it to the staff sprite.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettyStaff;
import com.velvovan.prettytemplate.STAFF_STATE;
import com.velvovan.utilities.Utilities;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class FruitPrettyStaff extends PrettyStaff {
	public FruitPrettyStaff(int pDNAID, int pID, int pLevel, CGPoint pPosition) {
		super(pDNAID, pID, pLevel, pPosition);
		// Scales the inherited walk speed by the image-scale width so movement keeps pace with the
		// scaled sprite; on iPad it is scaled again by that width and by 1024/480, so a base of 10
		// at scale 2 becomes 20 and then about 85.3.
		walkPPS = walkPPS * GameUnit.getImageScale().width;
		if (Utilities.isiPad())
			walkPPS = walkPPS * GameUnit.getImageScale().width * 1024 / 480;

	}
	
	public void workForFacility(PrettyFacility pFacility) {
		// Facilities 11 and 13 skip the inherited routine: the staff enters the working state at
		// once and plays SERVE facing LEFT, while every other facility id goes to the base class.
		if (pFacility.getId() == 11 || pFacility.getId() == 13) {
			staffState = STAFF_STATE.STAFF_WORKING;
			setActionWithDirection("SERVE", "LEFT");
		}
		else 
			super.workForFacility(pFacility);
	}

	@Override
	public void showUpgrade() {
		
		// The lookup path has the form DNADict/<dna>/level/<level+1>, so DNA 1 at level 0 reads
		// DNADict/1/level/1; a null result means there is no next level and nothing is shown.
		NSDictionary nextLevelDict = (NSDictionary) PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData(String.format("DNADict/%d/level/%d", mDnaID, mLevel+1));
		if (nextLevelDict != null) {
			sprite().setUserInteractionEnabled(true);
			staffState = STAFF_STATE.STAFF_SHOWING_UPGRADE;
			sprite().setVisible(true);
			sprite().setOpacity(0);
			// When new staff cannot be hired, DNA 1 is tinted black, and nothing in this method
			// resets that color.
			if (this.getDnaID() == 1) {
				if (FruitPrettyManager.getCanGetNewStaff() == false) {
					sprite().setColor(new ccColor3B(0, 0, 0));
				}
			}
			// At level 0 (not yet bought) the staff is drawn at opacity 150, and at any higher
			// level fully opaque.
			sprite().setOpacity(mLevel > 0 ? 255 : 150);
		
			// The bubble picture key is the purchase one at level 0 and the upgrade one otherwise,
			// shown with the looping-rotate style.
			displayBubble((String)PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData(mLevel == 0 ? "Bubbles/picDict/purchase" : "Bubbles/picDict/upgrade"), GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPROTATE);
		}
	}
	
	@Override
	public void initBubbleWithFile(String filename) {
		// The previous bubble is released first so that two bubbles are never attached at once.
		releaseBubble();
		mBubbleSprite = new DCAnimatedSprite(filename, true, true);
		
		Class<?>[] params = { DCAnimatedSprite.class };
		try {
			// getMethod finds the public bubbleAnimationDidFinish(DCAnimatedSprite) on the runtime
			// class; if that lookup fails the error is printed and setup goes on without the
			// listener.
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
		// The bubble is attached only when a staff sprite exists, and its offset is recomputed
		// afterwards.
		if (this.sprite() != null)
			mSprite.addChild(mBubbleSprite);
		reloadBubbleOffset();
	}
}
