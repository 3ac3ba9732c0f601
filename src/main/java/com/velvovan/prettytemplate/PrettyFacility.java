/*
 * Models one placed facility: it loads its per-level settings from the facility DNA dictionary,
 * takes in facility users, runs a timed service and signals when that service ends. Users are
 * linked through facilityUserComing or facilityUserQueueing and arrive through
 * facilityUserEntered. startServingFacilityUser records the start time, and on each update
 * checkServiceDone compares elapsed time against the scaled service time until
 * finishServingFacilityUser dispatches the finished signal. When requireStaffToServe is set, a
 * PrettyStaff bound through staffComing must be present, and its serviceSpeed scales the service
 * time. Rapid taps during a service can overcharge it, and the class also draws upgrade bubbles
 * and floating reward labels.
 */
package com.velvovan.prettytemplate;

import android.util.Log;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.signal.Signal;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import java.util.Vector;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.ease.CCEaseOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

/**
 * Holds facilityState, which the game loop, the user and staff callbacks and the upgrade bubble
 * all read and overwrite; it returns to FACILITY_AVAILABLE in checkAndSetAvailable,
 * facilityUserLeft, cancelFacilityUpgrade and the MusicPlayer branch of finishServingFacilityUser.
 */
public class PrettyFacility extends PrettyObject {

	/**
	 * Signal name used both to dispatch the end-of-service notice in finishServingFacilityUser and
	 * to look it up in finishedServingFacilityUserSignal, so listeners must register on this exact
	 * string.
	 */
	public static final String PrettyFacility_FinishedServingFacilityUserSignal = "PrettyFacility_FinishedServingFacilityUserSignal";

	// -----------------------------------------------------
	// VARIABLES
	// -----------------------------------------------------

	protected FACILITY_STATE facilityState = FACILITY_STATE.FACILITY_AVAILABLE;
    /**
     * Key into DNADict of FacilityDNA.plist; every DNA lookup in this class, including those made
     * after construction, formats it into the path "DNADict/%d".
     */
    protected int mDnaID;
    protected int mLevel = 1;  //facility level, starting at 1

    /**
     * Game time at which the current service began; checkServiceDone subtracts this from the
     * current time and compares the result against the scaled service time.
     */
    protected float serviceStartedTimer;

	/**
	 * Staff currently bound to this facility, or null; finishServingFacilityUser and freeUpStaff
	 * notify the staff and then clear this reference.
	 */
	protected PrettyStaff staff;
	protected boolean requireStaffToServe;
	protected boolean autoSummonUser;
	protected boolean alwaysEnterable;
	/**
	 * When this is false, the constructors leave the queue count, positions and gaps unset, so
	 * they stay at 0 or null.
	 */
	protected boolean mFacilityUserQueueAble;
	protected int mFacilityUserQueueMaxCount;
    protected CGPoint mFacilityUserQueuePos;
    protected CGPoint mFacilityUserQueueGap;
    /**
     * When the DNA has no petPosX, the pet queue position and gap are the same CGPoint instances
     * as the user queue values, so changing one through a getter changes both.
     */
    protected CGPoint mFacilityUserQueuePetPos;
    protected CGPoint mFacilityUserQueuePetGap;
	/**
	 * Users attached to the facility, whether on their way, waiting or being served; its size
	 * drives the entry limit and the return to FACILITY_AVAILABLE.
	 */
	protected Vector<PrettyFacilityUser> facilityUserArray;
	/**
	 * Users waiting in the queue; facilityUserQueueing adds to it, and these users are not counted
	 * in facilityUserArray.
	 */
	protected Vector<PrettyFacilityUser> facilityUserQueueArray;
	/**
	 * Staff and user offsets are stored in pixels, because the constructors scale the DNA values
	 * by a tenth of GameUnit.UNIT_SIZE.
	 */
	protected CGPoint staffPosOffset;
	protected CGPoint facilityUserPosOffset;
	/**
	 * The pet offset is taken from the DNA without that scaling, or shares the user offset
	 * instance when the DNA has no pet values.
	 */
	protected CGPoint facilityUserPetPosOffset;
	/**
	 * Stays at (0, 0) unless the DNA gives offsets/snapX; when present, the DNA values are used
	 * unscaled.
	 */
	protected CGPoint mSnapPosOffset = CGPoint.make(0, 0);
	/**
	 * Zero when the DNA has no snapDistance key.
	 */
	protected float snapDistance;
	protected String name = "";
	protected String upgradeDesc = "";
	protected String upgradePic = "";
    protected String imageName;  //current image file name of facility
    
	/**
	 * Base service duration for the current level; checkServiceDone multiplies it by
	 * overchargeMult and, when a staff serves, by the staff's serviceSpeed.
	 */
	protected float serviceTimeNeeded;
	protected float patientTimeIncreased;
	protected int maxUserCount;
    /**
     * Per-level rewards read from the DNA; this class only exposes them through getters.
     */
    protected float mServiceProfit;
    protected float mServiceFinishedExp;
    protected float mServiceFailedExp;
    protected float mServiceScore;
	/**
	 * upgradeMoney and upgradeGamePoint are -1 when the DNA has no level mLevel+1, so -1 means
	 * there is no further level to buy.
	 */
	protected float upgradeMoney;
	protected float upgradeGamePoint;
    protected String specialFacilityType; // "" means default, "MusicPlayer" and "Blocker" change the state after serving
	protected boolean canWildCardEnter;

    protected String mPreSkinName;
    
    protected float overchargeMult; // the service time multiplier while overcharged
    
    protected DCAnimatedSprite chargeVFX; // the VFX played while charging
    protected DCAnimatedSprite overchargeVFX; // the VFX played for overcharge

    // rapid tap overcharge
    int rapidTouchCount;
    /**
     * Number of fast taps needed to overcharge; 0 turns off fast-tap handling and is the value set
     * when the DNA has no overcharge dictionary.
     */
    int rapidTouchLimit;
    /**
     * Largest gap between two taps, in the units of the tap times passed in, for the second tap to
     * count as fast.
     */
    float rapidTouchTimeout;
    /**
     * Time of the last tap seen during a service; it starts at 0, so the first tap resets the
     * count to 1 unless its time is under rapidTouchTimeout.
     */
    float lastTouchTime;
    
    /**
     * Value copied into overchargeMult when the tap threshold is reached, read from
     * serviceTimeMult; it is 1 when the DNA has no overcharge dictionary.
     */
    protected float targetOverchargeMult;
    /**
     * Sprite sheet, animation file, duration and offset for the charging effect; when
     * chargeSpriteSheet is null, showChargingEffect does nothing.
     */
    protected String chargeSpriteSheet;
    protected String chargeAnimFile;
    protected float chargeVFXDuration;
    protected CGPoint chargeVFXOffset;
    
    /**
     * Settings for the overcharge effect, handled the same way: a null overchargeSpriteSheet makes
     * showOverchargeEffect do nothing.
     */
    protected String overchargeSpriteSheet;
    protected String overchargeAnimFile;
    protected float overchargeVFXDuration;
    protected CGPoint overchargeVFXOffset;

    // service effect
    protected String animationFile;
    protected String spriteSheetFile;
    protected CGPoint effectOffset;
    
	// -----------------------------------------------------
	// GETTERS / SETTERS
	// -----------------------------------------------------

    public void setPreSkinName(String name){
        mPreSkinName = name;
    }

    public String getPreSkinName(){
        return mPreSkinName;
    }


    public int getDnaID(){
        return mDnaID;
    }

    public int getLevel(){
        return mLevel;
    }

    public float getServiceProfit(){
        return mServiceProfit;
    }

    public float getServiceFinishedExp(){
        return mServiceFinishedExp;
    }

    public float getServiceFailedExp(){
        return mServiceFailedExp;
    }

    public float getServiceScore(){
        return mServiceScore;
    }

	public boolean getRequireStaffToServe () {
		return requireStaffToServe;
	}

	public void setRequireStaffToServe (boolean v) {
		requireStaffToServe = v;
	}

	
	public boolean getAutoSummonUser () {
		return autoSummonUser;
	}
	
	public void setAutoSummonUser (boolean v) {
		autoSummonUser = v;
	}

	
	public boolean getAlwaysEnterable () {
		return alwaysEnterable;
	}
	
