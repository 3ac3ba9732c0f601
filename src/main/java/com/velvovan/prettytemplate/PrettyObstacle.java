/*
 * Builds a map obstacle from its ObstacleDNA.plist entry, found by DNA id, and loads the
 * obstacle's name, picture and sprite anchor from it. The sprite is placed at the pixel position
 * of the obstacle's unit position. An obstacle with a positive facility DNA id can preview that
 * facility. showFacilityUpgrade swaps in the facility's level-1 picture and anchor, fades the
 * sprite to partial opacity and shows a rotating purchase bubble. cancelFacilityUpgrade puts back
 * the obstacle picture, full opacity and anchor, then removes the bubble. The state field records
 * which of the two views is on screen.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgt.OBSTACLE_STATE;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.types.CGPoint;

//
// In Pretty Template, an obstacle is described by its entry in the obstacle DNA.
//

public class PrettyObstacle extends PrettyObject {
	public String getName() { return mName; }
    public String getImageName() { return mImageName; }
    public void setName(String name) { mName = name; };
    public void setPreSkinName(String name) { mPreSkinName = name; };
    public String getPreSkinName() { return mPreSkinName; };
	public OBSTACLE_STATE getObstacleState() { return mObstacleState; }
    public void setObstacleState(OBSTACLE_STATE state) { mObstacleState = state; }
    
    // DNA ID of the obstacle
    public int getDnaID() { return mDnaID; }
    public void setDnaID(int dnaID) { mDnaID = dnaID; }

    public void setUpgradeToFacilityDNAID(int dnaID) { mUpgradeToFacilityDNAID = dnaID;}
    public int getUpgradeToFacilityDNAID() { return mUpgradeToFacilityDNAID;}
    /**
     * A positive facility DNA id is what marks an obstacle as upgradable, so zero or a negative id
     * means there is no upgrade.
     */
    public boolean upgradableToFacility() { return (mUpgradeToFacilityDNAID > 0); };

    public int getUpgradeLevelPrerequisite() { return mUpgradeLevelPrerequisite; }
    public void setUpgradeLevelPrerequisite(int prereq) { mUpgradeLevelPrerequisite = prereq;}

	protected String mName;
    protected String mImageName;
	protected OBSTACLE_STATE mObstacleState;
    protected String mPreSkinName;
    
    protected int mDnaID; // DNA ID of the obstacle
    protected int mUpgradeToFacilityDNAID; // DNA ID of the facility
      // that this obstacle will be upgraded to
    
    protected int mUpgradeLevelPrerequisite;
    
	/**
	 * The DNA entry for pDNAID must exist and hold name, pic, anchorX and anchorY, because each
	 * one is cast and dereferenced without a check.
	 */
	public PrettyObstacle(int pDNAID, int pID, CGPoint pPosition, int pUpgradeToFacilityDNAID,
            int pUpgradeLevelPrerequisite) {
		super();
        
        mDnaID = pDNAID;
        mID = pID;
		mObstacleState = OBSTACLE_STATE.OBSTACLE_AVAILABLE;
        mPreSkinName = null;
		
		// The entry path is "DNADict/<id>"; for example, DNA id 7 reads "DNADict/7".
		NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().
			getDNADict("ObstacleDNA.plist").
			getData(String.format("DNADict/%d", mDnaID));
		
		setName((String)dnaDict.objectForKey("name"));
		// The position must be set before the sprite is placed, because the sprite's pixel
		// position is derived from getPosition().
		setPosition(pPosition);

        // The overridden setSpriteWithFile on the next line stores the same file name in
        // mImageName again.
        mImageName = (String)dnaDict.objectForKey("pic");
		setSpriteWithFile((String)dnaDict.objectForKey("pic"));
		this.mSprite.setPosition(GameUnit.pixelFromUnit(getPosition()));
		
        this.mSprite.setAnchorPoint(CGPoint.make(((NSNumber)dnaDict.objectForKey("anchorX")).floatValue(),
                                                ((NSNumber)dnaDict.objectForKey("anchorY")).floatValue()));

        setUpgradeToFacilityDNAID(pUpgradeToFacilityDNAID);
        setUpgradeLevelPrerequisite(pUpgradeLevelPrerequisite);
	}
    
    /**
     * Works like the other constructor, except that the sprite comes from pImageName instead of
     * the DNA pic; name and anchor still come from the DNA entry. cancelFacilityUpgrade restores
     * this image only when the DNA entry has isReskin set to true.
     */
    public PrettyObstacle(int pDNAID, int pID, CGPoint pPosition, int pUpgradeToFacilityDNAID,
            int pUpgradeLevelPrerequisite, String pImageName) {
        super();
        
        mDnaID = pDNAID;
        mID = pID;
        mObstacleState = OBSTACLE_STATE.OBSTACLE_AVAILABLE;
        mPreSkinName = null;
        
        NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().
        getDNADict("ObstacleDNA.plist").
        getData(String.format("DNADict/%d", mDnaID));
        
        setName((String)dnaDict.objectForKey("name"));
        setPosition(pPosition);
        
        mImageName = pImageName;
        setSpriteWithFile(pImageName);

        this.mSprite.setPosition(GameUnit.pixelFromUnit(getPosition()));
        
        this.mSprite.setAnchorPoint(CGPoint.make(((NSNumber)dnaDict.objectForKey("anchorX")).floatValue(),
                                                 ((NSNumber)dnaDict.objectForKey("anchorY")).floatValue()));
        
        setUpgradeToFacilityDNAID(pUpgradeToFacilityDNAID);
        setUpgradeLevelPrerequisite(pUpgradeLevelPrerequisite);
    }

	// shows the facility this obstacle can be upgraded to, faded in, with a purchase bubble
	public void showFacilityUpgrade() {
		// Nothing happens and the state stays unchanged when no facility id is set.
		if (upgradableToFacility()) {
			mObstacleState = OBSTACLE_STATE.OBSTACLE_SHOWING_FACILITY_UPGRADE;
            // For example, a facility id of 12 reads "DNADict/12/level/1/pic" from
            // FacilityDNA.plist.
            changeSprite((String)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").
                                            getData("DNADict"+"/"+Integer.toString(mUpgradeToFacilityDNAID)+"/level/1"+"/pic"));
            // The sprite starts fully transparent and fades to 150 of 255 over 0.7 seconds, so the
            // preview stays semi-transparent.
            mSprite.setOpacity(0);
            mSprite.runAction(CCFadeTo.action(0.7f, 150));
            
            NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict"+"/"+Integer.toString(mUpgradeToFacilityDNAID));
            
            // The anchor is taken from facility level 1 so that the preview sits where the built
            // facility would.
            this.mSprite.setAnchorPoint(CGPoint.make(((NSNumber)dnaDict.getData("level/1/anchorX")).floatValue(),
                                                    ((NSNumber)dnaDict.getData("level/1/anchorY")).floatValue()));
            
            // The bubble picture is the shared ObstacleDNA entry Bubbles/picDict/purchase; it goes
            // through the displayBubble override below.
            displayBubble((String)PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist").getData("Bubbles"+"/"+"picDict"+"/"+"purchase"), GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPROTATE);
            
		}
	}

    /**
     * Undoes showFacilityUpgrade, and it runs the same way whatever the current state is.
     */
    public void cancelFacilityUpgrade() {
        mObstacleState = OBSTACLE_STATE.OBSTACLE_AVAILABLE;
        // Cancels the partial opacity left by the preview fade.
        mSprite.setOpacity(255);
        
        NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist").getData("DNADict"+"/"+Integer.toString(mDnaID));

        
        // The isReskin key is checked for presence before its boolean is read. When it is present
        // and true, the image kept in mImageName is restored; otherwise the DNA pic is used.
        if (PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist").getData(String.format("DNADict/%d/isReskin", mDnaID)) != null &&
             PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist").getNSNumber(String.format("DNADict/%d/isReskin", mDnaID)).boolValue() == true) {
            changeSprite(mImageName);
        } else {
            changeSprite((String)dnaDict.getData("pic"));
        }
        
        this.mSprite.setAnchorPoint(CGPoint.make(((NSNumber)dnaDict.objectForKey("anchorX")).floatValue(),
                                                 ((NSNumber)dnaDict.objectForKey("anchorY")).floatValue()));
        
        // The bubble is hidden first and then released.
        hideBubble();
        releaseBubble();
    }

    /**
     * The bubble offset is read from the upgrade facility's DNA entry, so that entry must exist
     * even when the obstacle has no upgrade id.
     */
    public void displayBubble(String bubbleFile, GAMEOBJECT_BUBBLESTYLE style) {
        // this method is custimized by PrettyTemplate
        
        setBubbleWithFile(bubbleFile);
        setBubbleStyle(style);
        
        NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict"+"/"+Integer.toString(this.mUpgradeToFacilityDNAID));
        
        float additionalOffsetY;
        // On HD, 20 pixels are added to the Y offset; for example, a base offsetY of 30 becomes 50
        // on HD and stays 30 otherwise.
        if (GameUnit.isUsingHD()) {
            additionalOffsetY = 20;
        } else {
            additionalOffsetY = 0;
        }
        
        // Only bubbleX is tested. When it is present, bubbleY is read as well; when it is absent,
        // the shared ObstacleDNA Bubbles offsetX and offsetY are used.
        if(dnaDict.getData("offsets/bubbleX") == null)
            setBubbleOffsetInPixel(CGPoint.make(((NSNumber)PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist").getData("Bubbles"+"/"+"offsetX")).floatValue(),
                                                ((NSNumber)PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist").getData("Bubbles"+"/"+"offsetY")).floatValue() + additionalOffsetY ));
        else
            setBubbleOffsetInPixel(CGPoint.make(((NSNumber)dnaDict.getData("offsets/bubbleX")).floatValue(),
                                                ((NSNumber)dnaDict.getData("offsets/bubbleY")).floatValue() + additionalOffsetY  ));
        showBubble();
    }

    /**
     * Every sprite load through this method keeps mImageName set to the file name that was loaded.
     */
    @Override
    public void setSpriteWithFile(String filename) {
        super.setSpriteWithFile(filename);
        mImageName = filename;
    }
}
