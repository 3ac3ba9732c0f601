/*
 * Models a staff member built from the StaffDNA.plist entry DNADict/<id>. It sets up an animated
 * sprite, the walk and service speeds for the current level, and the cost and description of the
 * next level. Level 0 means the staff member is not hired yet and stays hidden until showUpgrade
 * offers a purchase. In the work cycle, gotoFacility sets the state to walking and notifies the
 * facility, and arriveFacility makes the staff member available again. workForFacility then plays
 * the serve animation facing the facility's staff direction. finishedWorking or freeMeFromFacility
 * clears the facility. The state enum drives visibility and isAvailable.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.types.CGPoint;

public class PrettyStaff extends PrettyObject {
	public static final String STAFF_DNA_FILE = "StaffDNA.plist";
	/**
	 * This is the action name passed to setActionWithDirection for the serve animation.
	 */
	public static final String STAFF_SERVE = "SERVE";
	
	// DNA ID of the staff
	public int getDnaID() { return mDnaID; }
    public int getLevel() { return mLevel; }
    public String getName() { return name; }
	public void setName(String v) { this.name = v; }

	public String getUpgradePic() { return upgradePic; }
	public void setUpgradePic(String v) { this.upgradePic = v; }

	public String getUpgradeDesc() { return upgradeDesc; }
	public void setUpgradeDesc(String v) { this.upgradeDesc = v; }

	public float getUpgradeMoney() { return upgradeMoney; }
	public void setUpgradeMoney(float v) { this.upgradeMoney = v; }
	
	public float getUpgradeGamePoint() { return upgradeGamePoint; }
	public void setUpgradeGamePoint(float v) { this.upgradeGamePoint = v; }

	public float getServiceSpeed() { return serviceSpeed; }
	public void setServiceSpeed(float v) { this.serviceSpeed = v; }

	public PrettyFacility getFacility() { return facility; }
	public void setFacility(PrettyFacility v) { this.facility = v; }

	public STAFF_STATE getStaffState() { return staffState; }
	public void setStaffState(STAFF_STATE v) { this.staffState = v; }
	
	protected String name;
	protected int mDnaID; // DNA ID
	protected int mLevel;
	
	protected float serviceSpeed;
	protected String upgradePic;
	protected String upgradeDesc;
	protected float upgradeMoney;
	protected float upgradeGamePoint;
	
	protected STAFF_STATE staffState;
	protected PrettyFacility facility;
	
	protected boolean _isAutoStaff;
	
	/**
	 * Builds a staff member without a DNA lookup: interaction is off, the state is available,
	 * there is no facility and the strings are empty.
	 */
	public PrettyStaff() {
		super();
		sprite().setUserInteractionEnabled(false);
		
		staffState = STAFF_STATE.STAFF_AVAILABLE;
		facility = null;
		this.setName("");
		this.setUpgradeDesc("");
		this.setUpgradePic("");
		_isAutoStaff = false;
	}
	
	// pID, pLevel are for load
	public PrettyStaff(int pDNAID, int pID, int pLevel, CGPoint pPosition) {
		super();
		mDnaID = pDNAID;
		setId(pID);
		mLevel = pLevel;
		
		NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().
					getDNADict(STAFF_DNA_FILE).
					getData(String.format("DNADict/%d",mDnaID));
        
        // isAutoStaff is optional in the DNA and defaults to false.
        if (dnaDict.objectForKey("isAutoStaff") != null)
            _isAutoStaff = ((NSNumber)dnaDict.objectForKey("isAutoStaff")).boolValue();
        else
            _isAutoStaff = false;
		
		setName((String)dnaDict.getData("name"));
		
		initSprite((String)dnaDict.getData("spriteSheetFile"), (String)dnaDict.getData("animationFile"));
		
		// offsets/anchorX and offsets/anchorY must exist, because they are cast and dereferenced
		// without a check.
		sprite().setAnchorPoint(CGPoint.make(((NSNumber)dnaDict.getData("offsets/anchorX")).floatValue(),
											((NSNumber)dnaDict.getData("offsets/anchorY")).floatValue()));
		
		// The starting position is stored first, because resetPosition converts it to pixels for
		// the sprite. resetPosition already calls resetAction, so the next line runs it a second
		// time.
		setStartingPosition(pPosition);
		resetPosition();
		resetAction();
		
		// A level-0 staff member is hidden and its sprite made invisible; any other level starts
		// out available.
		if (mLevel == 0) {
			staffState = STAFF_STATE.STAFF_HIDDEN;
			sprite().setVisible(false);
		} else {
			staffState = STAFF_STATE.STAFF_AVAILABLE;
		}
		
		// When this level has no entry, walk speed and service speed keep whatever values they
		// already had.
		if (dnaDict.getData(String.format("level/%d",mLevel)) != null) { // this level exists in DNA
			setWalkPPS(((NSNumber)dnaDict.getData(String.format("level/%d/walkPPS",mLevel))).floatValue());
			setServiceSpeed(((NSNumber)dnaDict.getData(String.format("level/%d/serviceSpeed",mLevel))).floatValue());
		}
		
		setUpgradePic((String)dnaDict.getData("upgradePic"));
		// For example, mLevel 2 reads "level/3/upgrade/money". At the last level the costs are 0
		// and the description is empty.
		if (dnaDict.getData(String.format("level/%d",mLevel+1)) != null) { // upgrade level exists in DNA
			setUpgradeMoney(dnaDict.getNSNumber(String.format("level/%d/upgrade/money",mLevel+1)).floatValue());
			setUpgradeGamePoint(dnaDict.getNSNumber(String.format("level/%d/upgrade/gamePoint",mLevel+1)).floatValue());
			setUpgradeDesc((String)dnaDict.getData(String.format("level/%d/upgrade/desc",mLevel+1)));
		} else {
			setUpgradeMoney(0);
			setUpgradeGamePoint(0);
			setUpgradeDesc("");
		}
		
		// Touch input stays off until showUpgrade turns it on.
		sprite().setUserInteractionEnabled(false);
		facility = null;
	}
	
	public boolean isAutoStaff() {
		return _isAutoStaff;
	}
	
	public boolean isAvailable() {
		// A staff member who is walking, working, hidden or showing an upgrade is never available,
		// even while standing.
		return (isStanding() && (staffState == STAFF_STATE.STAFF_AVAILABLE));
	}
	
	public boolean canServeFacility(PrettyFacility pFacility) {
        // Serving ability is decided only by whether the key
        // DNADict/<staff>/serveFacility/<facility> exists; its value is ignored.
        Object dnaDict = PrettyManager.sharedManager().getDNADict(STAFF_DNA_FILE).getData(String.format("DNADict/%d/serveFacility/%d", this.getDnaID(), pFacility.getDnaID()));
		if(dnaDict != null)
			return true;
		else
			return false;
	}
	
	public void resetPosition() {
		this.sprite().setPosition(GameUnit.pixelFromUnit(getStartingPosition()));
		resetAction();
	}
	
	/**
	 * The facility and the walking state are set before the facility is notified through
	 * staffComing.
	 */
	public void gotoFacility(PrettyFacility pFacility) {
		this.facility = pFacility;
		this.staffState = STAFF_STATE.STAFF_WALKING;
		this.facility.staffComing(this);
	}
	
	/**
	 * Only the state changes here; the facility reference stays set for workForFacility and
	 * finishedWorking.
	 */
	public void arriveFacility(PrettyFacility pFacility) {
		this.staffState = STAFF_STATE.STAFF_AVAILABLE;
	}
	
	public void workForFacility(PrettyFacility pFacility) {
		staffState = STAFF_STATE.STAFF_WORKING;
		// The direction string is read from FacilityDNA DNADict/<facilityId>/staffDirection.
		setActionWithDirection(STAFF_SERVE,
			(String)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").
			getData(String.format("DNADict/%d/staffDirection", pFacility.getDnaID())));
	}
	
	/**
	 * Unlike freeMeFromFacility, this also resets the sprite's animation.
	 */
	public void finishedWorking() {
		this.staffState = STAFF_STATE.STAFF_AVAILABLE;
		this.facility = null;
		resetAction();
	}
	
	/**
	 * Frees the staff member without resetting the current animation.
	 */
	public void freeMeFromFacility() {
		this.staffState = STAFF_STATE.STAFF_AVAILABLE;
		this.facility = null;
	}
	
	public void showUpgrade() {
		// Nothing is shown when the next level has no DNA entry, for example at the maximum level.
		NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict(STAFF_DNA_FILE).getData(String.format("DNADict/%d/level/%d", this.mDnaID, this.mLevel+1));
		if(dnaDict != null) {
			sprite().setUserInteractionEnabled(true);
			this.staffState = STAFF_STATE.STAFF_SHOWING_UPGRADE;
			sprite().setVisible(true);
			sprite().setOpacity(0);
			// A hired staff member fades in to full opacity, while an unhired one fades only to
			// 150 of 255 as a preview.
			sprite().runAction(CCFadeTo.action(0.7f, (mLevel>0)?255:150));
			
			// Level 0 shows the purchase bubble; higher levels show the upgrade bubble.
			displayBubble(
				(String)PrettyManager.sharedManager().getDNADict(STAFF_DNA_FILE).
					getData((mLevel==0)?"Bubbles/picDict/purchase":"Bubbles/picDict/upgrade"),
				GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPROTATE);
		}
	}
	
	/**
	 * The state and visibility return to what the level implies: available and visible when hired,
	 * hidden otherwise.
	 */
	public void cancelUpgrade() {
		sprite().setUserInteractionEnabled(false);
		
		if(mLevel > 0) {
			staffState = STAFF_STATE.STAFF_AVAILABLE;
			sprite().setVisible(true);
		} else {
			staffState = STAFF_STATE.STAFF_HIDDEN;
			sprite().setVisible(false);
		}
		hideBubble();
		releaseBubble();
	}
	
	/**
	 * offsets/bubbleX and offsets/bubbleY must exist in the DNA entry, and they are applied as a
	 * ratio, not in pixels.
	 */
	public void displayBubble(String bubbleFile,GAMEOBJECT_BUBBLESTYLE style) {
		// this method is custimized by PrettyTemplate
		
		NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict(STAFF_DNA_FILE).getData(String.format("DNADict/%d", mDnaID));
		
		setBubbleWithFile(bubbleFile);
		setBubbleStyle(style);
		
		float additionalOffsetY;
		// additionalOffsetY is 0 in both branches, so the offset is exactly the DNA values.
		if (GameUnit.isUsingHD()) {
			additionalOffsetY = 0;
		} else {
			additionalOffsetY = 0;
		}
		setBubbleOffsetInRatio(CGPoint.make(
		                                                 ((NSNumber)dnaDict.getData("offsets/bubbleX")).floatValue(),
		                                                 ((NSNumber)dnaDict.getData("offsets/bubbleY")).floatValue()+additionalOffsetY));
		
		showBubble();
	}
}