	public void setAlwaysEnterable (boolean v) {
		alwaysEnterable = v;
	}

	
	public FACILITY_STATE getFacilityState () {
		return facilityState;
	}

	public void setFacilityState (FACILITY_STATE v) {
		facilityState = v;
	}

    public String getSpecialFacilityType () {
        return specialFacilityType;
    }

    public void setSpecialFacilityType (String v) {
        specialFacilityType = v;
    }
	
	public Vector<PrettyFacilityUser> getFacilityUserArray () {
		return facilityUserArray;
	}

	public void setFacilityUserArray (Vector<PrettyFacilityUser> v) {
		facilityUserArray = v;
	}

    public Vector<PrettyFacilityUser> getFacilityUserQueueArray () {
        return facilityUserQueueArray;
    }

    public void setFacilityUserQueueArray (Vector<PrettyFacilityUser> v) {
        facilityUserQueueArray = v;
    }
	
	public CGPoint getStaffPosOffset () {
		return staffPosOffset;
	}

	public void setStaffPosOffset (CGPoint v) {
		staffPosOffset = v;
	}
	
	public PrettyStaff getStaff () {
		return staff;
	}

	public void setStaff (PrettyStaff v) {
		staff = v;
	}
	
	public CGPoint getFacilityUserPosOffset () {
		return facilityUserPosOffset;
	}

	public void setFacilityUserPosOffset (CGPoint v) {
		facilityUserPosOffset = v;
	}

	public CGPoint getFacilityUserPetPosOffset () {
		return facilityUserPetPosOffset;
	}

	public void setFacilityUserPetPosOffset (CGPoint v) {
		facilityUserPetPosOffset = v;
	}

	public CGPoint getSnapPosOffset () {
		return mSnapPosOffset;
	}

	public void setSnapPosOffset (CGPoint v) {
		mSnapPosOffset = v;
	}

	public float getServiceStartedTimer () {
		return serviceStartedTimer;
	}

	public void setServiceStartedTimer (float v) {
		serviceStartedTimer = v;
	}
	
	public float getServiceTimeNeeded () {
		return serviceTimeNeeded;
	}

	public void setServiceTimeNeeded (float v) {
		serviceTimeNeeded = v;
	}

	public float getPatientTimeIncreased () {
		return patientTimeIncreased;
	}

	public void setPatientTimeIncreased (float v) {
		patientTimeIncreased = v;
	}

	public float getSnapDistance () {
		return snapDistance;
	}

	public void setSnapDistance (float v) {
		snapDistance = v;
	}
		
	public int getMaxUserCount () {
		return maxUserCount;
	}

	public void setMaxUserCount (int v) {
		maxUserCount = v;
	}

	
	public String getName () {
		return name;
	}

	public void setName (String v) {
		name = v;
	}

	public String getUpgradePic () {
		return upgradePic;
	}

	public void setUpgradePic (String v) {
		upgradePic = v;
	}

	public String getUpgradeDesc () {
		return upgradeDesc;
	}

	public void setUpgradeDesc (String v) {
		upgradeDesc = v;
	}

	public float getUpgradeMoney () {
		return upgradeMoney;
	}

	public void setUpgradeMoney (float v) {
		upgradeMoney = v;
	}

	public float getUpgradeGamePoint () {
		return upgradeGamePoint;
	}

	public void setUpgradeGamePoint (float v) {
		upgradeGamePoint = v;
	}

	public boolean getFacilityUserQueueAble() {
		return mFacilityUserQueueAble;
	}

	public void setFacilityUserQueueAble(boolean v) {
		mFacilityUserQueueAble = v;
	}

	public int getFacilityUserQueueMaxCount() {
		return mFacilityUserQueueMaxCount;
	}

	public void setFacilityUserQueueMaxCount(int v) {
		mFacilityUserQueueMaxCount = v;
	}

    public CGPoint getFacilityUserQueuePos() {
        return mFacilityUserQueuePos;
    }

    public void setFacilityUserQueuePos(CGPoint v) {
        mFacilityUserQueuePos = v;
    }

    public CGPoint getFacilityUserQueueGap() {
        return mFacilityUserQueueGap;
    }

    public void setFacilityUserQueueGap(CGPoint v) {
        mFacilityUserQueueGap = v;
    }

    public CGPoint getFacilityUserPetQueuePos() {
        return mFacilityUserQueuePetPos;
    }

    public void setFacilityUserPetQueuePos(CGPoint v) {
        mFacilityUserQueuePetPos = v;
    }

    public CGPoint getFacilityuserPetQueueGap() {
        return mFacilityUserQueuePetGap;
    }

    public void setFacilityUserPetQueueGap(CGPoint v) {
        mFacilityUserQueuePetGap = v;
    }

	/**
	 * Read from the DNA with a false NSNumber passed as the fallback for a missing key.
	 */
	public boolean getCanWildCardEnter() {
		return canWildCardEnter;
	}

	/**
	 * Tracks the last file passed to setSpriteWithFile, so it follows reskins.
	 */
	public String getImageName() {
        return imageName;
    }

	// -----------------------------------------------------

	public void triggerFastTapEvent(float taptime) {
		// Counts taps only while a service runs, overcharge is configured, and no overcharge is
		// applied yet (overchargeMult is 1). Example with rapidTouchLimit 3 and timeout 0.5: a tap
		// at 10.0 comes more than 0.5 after the last one, so the count is set to 1; 10.3 makes it
		// 2 and shows the charging effect; 10.6 makes it 3, shows charging, resets the count to 0,
		// applies the target multiplier and shows the overcharge effect. A gap of 0.5 or more
		// restarts the count at 1 without any effect.
		if (facilityState == FACILITY_STATE.FACILITY_SERVICE_STARTED && rapidTouchLimit != 0 && overchargeMult == 1) {
			if (taptime - lastTouchTime < rapidTouchTimeout) { // count as fast tap
				rapidTouchCount += 1;
				showChargingEffect();
				
				if (rapidTouchCount >= rapidTouchLimit) { // do overcharge!
					rapidTouchCount = 0;
					// Once overchargeMult is not 1, the guard above blocks further counting until
					// resetOverchargeBonus runs at the start or end of a service; a target of
					// exactly 1 leaves the guard open, so the cycle can repeat.
					overchargeMult = targetOverchargeMult;
					applyOverchargeBonus();
					showOverchargeEffect();
				}
			}
			else
				rapidTouchCount = 1; // reset rapid touch count
			
			// Updated on every tap that passes the guard, fast or not, so each gap is measured
			// from the tap before it.
			lastTouchTime = taptime;
		}
	}
	
	/**
	 * Sets the multiplier used in checkServiceDone to the configured serviceTimeMult. At 0.5, a
	 * service needing 10 seconds finishes after 5.
	 */
	public void applyOverchargeBonus() {
		overchargeMult = targetOverchargeMult;
	}
	
	/**
	 * Called at both the start and the finish of a service, so an overcharge never carries over
	 * into the next service.
	 */
	public void resetOverchargeBonus() {
		overchargeMult = 1;
	}
	
	public void showChargingEffect() {
		// Each call restarts a fade timer: the sequence waits chargeVFXDuration, fades to
		// transparent over 0.1 s, then calls hideChargingEffect by name, which removes the sprite
		// and clears the field. Repeated fast taps therefore keep one sprite alive instead of
		// stacking new ones.
		if (chargeSpriteSheet != null) {
			CCAction action = CCSequence.actions(CCDelayTime.action(chargeVFXDuration),
					CCFadeTo.action(0.1f, 0),
					CCCallFunc.action(this, "hideChargingEffect"));
			
			// The tag lets the else branch stop the pending sequence before running a fresh one;
			// otherwise the earlier sequence would still call hideChargingEffect and remove the
			// sprite while the new one runs.
			action.setTag(8478489);

			if (chargeVFX == null) {
				chargeVFX = new DCAnimatedSprite(chargeSpriteSheet, chargeAnimFile);
				chargeVFX.playAnimation("SERVE DOWN", 0, 15);
				chargeVFX.setPosition(CGPoint.make(sprite().getPosition().x + chargeVFXOffset.x,
						sprite().getPosition().y + chargeVFXOffset.y));
				
				// Places the effect one below the lower of the facility's and the staff's z
				// orders. Example: facility z 50 and staff z 40 give 39.
				int z= sprite().getZOrder() - 1;
				if (staff != null)
					z = Math.min(z, staff.sprite().getZOrder() - 1);
				
				DCGraphicEngine.sharedManager().layer().addChild(chargeVFX,
						z);
				
				chargeVFX.runAction(action);
			}
			else {
				chargeVFX.stopAction(8478489);
				// Restores full opacity, because the stopped sequence may have been partway
				// through its fade.
				chargeVFX.setOpacity(255);
				chargeVFX.runAction(action);
			}

			SoundEngine.sharedManager().playSoundEffect("firesfx.wav");
		}
	}
	
	public void showOverchargeEffect() {
		// Mirrors showChargingEffect for the overcharge sprite, with a 0.25 s fade and
		// hideOverchargeEffect as the final callback.
		if (overchargeSpriteSheet != null) {
			CCAction action = CCSequence.actions(CCDelayTime.action(overchargeVFXDuration),
								CCFadeTo.action(0.25f, 0),
							CCCallFunc.action(this, "hideOverchargeEffect"));
			
			// Reuses the same tag, but each stopAction call targets only its own sprite, so the
			// two effects' sequences are stopped independently.
			action.setTag(8478489);
			if (overchargeVFX == null) {
			
				overchargeVFX = new DCAnimatedSprite(overchargeSpriteSheet, overchargeAnimFile);
				overchargeVFX.playAnimation("SERVE DOWN", 0, 15);
				overchargeVFX.setPosition(CGPoint.make(sprite().getPosition().x + overchargeVFXOffset.x,
						sprite().getPosition().y + overchargeVFXOffset.y));
				
				int z= sprite().getZOrder() - 1;
				if (staff != null)
					z = Math.min(z, staff.sprite().getZOrder() - 1);
				
				DCGraphicEngine.sharedManager().layer().addChild(overchargeVFX,
						z);
				
				overchargeVFX.runAction(action);
			}
			else {
				overchargeVFX.stopAction(8478489);
				overchargeVFX.setOpacity(255);
				overchargeVFX.runAction(action);
			}

			SoundEngine.sharedManager().playSoundEffect("firesfx.wav");

		}
	}
	
	/**
	 * Both hide methods are called by name from the fade sequences. The null check makes a
	 * repeated call do nothing, and clearing the field makes the next show build a fresh sprite.
	 */
	public void hideChargingEffect() {
		if (chargeVFX != null) {
			DCGraphicEngine.sharedManager().layer().removeChild(chargeVFX, true);
			chargeVFX = null;
		}
	}
	
	public void hideOverchargeEffect() {
		if (overchargeVFX != null) {
			DCGraphicEngine.sharedManager().layer().removeChild(overchargeVFX, true);
			overchargeVFX = null;
		}
	}

    // -----------------------------------------------------
    // CONSTRUCTORS / DECONSTRUCTOR
    // -----------------------------------------------------

    public PrettyFacility () {
        // This constructor reads nothing from the DNA and sets only lists, empty strings and an
        // overcharge multiplier of 1, so mDnaID stays 0 and later DNA lookups use "DNADict/0".
        facilityUserArray = new Vector<PrettyFacilityUser>();
        facilityUserQueueArray = new Vector<PrettyFacilityUser>();
        name = "";
        upgradePic = "";
        upgradeDesc = "";
        specialFacilityType = "";

        mPreSkinName = null;
        chargeVFX = null;
        overchargeVFX = null;
        overchargeMult = 1;
    }
    
	
	/**
	 * Reads the facility's DNA entry and sets every gameplay field from it. Most keys are read
	 * with getData, then cast and unboxed directly, so a missing key such as offsets/staffX or
	 * level/N/serviceTimeNeeded throws. The optional booleans default to false, and the optional
	 * positions fall back as noted below.
	 */
	public PrettyFacility (int pDNAID, int pID, int pLevel, CGPoint pPosition) {
        mDnaID = pDNAID;
    	mID = pID;
        mLevel = pLevel;
        staff = null;
        
        mPreSkinName = null;
        //Init lists
        facilityUserArray = new Vector<PrettyFacilityUser>();
        facilityUserQueueArray = new Vector<PrettyFacilityUser>();
        
        //Init facility properties
        NSDictionary dict = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
        NSDictionary facilityDNA = (NSDictionary)dict.getData(String.format("DNADict/%d", mDnaID));
        name = (String)facilityDNA.getData("name");
        requireStaffToServe = facilityDNA.getNSNumber("requireStaffToServe").boolValue();
        
        // autoSummonUser
        NSNumber autoSummonUserBool = (NSNumber)facilityDNA.getData("autoSummonUser");
        if (autoSummonUserBool != null)
        	autoSummonUser = autoSummonUserBool.boolValue();
        else
        	autoSummonUser = false;
        
        // alwaysEnterable
        NSNumber alwaysEnterableBool = (NSNumber)facilityDNA.getData("alwaysEnterable");
        if (alwaysEnterableBool != null)
        	alwaysEnterable = alwaysEnterableBool.boolValue();
        else
        	alwaysEnterable = false;

        // special type
        if (facilityDNA.getData("specialFacilityType") != null)
        	specialFacilityType = (String)facilityDNA.getData("specialFacilityType");
        else
        	specialFacilityType = "";


        // facilityUserQueueAble
        NSNumber facilityUserQueueAbleBool = (NSNumber)facilityDNA.getData("facilityUserQueueAble");
        if (facilityUserQueueAbleBool != null)
        	mFacilityUserQueueAble = facilityUserQueueAbleBool.boolValue();
        else
        	mFacilityUserQueueAble = false;
        
        // Queue geometry is read only for queue-enabled facilities, and then maxCount, posX/posY
        // and gapX/gapY are all required.
        if( mFacilityUserQueueAble == true) {
        	mFacilityUserQueueMaxCount = ((NSNumber)facilityDNA.getData("facilityUserQueue/maxCount")).intValue();
        	
        	mFacilityUserQueuePos = CGPoint.make(((NSNumber)facilityDNA.getData("facilityUserQueue/posX")).floatValue(),
            		((NSNumber)facilityDNA.getData("facilityUserQueue/posY")).floatValue());
            mFacilityUserQueueGap = CGPoint.make(((NSNumber)facilityDNA.getData("facilityUserQueue/gapX")).floatValue(),
            		((NSNumber)facilityDNA.getData("facilityUserQueue/gapY")).floatValue());
            
            // if pet
            if (facilityDNA.getData("facilityUserQueue/petPosX") != null) {
            	mFacilityUserQueuePetPos = CGPoint.make(((NSNumber)facilityDNA.getData("facilityUserQueue/petPosX")).floatValue(),
                		((NSNumber)facilityDNA.getData("facilityUserQueue/petPosY")).floatValue());
            	
                mFacilityUserQueuePetGap = CGPoint.make(((NSNumber)facilityDNA.getData("facilityUserQueue/petGapX")).floatValue(),
                		((NSNumber)facilityDNA.getData("facilityUserQueue/petGapY")).floatValue());
            }
            else {
            	// Without pet-specific values, pets queue on the same spots as users, sharing the
            	// user CGPoint instances.
            	mFacilityUserQueuePetPos = mFacilityUserQueuePos;
            	mFacilityUserQueuePetGap = mFacilityUserQueueGap;
            }
        }
        
        //Init position offset
        staffPosOffset = CGPoint.make(((NSNumber)facilityDNA.getData("offsets/staffX")).floatValue() * GameUnit.UNIT_SIZE.width / 10.0f, ((NSNumber)facilityDNA.getData("offsets/staffY")).floatValue() * GameUnit.UNIT_SIZE.height / 10.0f);
        facilityUserPosOffset = CGPoint.make(((NSNumber)facilityDNA.getData("offsets/facilityUserX")).floatValue() * GameUnit.UNIT_SIZE.width / 10.0f, ((NSNumber)facilityDNA.getData("offsets/facilityUserY")).floatValue() * GameUnit.UNIT_SIZE.height / 10.0f);
        
     // if pet
        if (facilityDNA.getData("offsets/facilityUserPetX") != null) {
        	// Unlike the staff and user offsets, the pet offset is not scaled by UNIT_SIZE.
        	facilityUserPetPosOffset = CGPoint.make(((NSNumber)facilityDNA.getData("offsets/facilityUserPetX")).floatValue(), ((NSNumber)facilityDNA.getData("offsets/facilityUserPetY")).floatValue());
        }
        else {
        	facilityUserPetPosOffset = facilityUserPosOffset;
        }
        
        
        // snapDistance falls back to 0 when the key is absent.
        if (facilityDNA.getData("snapDistance") != null) {
            if( facilityDNA.getData("snapDistance") instanceof NSNumber ) {
                snapDistance = ((NSNumber)facilityDNA.getData("snapDistance")).floatValue();
            }
            else {
                Log.e( "PrettyFacility", "Break here");
                facilityDNA.getData("snapDistance");
            }
        }
        else
        	snapDistance = 0;
        
        // Without snapX the offset keeps its initial (0, 0); when snapX is present, snapY is
        // required too.
        if (facilityDNA.getData("offsets/snapX") != null) {
        	mSnapPosOffset = CGPoint.make(((NSNumber)facilityDNA.getData("offsets/snapX")).floatValue(),
            		((NSNumber)facilityDNA.getData("offsets/snapY")).floatValue());
        }
        
        //Init starting position
        mStartingPosition = pPosition;
        // The sprite created below is placed at GameUnit.pixelFromUnit of this same point, so
        // pPosition is read as unit coordinates.
        setPosition(pPosition);
        
        // The sprite and per-level service values are read only if the DNA has a picture for
        // mLevel. Otherwise serviceTimeNeeded, maxUserCount and the rewards stay 0, which makes
        // canFacilityUserEnter false unless alwaysEnterable is set.
        if (facilityDNA.getData(String.format("level/%d/pic", mLevel)) != null)
        {
        	imageName = (String)facilityDNA.getData(String.format("level/%d/pic", mLevel));
        	// The overridden setSpriteWithFile also stores imageName and, for reskins, upgradePic;
        	// the upgrade block further down then overwrites upgradePic when a next level exists.
        	setSpriteWithFile ((String)facilityDNA.getData(String.format("level/%d/pic", mLevel)));
            sprite().setPosition(GameUnit.pixelFromUnit(pPosition));
            sprite().setAnchorPoint(CGPoint.make(((NSNumber)facilityDNA.getData(String.format("level/%d/anchorX", mLevel))).floatValue(),
                    ((NSNumber)facilityDNA.getData(String.format("level/%d/anchorY", mLevel))).floatValue()));
        	
        	
        	serviceTimeNeeded = ((NSNumber)facilityDNA.getData(String.format("level/%d/serviceTimeNeeded", mLevel))).floatValue();
        	patientTimeIncreased = ((NSNumber)facilityDNA.getData(String.format("level/%d/patientTimeIncreased", mLevel))).floatValue();
        	maxUserCount = ((NSNumber)facilityDNA.getData(String.format("level/%d/maxUserCount", mLevel))).intValue();

            // facility profit property
            mServiceProfit = ((NSNumber)facilityDNA.getData(String.format("level/%d/serviceProfit", mLevel))).floatValue();
            mServiceFinishedExp = ((NSNumber)facilityDNA.getData(String.format("level/%d/serviceFinishedExp", mLevel))).floatValue();
            mServiceFailedExp = ((NSNumber)facilityDNA.getData(String.format("level/%d/serviceFailedExp", mLevel))).floatValue();
            mServiceScore = ((NSNumber)facilityDNA.getData(String.format("level/%d/serviceScore", mLevel))).floatValue();
        }

        // A dictionary for level mLevel+1 means an upgrade is available, and its picture,
        // description and both prices are read from it. Example: at mLevel 2 the keys are under
        // level/3.
        if (facilityDNA.getData(String.format("level/%d", mLevel+1)) != null) {
        	upgradePic = (String)facilityDNA.getData(String.format("level/%d/pic", mLevel+1));
			upgradeDesc = (String)facilityDNA.getData(String.format("level/%d/upgrade/desc", mLevel+1));
			upgradeMoney = facilityDNA.getNSNumber(String.format("level/%d/upgrade/money", mLevel+1)).floatValue();
			upgradeGamePoint = facilityDNA.getNSNumber(String.format("level/%d/upgrade/gamePoint", mLevel+1)).floatValue();
		}
        else {
			upgradeMoney = -1;
			upgradeGamePoint = -1;
		}
		
		Log.d("store",  " upgrade pic   " +  upgradePic);

        canWildCardEnter = ((NSNumber)(facilityDNA.objectForKey("canWildCardEnter", NSNumber.numberWithBoolean(false)))).boolValue();
		
		// With an overcharge dictionary, tapCountThreshold, tapCountTimeout and serviceTimeMult
		// are all required; each effect's other settings are read only when its sprite sheet is
		// named.
		if (facilityDNA.objectForKey("overcharge") != null) {
			NSDictionary ocDict = (NSDictionary)facilityDNA.objectForKey("overcharge");

			rapidTouchLimit = ((NSNumber)(ocDict.objectForKey("tapCountThreshold"))).intValue();
			rapidTouchTimeout = ((NSNumber)(ocDict.objectForKey("tapCountTimeout"))).floatValue();
			targetOverchargeMult = ((NSNumber)(ocDict.objectForKey("serviceTimeMult"))).floatValue();

			chargeSpriteSheet = (String)ocDict.objectForKey("chargeSpriteSheet");
			if (chargeSpriteSheet != null) {
				chargeAnimFile = (String)ocDict.objectForKey("chargeAnimFile");
				chargeVFXDuration = ((NSNumber)ocDict.objectForKey("chargeVFXDuration")).floatValue();
				chargeVFXOffset = CGPoint.make(((NSNumber)ocDict.objectForKey("chargeOffsetX")).floatValue(),
						((NSNumber)ocDict.objectForKey("chargeOffsetY")).floatValue());
			}

			overchargeSpriteSheet = (String)ocDict.objectForKey("overchargeSpriteSheet");
			if (overchargeSpriteSheet != null) {
				overchargeAnimFile = (String)ocDict.objectForKey("overchargeAnimFile");
				overchargeVFXDuration = ((NSNumber)ocDict.objectForKey("overchargeVFXDuration")).floatValue();
				overchargeVFXOffset = CGPoint.make(((NSNumber)ocDict.objectForKey("overchargeOffsetX")).floatValue(),
						((NSNumber)ocDict.objectForKey("overchargeOffsetY")).floatValue());
			}
		}
		else {
			// Without one, a tap limit of 0 turns off triggerFastTapEvent, and the null sheets
			// make both effect methods do nothing.
			rapidTouchLimit = 0;
			targetOverchargeMult = 1f;
			chargeAnimFile = null;
			chargeSpriteSheet = null;
			overchargeAnimFile = null;
			overchargeSpriteSheet = null;
		}
		
		// The service effect is built here but only shown by startServingFacilityUser; missing
		// offsetX or offsetY values default to 0.
		if (facilityDNA.getData("serviceEffect") != null){

			animationFile = (String)facilityDNA.getData("serviceEffect/animationFile");
			spriteSheetFile = (String)facilityDNA.getData("serviceEffect/spriteSheetFile");
			NSNumber tOffsetX = facilityDNA.getNSNumber("serviceEffect/offsetX");
			NSNumber tOffsetY = facilityDNA.getNSNumber("serviceEffect/offsetY");
			float offsetX = 0;
			float offsetY = 0;
			if (tOffsetX != null) {
				offsetX = tOffsetX.floatValue();
			}
			if (tOffsetY != null) {
				offsetY = tOffsetY.floatValue();
			}
			
			effectOffset = CGPoint.ccp(offsetX, offsetY);
			initEffectWithSpriteSheetFile(spriteSheetFile, animationFile);
			setEffectAnimationWithAction("SERVE", "DOWN");
			// Starts the effect sprite at a near-zero scale so it is effectively invisible before
			// it is shown.
			mEffectSprite.setScale(0.0001f);
		}

    }

	/**
	 * Loads the same fields as the four-argument constructor, except that pImageName replaces the
	 * level picture for facilities marked isReskin. No overcharge or serviceEffect keys are read
	 * here, so rapidTouchLimit stays 0 and fast taps are ignored, and animationFile stays null so
	 * no service effect is shown.
	 */
	public PrettyFacility (int pDNAID, int pID, int pLevel, CGPoint pPosition, String pImageName) {
		mDnaID = pDNAID;
		mID = pID;
		mLevel = pLevel;
		staff = null;

		mPreSkinName = null;

		//Init lists
		facilityUserArray = new Vector<PrettyFacilityUser>();
		facilityUserQueueArray = new Vector<PrettyFacilityUser>();

		//Init facility properties
		NSDictionary dict = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
		NSDictionary facilityDNA = (NSDictionary)dict.getData(String.format("DNADict/%d", mDnaID));
		name = (String)facilityDNA.getData("name");
		requireStaffToServe = facilityDNA.getNSNumber("requireStaffToServe").boolValue();

		// autoSummonUser
		NSNumber autoSummonUserBool = (NSNumber)facilityDNA.getData("autoSummonUser");
		if (autoSummonUserBool != null)
			autoSummonUser = autoSummonUserBool.boolValue();
		else
			autoSummonUser = false;

		// alwaysEnterable
		NSNumber alwaysEnterableBool = (NSNumber)facilityDNA.getData("alwaysEnterable");
		if (alwaysEnterableBool != null)
			alwaysEnterable = alwaysEnterableBool.boolValue();
		else
			alwaysEnterable = false;

		// special type
		if (facilityDNA.getData("specialFacilityType") != null)
			specialFacilityType = (String)facilityDNA.getData("specialFacilityType");
		else
			specialFacilityType = "";


		// facilityUserQueueAble
		NSNumber facilityUserQueueAbleBool = (NSNumber)facilityDNA.getData("facilityUserQueueAble");
		if (facilityUserQueueAbleBool != null)
			mFacilityUserQueueAble = facilityUserQueueAbleBool.boolValue();
		else
			mFacilityUserQueueAble = false;

		if( mFacilityUserQueueAble == true) {
			mFacilityUserQueueMaxCount = ((NSNumber)facilityDNA.getData("facilityUserQueue/maxCount")).intValue();

			mFacilityUserQueuePos = CGPoint.make(((NSNumber)facilityDNA.getData("facilityUserQueue/posX")).floatValue(),
					((NSNumber)facilityDNA.getData("facilityUserQueue/posY")).floatValue());
			mFacilityUserQueueGap = CGPoint.make(((NSNumber)facilityDNA.getData("facilityUserQueue/gapX")).floatValue(),
					((NSNumber)facilityDNA.getData("facilityUserQueue/gapY")).floatValue());

			// if pet
			if (facilityDNA.getData("facilityUserQueue/petPosX") != null) {
				mFacilityUserQueuePetPos = CGPoint.make(((NSNumber)facilityDNA.getData("facilityUserQueue/petPosX")).floatValue(),
						((NSNumber)facilityDNA.getData("facilityUserQueue/petPosY")).floatValue());

				mFacilityUserQueuePetGap = CGPoint.make(((NSNumber)facilityDNA.getData("facilityUserQueue/petGapX")).floatValue(),
						((NSNumber)facilityDNA.getData("facilityUserQueue/petGapY")).floatValue());
			}
			else {
				mFacilityUserQueuePetPos = mFacilityUserQueuePos;
				mFacilityUserQueuePetGap = mFacilityUserQueueGap;
			}
		}

		//Init position offset
		staffPosOffset = CGPoint.make(((NSNumber)facilityDNA.getData("offsets/staffX")).floatValue() * GameUnit.UNIT_SIZE.width / 10.0f, ((NSNumber)facilityDNA.getData("offsets/staffY")).floatValue() * GameUnit.UNIT_SIZE.height / 10.0f);
		facilityUserPosOffset = CGPoint.make(((NSNumber)facilityDNA.getData("offsets/facilityUserX")).floatValue() * GameUnit.UNIT_SIZE.width / 10.0f, ((NSNumber)facilityDNA.getData("offsets/facilityUserY")).floatValue() * GameUnit.UNIT_SIZE.height / 10.0f);

		// if pet
		if (facilityDNA.getData("offsets/facilityUserPetX") != null) {
			facilityUserPetPosOffset = CGPoint.make(((NSNumber)facilityDNA.getData("offsets/facilityUserPetX")).floatValue(), ((NSNumber)facilityDNA.getData("offsets/facilityUserPetY")).floatValue());
		}
		else {
			facilityUserPetPosOffset = facilityUserPosOffset;
		}

		// in case snapDistance value load incorrectly
		if (facilityDNA.getData("snapDistance") != null) {
			if( facilityDNA.getData("snapDistance") instanceof NSNumber ) {
				snapDistance = ((NSNumber)facilityDNA.getData("snapDistance")).floatValue();
			}
			else {
				Log.e( "PrettyFacility", "Break here");
				facilityDNA.getData("snapDistance");
			}
		}
		else
			snapDistance = 0;

		if (facilityDNA.getData("offsets/snapX") != null) {
			mSnapPosOffset = CGPoint.make(((NSNumber)facilityDNA.getData("offsets/snapX")).floatValue(),
					((NSNumber)facilityDNA.getData("offsets/snapY")).floatValue());
		}

		//Init starting position
		mStartingPosition = pPosition;
		setPosition(pPosition);

        if (facilityDNA.getData(String.format("level/%d/pic", mLevel)) != null)
        {
            // get the sprite file name
            if (pImageName != null && facilityDNA.getData("isReskin")!=null && ((NSNumber)facilityDNA.getData("isReskin")).boolValue() == true)
            {
                // pImageName is used only when isReskin is true; a null pImageName falls back to
                // the level picture.
                imageName = pImageName;
            }
            else
            {
            	imageName = (String)facilityDNA.getData(String.format("level/%d/pic", mLevel));
            }
        	
        	setSpriteWithFile (imageName);
            sprite().setPosition(GameUnit.pixelFromUnit(pPosition));
            sprite().setAnchorPoint(CGPoint.make(((NSNumber)facilityDNA.getData(String.format("level/%d/anchorX", mLevel))).floatValue(),
                    ((NSNumber)facilityDNA.getData(String.format("level/%d/anchorY", mLevel))).floatValue()));


        	serviceTimeNeeded = ((NSNumber)facilityDNA.getData(String.format("level/%d/serviceTimeNeeded", mLevel))).floatValue();
        	patientTimeIncreased = ((NSNumber)facilityDNA.getData(String.format("level/%d/patientTimeIncreased", mLevel))).floatValue();
        	maxUserCount = ((NSNumber)facilityDNA.getData(String.format("level/%d/maxUserCount", mLevel))).intValue();

            // facility profit property
            mServiceProfit = ((NSNumber)facilityDNA.getData(String.format("level/%d/serviceProfit", mLevel))).floatValue();
            mServiceFinishedExp = ((NSNumber)facilityDNA.getData(String.format("level/%d/serviceFinishedExp", mLevel))).floatValue();
            mServiceFailedExp = ((NSNumber)facilityDNA.getData(String.format("level/%d/serviceFailedExp", mLevel))).floatValue();
            mServiceScore = ((NSNumber)facilityDNA.getData(String.format("level/%d/serviceScore", mLevel))).floatValue();
        }

        if (facilityDNA.getData(String.format("level/%d", mLevel + 1)) != null)
        {
            if (facilityDNA.getData("isReskin")!=null && ((NSNumber)facilityDNA.getData("isReskin")).boolValue() == true)
            {
                // For a reskin, the upgrade bubble shows the current skin instead of the next
                // level's picture, which matches what setSpriteWithFile does.
                upgradePic = imageName;
            }
            else
            {
            	upgradePic = (String)facilityDNA.getData(String.format("level/%d/pic", mLevel+1));
            }
			
			Log.d("store",  "image upgrade pic   " +  upgradePic);
			upgradeDesc = (String)facilityDNA.getData(String.format("level/%d/upgrade/desc", mLevel+1));
			upgradeMoney = facilityDNA.getNSNumber(String.format("level/%d/upgrade/money", mLevel+1)).floatValue();
			upgradeGamePoint = facilityDNA.getNSNumber(String.format("level/%d/upgrade/gamePoint", mLevel+1)).floatValue();
		}
        else {
			upgradeMoney = -1;
			upgradeGamePoint = -1;
		}

        canWildCardEnter = ((NSNumber)(facilityDNA.objectForKey("canWildCardEnter", NSNumber.numberWithBoolean(false)))).boolValue();


	}

    /**
     * Adds the stored pixel offset to the sprite's current pixel position, so the result follows
     * the sprite if it moves; getFacilityUserPos works the same way with the user offset.
     */
    public CGPoint getStaffPos() {
        return CGPoint.make(sprite().getPosition().x + staffPosOffset.x, sprite().getPosition().y + staffPosOffset.y);
    }
    
    public CGPoint getFacilityUserPos() {
    	return CGPoint.make(sprite().getPosition().x + facilityUserPosOffset.x, sprite().getPosition().y + facilityUserPosOffset.y);
    }
    
    // -----------------------------------------------------
    // GAME LOOP
    // -----------------------------------------------------
    @Override
    public void update(float stageTime)
    {
        // Only a running service needs work each frame. stageTime must come from the same clock
        // that was passed to startServingFacilityUser, because checkServiceDone subtracts the
        // start time from it.
        switch (facilityState) {
            case FACILITY_SERVICE_STARTED:
            {
            	if (checkServiceDone(stageTime))
            	{
            		finishServingFacilityUser();
            	}
            	break;
            }
            default:
            	break;
        }

    	// Runs after the service check, so a facility whose service just finished, with no users
    	// and no running sprite actions, becomes available in the same frame.
    	checkAndSetAvailable(stageTime);
        super.update(stageTime);
    }

    /**
     * Forces FACILITY_AVAILABLE whenever no users are attached and the facility sprite has no
     * running actions, whatever the current state, including FACILITY_SHOWING_UPGRADE; running
     * actions hold the state until they end.
     */
    public void checkAndSetAvailable (float stageTime) {
    	if (facilityUserArray.size() == 0
    			&& sprite().numberOfRunningActions() == 0)
    		facilityState = FACILITY_STATE.FACILITY_AVAILABLE;
    }
    
    // -----------------------------------------------------
    // DECISION LOGIC
    // -----------------------------------------------------
    public boolean canFacilityUserEnter(PrettyFacilityUser pPrettyFacilityUser) {
    	// alwaysEnterable bypasses both checks. Otherwise entry needs an available facility with a
    	// free slot: with maxUserCount 2, one attached user allows entry and two do not. Users
    	// added by facilityUserComing count toward the limit before they arrive.
    	return (alwaysEnterable || (facilityState == FACILITY_STATE.FACILITY_AVAILABLE && facilityUserArray.size() < getMaxUserCount()));
    }
    
    /**
     * True when at least one user is waiting or has service coming, and either no staff is
     * required (then the state is not checked) or the facility is available and has a staff that
     * is not walking.
     */
    public boolean canStartService () {
        return numberOfFacilityUsersWaitingToBeServed() > 0
        		&& (!getRequireStaffToServe() ||
        				(facilityState == FACILITY_STATE.FACILITY_AVAILABLE && getStaff() != null && getStaff().staffState != STAFF_STATE.STAFF_WALKING)
        			);
    }

    /*
     * Display the upgrade button bubble of this facility and
     * set the self facility state as showing upgrade state.
     */
    public void showFacilityUpgrade() {
    	// Does nothing and leaves the state unchanged when the DNA has no level mLevel+1. The
    	// bubble picture comes from the shared Bubbles/picDict/upgrade entry, not from this
    	// facility's entry.
    	NSDictionary dict = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
        NSDictionary facilityDNA = (NSDictionary)dict.getData(String.format("DNADict/%d", mDnaID));
    	NSDictionary nextLevel = (NSDictionary)facilityDNA.getData(String.format("level/%d", mLevel + 1));
    	if (nextLevel != null) {
            // change state
            facilityState = FACILITY_STATE.FACILITY_SHOWING_UPGRADE;
            
        	// Load facility skin data
        	String spritePath = (String) PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("Bubbles/picDict/upgrade");
        	
        	// display skin
        	displayBubble(spritePath, GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPROTATE);
        }
    }

    /*
     * Used to cancel the facility upgrade bubble selection.
     */
    public void cancelFacilityUpgrade() {
        // change state
        facilityState = FACILITY_STATE.FACILITY_AVAILABLE;
        
        // Hides and then releases the upgrade bubble; the state has already been set to
        // FACILITY_AVAILABLE whatever it was before.
        hideBubble();
        releaseBubble();
    }
    
    /**
     * Reserves a slot for a user still on its way and links the user back to this facility;
     * facilityUserEntered later skips adding it again.
     */
    public void facilityUserComing(PrettyFacilityUser pPrettyFacilityUser, float stageTime) {
        //This facility now has assigned a facility user.
        facilityUserArray.add(pPrettyFacilityUser);
        //Attach
        pPrettyFacilityUser.setFacility(this);
    }

    /**
     * Queued users are linked to this facility but kept out of facilityUserArray, so they count
     * neither against maxUserCount nor as waiting users.
     */
    public void facilityUserQueueing(PrettyFacilityUser pPrettyFacilityUser, float stageTime) {
        //This facility now has assigned a facility user queueing.
        facilityUserQueueArray.add(pPrettyFacilityUser);
        //Attach
        pPrettyFacilityUser.setFacility(this);
    }
    
    public void facilityUserEntered(PrettyFacilityUser pPrettyFacilityUser, float stageTime) {

    	// The touch priority is computed from the sprite position. Example: a sprite at (100, 50)
    	// gets round(100 + 50 * 1024) = 51300, applied after an offset of -204800 is set.
    	CGPoint pos = sprite().getPosition();
    	sprite().setTouchPriorityOffset(-204800);
    	sprite().resetTouchPriority(Math.round( (pos.x + pos.y * 1024 ) ), false);
        
        // The contains check prevents a duplicate entry for a user already added by
        // facilityUserComing.
        if (!facilityUserArray.contains(pPrettyFacilityUser))
        	facilityUserArray.add(pPrettyFacilityUser);
    	
        // Without a staff requirement, service may start at once. With one, the user is told
        // service is coming only if a staff is already present; otherwise staffComing does this
        // later.
        if (!getRequireStaffToServe()) {
            //See if the facility user can do anything here already
            if (canStartService()) {
                startServingFacilityUser(stageTime);
                pPrettyFacilityUser.startServiceAtFacility(this);
            }
        }
        else {
        	if (staff != null)
        		pPrettyFacilityUser.serviceComing();
        }
        
        // A character gets a custom action and direction only when characterBehaviour and both of
        // its keys exist.
        if (pPrettyFacilityUser.isCharacter())
        {
        	NSDictionary dict = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
            NSDictionary facilityDNA = (NSDictionary)dict.getData(String.format("DNADict/%d", mDnaID));
        	
            if(facilityDNA.getData("characterBehaviour") != null 
            		&& facilityDNA.getData("characterBehaviour/facilityUserAction") != null 
            		&& facilityDNA.getData("characterBehaviour/facilityUserDirection") != null)
            {
            	pPrettyFacilityUser.setActionWithDirection((String)facilityDNA.getData("characterBehaviour/facilityUserAction"),
            			(String)facilityDNA.getData("characterBehaviour/facilityUserDirection"));
            }
        }
    }
    
    public void facilityUserLeft (PrettyFacilityUser pPrettyFacilityUser) {
    	//Remove facility user from this facility
    	facilityUserArray.remove(pPrettyFacilityUser);
    	
    	// Removing the last user makes the facility available at once, without waiting for sprite
    	// actions as checkAndSetAvailable does.
    	if (facilityUserArray.size() == 0)
    		facilityState = FACILITY_STATE.FACILITY_AVAILABLE;
    }

    /**
     * Counts users in one of three states: waiting, waiting in a hurry, or with service coming.
     * Example: three attached users, two waiting and one in another state, give 2.
     */
    public int numberOfFacilityUsersWaitingToBeServed() {
        int total = 0;
        for (int i = 0; i < facilityUserArray.size(); ++i)
        {
        	PrettyFacilityUser facilityUser = facilityUserArray.elementAt(i);
            if (facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE
            		|| facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY
                    || facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_SERVICE_COMING)
                total += 1;
        }
        return total;
    }
    
    public void startServingFacilityUser (float gameTime) {
    	// The DNA-reading constructors never set overchargeMult, so it is 0 until this first
    	// reset; without the reset, checkServiceDone would see a zero service time.
    	resetOverchargeBonus();
    	serviceStartedTimer = gameTime;
        facilityState = FACILITY_STATE.FACILITY_SERVICE_STARTED;

        // workForFacility is called only when a staff is required and present.
        if (getRequireStaffToServe() && staff != null) {
        	staff.workForFacility(this);
        }
        
        // start service for waiting users and play sound effect
        boolean hasFacilityUserWaitingToBeServed = false;
        // Each user in a waiting or service-coming state is started, and other users are left
        // alone. The facility's sfx plays once per start, and only if at least one user was
        // started and the DNA names a non-empty sfx.
        for (int i = 0; i < facilityUserArray.size(); ++i)
        {
        	PrettyFacilityUser facilityUser = facilityUserArray.elementAt(i);
            if (facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE
            		|| facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY
                    || facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_SERVICE_COMING) {
            	hasFacilityUserWaitingToBeServed = true;
            	facilityUser.startServiceAtFacility(this);
            }
        }
        if (hasFacilityUserWaitingToBeServed) {
        	String sfx = (String)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d/sfx", mDnaID));
        	if (sfx != null && !sfx.equals("")) {
            	SoundEngine.sharedManager().playSoundEffect(sfx);
        	}
        }
        
        // Only facilities built from a serviceEffect entry have both files set; the effect offset
        // is applied each time before the effect is shown.
        if ( animationFile != null && spriteSheetFile != null)
        {
     		setEffectOffsetInRatio(effectOffset);
     		showEffect();
        }

    }

    /**
     * The service ends when the elapsed time reaches serviceTimeNeeded times overchargeMult, and
     * also times the staff's serviceSpeed when a staff serves. Example: started at 100 with 10
     * needed, overcharge 0.5 and serviceSpeed 2 gives 10 * 0.5 * 2 = 10, so it is done from 110.
     * overchargeMult is read on every call, so an overcharge mid-service shortens the time left.
     */
    public boolean checkServiceDone (float gameTime) {
    	return ( (requireStaffToServe && staff != null) ?
    			gameTime - serviceTimeNeeded * overchargeMult * staff.serviceSpeed >= serviceStartedTimer :
      		  	gameTime - serviceTimeNeeded *overchargeMult >= serviceStartedTimer);
    }
    

	/*
	 * This staff can be used for serving
	 */
	public void staffComing(PrettyStaff pStaff)
	{
		// The staff is stored even if the facility is busy or needs no staff. Only an available
		// facility that requires staff tells waiting users that service is coming; users already
		// in the service-coming state are skipped, and canStartService is checked per user, so a
		// walking staff triggers nothing.
		staff = pStaff;
		
    	// if this facility still have current service to do
    	// then the staff can still use this facility to do it
    	if (requireStaffToServe && facilityState == FACILITY_STATE.FACILITY_AVAILABLE)
    	{
    		for (int i = 0; i < facilityUserArray.size(); ++i)
        	{
    			PrettyFacilityUser facilityUser = facilityUserArray.elementAt(i);
	            if (facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE
	            		|| facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY)
	            {
	            	if(canStartService())
	            	{
	            		facilityUser.serviceComing();
	            	}
	            }
        	}
    	}
	}
	
	/*
	 * Releases the staff from this facility
	 */
	public void freeUpStaff()
	{

		// staff must be non-null here; the staff is told to leave before the reference is dropped.
		staff.freeMeFromFacility();
    	// set staff
    	staff = null;
	}

    /**
     * The order matters: the overcharge is reset, the state becomes FACILITY_SERVICE_FINISHED and
     * the staff is released before the signal goes out, so listeners see a finished facility with
     * no staff. The special types then override the state: MusicPlayer becomes available at once
     * and Blocker returns to FACILITY_SERVICE_STARTED.
     */
    public void finishServingFacilityUser() {
    	resetOverchargeBonus();
        facilityState = FACILITY_STATE.FACILITY_SERVICE_FINISHED;

        //Notify the staff. Staff can take care of itself
        if (getRequireStaffToServe() && staff != null) {
        	staff.finishedWorking();
        	
        	// set staff
        	staff = null;
        }
        
        //Notify the facility user
        dispatchSignal(PrettyFacility_FinishedServingFacilityUserSignal, this, null);
     
        if (this.specialFacilityType.equals("MusicPlayer"))
        	facilityState = FACILITY_STATE.FACILITY_AVAILABLE;
        
        // serviceStartedTimer is not reset here, so the next update finds the service done again
        // and dispatches the signal again. This repeats until checkAndSetAvailable sees no users
        // and no running sprite actions.
        if (this.specialFacilityType.equals("Blocker"))
        	facilityState = FACILITY_STATE.FACILITY_SERVICE_STARTED;
    	// The service effect is hidden only if it is showing, so facilities without one skip this
    	// step.
    	if (isShowingEffect())
    	{
    		hideEffect();
    	}
    }

    /**
     * Returns the signal that finishServingFacilityUser dispatches with this facility as the
     * sender.
     */
    public Signal finishedServingFacilityUserSignal() {
        return getSignal(PrettyFacility_FinishedServingFacilityUserSignal);
    }



    /*
     * Display bubble on the facility.
     */
    public void displayBubble (String bubbleFile, GAMEOBJECT_BUBBLESTYLE bubbleStyle) {
    	// A per-facility offsets/bubbleX replaces the shared Bubbles offset; only bubbleX is
    	// tested, so a facility that sets bubbleX must also set bubbleY. On HD, 20 pixels are
    	// added to the Y offset in either case. Example: a shared offset of (0, 30) on HD gives
    	// (0, 50).
    	this.setBubbleWithFile(bubbleFile);
    	this.setBubbleStyle(bubbleStyle);

    	// Load facility skin data
        NSDictionary dict = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
        NSDictionary facilityDNA = (NSDictionary)dict.getData(String.format("DNADict/%d", mDnaID));
		
		float additionalOffsetY = 0;
		if (GameUnit.isUsingHD()) additionalOffsetY = 20.0f;
    	
    	if (facilityDNA.getData("offsets/bubbleX") == null)
    		this.setBubbleOffsetInPixel(CGPoint.make(((NSNumber)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("Bubbles/offsetX")).floatValue(), (((NSNumber)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("Bubbles/offsetY")).floatValue()) + additionalOffsetY));
    	else
    		this.setBubbleOffsetInPixel(CGPoint.make(((NSNumber)facilityDNA.getData("offsets/bubbleX")).floatValue(), (((NSNumber)facilityDNA.getData("offsets/bubbleY")).floatValue()) + additionalOffsetY));

    	this.showBubble();
    }
    
    /**
     * Only hides the bubble; unlike cancelFacilityUpgrade, it neither releases the bubble nor
     * changes the state.
     */
    public void cancelFacilitySkinBubble() {
    	this.hideBubble();
    }
    
    @Override
    public void setSpriteWithFile(String filename) {
        // Besides setting the sprite, this records the file in imageName and, for reskinned
        // facilities, in upgradePic, so the upgrade bubble shows the current skin. mDnaID must be
        // set before this is called, because it selects the DNA entry.
        super.setSpriteWithFile(filename);
        
        NSDictionary dict = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
        NSDictionary facilityDNA = (NSDictionary)dict.getData(String.format("DNADict/%d", mDnaID));
        
        imageName = filename;
        
        // if it is reskin case, also change the upgradePic in order to show the correct image in the bubble
        if (facilityDNA.getData("isReskin")!=null && ((NSNumber)facilityDNA.getData("isReskin")).boolValue() == true)
        {
            upgradePic = filename;
        }
    	
    }

	/**
	 * Money, score and exp each get a floating label only if their showReward...Label dictionary
	 * exists, and inside that dictionary every listed key is required. Each label is an image with
	 * the number as a centered child, added to the facility sprite's parent at z 10000000 and then
	 * animated away.
	 */
	public void showRewardLabel(float money, float score, float exp)
	{
		TextFormat labelTextFormat = TextFormatManager.sharedManager().getTextFormat("REWARD_LABEL_TEXT");
		NSDictionary dict = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
		NSDictionary facilityDNA = (NSDictionary)dict.getData(String.format("DNADict/%d", mDnaID));
		
		// money
		if (facilityDNA.getData("showRewardMoneyLabel") != null)
		{
			int r = facilityDNA.getNSNumber("showRewardMoneyLabel/textSetting/red").intValue();
			int g = facilityDNA.getNSNumber("showRewardMoneyLabel/textSetting/green").intValue();
			int b = facilityDNA.getNSNumber("showRewardMoneyLabel/textSetting/blue").intValue();
			String fontName = (String)facilityDNA.getData("showRewardMoneyLabel/textSetting/fontName");
			int fontSize = facilityDNA.getNSNumber("showRewardMoneyLabel/textSetting/fontSize").intValue();
			float textOffsetX = facilityDNA.getNSNumber("showRewardMoneyLabel/textSetting/offsetX").floatValue();
			float textOffsetY = facilityDNA.getNSNumber("showRewardMoneyLabel/textSetting/offsetY").floatValue();
			String	imageName = (String)facilityDNA.getData("showRewardMoneyLabel/imageName");
			float labelOffsetX = facilityDNA.getNSNumber("showRewardMoneyLabel/labelOffsetX").floatValue();
			float labelOffsetY = facilityDNA.getNSNumber("showRewardMoneyLabel/labelOffsetY").floatValue();
			
			DCSprite rewardLabelMoneyImage = new  DCSprite(imageName);
			labelTextFormat.fontFile = fontName;
			labelTextFormat.fontSize = fontSize;
			// Money is shown with no decimals, so 12.6 shows as "13"; score below uses one decimal
			// and exp uses none.
			CCLabel_iPhone rewardLabelMoney = new  CCLabel_iPhone(String.format("%.0f",money), labelTextFormat, false);
			rewardLabelMoney.setColor(ccColor3B.ccc3(r, g, b));
			rewardLabelMoney.setAnchorPoint(0.5f, 0.5f);
			Log.d("reward Label", String.format("image rect = (%.1f,%.1f)",
					 rewardLabelMoneyImage.getContentSize().width,rewardLabelMoneyImage.getContentSize().height));
			
			// Text offsets from the DNA are multiplied by 10 into the image's local coordinates,
			// while the image's own offset is converted from game units.
			rewardLabelMoney.setPosition(textOffsetX*10.0f, textOffsetY*10.0f);
			rewardLabelMoneyImage.addChild(rewardLabelMoney,2);
			
			// add to facility parent
			sprite().getParent().addChild(rewardLabelMoneyImage,10000000);
			// Places the image at the facility sprite's position plus the label offset converted
			// to pixels.
			CGPoint position = CGPoint.ccpAdd(
					CGPoint.ccp(GameUnit.pixelLengthFromUnitLength(labelOffsetX),GameUnit.pixelLengthFromUnitLength(labelOffsetY)),
					sprite().getPosition()
					);
			rewardLabelMoneyImage.setAnchorPoint(0.5f,0.5f);
			rewardLabelMoneyImage.setPosition(position);
			rewardLabelMoneyImage.setVisible(true);
			showRewardLabelAnimation(rewardLabelMoneyImage);
		}
		
		// score
		if (facilityDNA.getData("showRewardScoreLabel") != null)
		{
			int r = facilityDNA.getNSNumber("showRewardScoreLabel/textSetting/red").intValue();
			int g = facilityDNA.getNSNumber("showRewardScoreLabel/textSetting/green").intValue();
			int b = facilityDNA.getNSNumber("showRewardScoreLabel/textSetting/blue").intValue();
			String fontName = (String)facilityDNA.getData("showRewardScoreLabel/textSetting/fontName");
			int fontSize = facilityDNA.getNSNumber("showRewardScoreLabel/textSetting/fontSize").intValue();
			float textOffsetX = facilityDNA.getNSNumber("showRewardScoreLabel/textSetting/offsetX").floatValue();
			float textOffsetY = facilityDNA.getNSNumber("showRewardScoreLabel/textSetting/offsetY").floatValue();
			String	imageName = (String)facilityDNA.getData("showRewardScoreLabel/imageName");
			float labelOffsetX = facilityDNA.getNSNumber("showRewardScoreLabel/labelOffsetX").floatValue();
			float labelOffsetY = facilityDNA.getNSNumber("showRewardScoreLabel/labelOffsetY").floatValue();
			
			DCSprite rewardLabelScoreImage = new  DCSprite(imageName);
			labelTextFormat.fontFile = fontName;
			labelTextFormat.fontSize = fontSize;
			CCLabel_iPhone rewardLabelScore = new  CCLabel_iPhone(String.format("%.1f",score), labelTextFormat, false);
			rewardLabelScore.setColor(ccColor3B.ccc3(r, g, b));
			rewardLabelScore.setAnchorPoint(0.5f, 0.5f);
			rewardLabelScore.setPosition(textOffsetX*10.0f, textOffsetY*10.0f);
			rewardLabelScoreImage.addChild(rewardLabelScore);
			
			// add to facility parent
			sprite().getParent().addChild(rewardLabelScoreImage,10000000);
			CGPoint position = CGPoint.ccpAdd(
					CGPoint.ccp(GameUnit.pixelLengthFromUnitLength(labelOffsetX),GameUnit.pixelLengthFromUnitLength(labelOffsetY)),
					sprite().getPosition()
					);
			rewardLabelScoreImage.setPosition(position);
			rewardLabelScoreImage.setVisible(true);
			showRewardLabelAnimation(rewardLabelScoreImage);
		}
		
		// exp
		if (facilityDNA.getData("showRewardExpLabel") != null)
		{
			int r = facilityDNA.getNSNumber("showRewardExpLabel/textSetting/red").intValue();
			int g = facilityDNA.getNSNumber("showRewardExpLabel/textSetting/green").intValue();
			int b = facilityDNA.getNSNumber("showRewardExpLabel/textSetting/blue").intValue();
			String fontName = (String)facilityDNA.getData("showRewardExpLabel/textSetting/fontName");
			int fontSize = facilityDNA.getNSNumber("showRewardExpLabel/textSetting/fontSize").intValue();
			float textOffsetX = facilityDNA.getNSNumber("showRewardExpLabel/textSetting/offsetX").floatValue();
			float textOffsetY = facilityDNA.getNSNumber("showRewardExpLabel/textSetting/offsetY").floatValue();
			String	imageName = (String)facilityDNA.getData("showRewardExpLabel/imageName");
			float labelOffsetX = facilityDNA.getNSNumber("showRewardExpLabel/labelOffsetX").floatValue();
			float labelOffsetY = facilityDNA.getNSNumber("showRewardExpLabel/labelOffsetY").floatValue();
			
			DCSprite rewardLabelExpImage = new  DCSprite(imageName);
			labelTextFormat.fontFile = fontName;
			labelTextFormat.fontSize = fontSize;
			CCLabel_iPhone rewardLabelExp = new  CCLabel_iPhone(String.format("%.0f",exp), labelTextFormat, false);
			rewardLabelExp.setColor(ccColor3B.ccc3(r, g, b));
			rewardLabelExp.setAnchorPoint(0.5f, 0.5f);
			rewardLabelExp.setPosition(textOffsetX*10.0f, textOffsetY*10.0f);
			rewardLabelExpImage.addChild(rewardLabelExp);
			
			// add to facility parent
			sprite().getParent().addChild(rewardLabelExpImage,10000000);
			CGPoint position = CGPoint.ccpAdd(
					CGPoint.ccp(GameUnit.pixelLengthFromUnitLength(labelOffsetX),GameUnit.pixelLengthFromUnitLength(labelOffsetY)),
					sprite().getPosition()
					);
			rewardLabelExpImage.setPosition(position);
			rewardLabelExpImage.setVisible(true);
			showRewardLabelAnimation(rewardLabelExpImage);
		}
	}
	
	/**
	 * Moves the node up by 2 game units while fading it out, both over 2 seconds with ease-out,
	 * and then calls hideRewardLabel with the node.
	 */
	public void showRewardLabelAnimation(CCNode sender){
		CCSequence shift = CCSequence.actions(
				CCEaseOut.action(CCMoveBy.action(2,
						CGPoint.ccp(0, GameUnit.pixelLengthFromUnitLength(2)))
						)
				);
		
		CCSequence fadeOut = CCSequence.actions(
				CCEaseOut.action(
						CCFadeOut.action(2)
						)
				);
		sender.runAction(
				CCSequence.actions(
						CCSpawn.actions(shift, fadeOut),
						CCCallFuncN.action(this, "hideRewardLabel"))
				);
	}
	
	public void hideRewardLabel(Object sender)
	{
		// Stops, empties and removes the node passed in by CCCallFuncN; sender must be a CCNode.
		CCNode rewardLabel = (CCNode)sender;
		rewardLabel.stopAllActions();
		rewardLabel.removeAllChildren(true);
		rewardLabel.removeFromParentAndCleanup(true);
	}

}
