/*
 * Models a customer-like game object that visits, in order, the facilities listed in its DNA entry
 * in "FacilityUserDNA.plist". init reads the sprite, timings, rewards and facility cycle from that
 * entry. Each visit runs enterFacility, startWaitingForService, startServiceAtFacility,
 * finishedServiceAtFacility and then startWaitingForNextFacility, with mNumOfFacilitUsed acting as
 * the cursor into mFacilityCycle. On each frame, update compares the time elapsed since
 * mStateTimer with the wait and hurry limits, moving first to a hurry state and then to timeOut.
 * Leaving the cycle fires the finished signal and plays a scale-out that ends in
 * finishedDisappearing, which detaches the user from its facility and removes it.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.signal.Signal;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class PrettyFacilityUser extends PrettyObject {
	/**
	 * These names are used both to fetch signals through getSignal and to dispatch them, so the
	 * getters and the dispatch calls stay linked only while the strings match.
	 */
	public static final String		 PrettyFacilityUser_TimeoutSignal				= "PrettyFacilityUser_TimeoutSignal";
	public static final String		 PrettyFacilityUser_FinishedAllServiceSignal	= "PrettyFacilityUser_FinishedAllServiceSignal";
	public static final String		 PrettyFacilityUser_UpateTipSignal				= "PrettyFacilityUser_UpateTipSignal";
	
	/**
	 * Returned by vfxNameForStartServiceAtFacility and used to build the paths
	 * "Effects/SERVE/spriteSheetFile" and "Effects/SERVE/animationFile" in FacilityUserDNA.plist.
	 */
	public static final String PrettyFacilityUser_EFFECT_SERVE = "SERVE";
	
	/**
	 * Set only in init and used to build dictionary paths such as "DNADict/<id>/facilityCycle" and
	 * "DNADict/<id>/picForFacility/...".
	 */
	protected int mDnaID;		// DNAID: which data this object uses.
	
	/**
	 * When true, canEnterFacility ignores the cycle order and asks the target facility's
	 * getCanWildCardEnter instead; init resets it to false.
	 */
	public boolean isWildCard;

	
	
	/**
	 * Indicate if this facilityUser is a character or a menuitem
	 * Character: this PrettyFacilityUser uses an animated sprite sheet
	 * MenuItem: this PrettyFacilityUser uses a single picture
	 */
	protected boolean mIsCharacter;
	/**
	 * Changing this after init does not rebuild the sprite; enterFacility and
	 * finishedServiceAtFacility read it only to decide whether to swap pictures.
	 */
	public void setIsCharacter(boolean isCharacter){
		mIsCharacter = isCharacter;
	}
	public boolean isCharacter(){
		return mIsCharacter;
	}
	
	
	// 分派給此人的設施
	protected PrettyFacility mFacility;
	/**
	 * Only stores the reference; unlike enterFacility, it notifies neither the old facility nor
	 * the new one.
	 */
	public void setFacility(PrettyFacility facility) {mFacility = facility;}
	public PrettyFacility getFacility() {return mFacility;}
	
	public int getDnaID() { return mDnaID;}
	
	
	// Profit if this facility user finished
	protected float			mProfit;
	public void setProfit(float profit) {mProfit = profit;}
	public float getProfit() {return mProfit;}
	
	protected float			mFinishedExp;
	public float getFinishedExp() {return mFinishedExp;}
	public void setFinishedExp(float exp) {mFinishedExp = exp;}
	
	/**
	 * Has no setter here; init loads it from the required "timeoutExp" entry.
	 */
	protected float			mTimeoutExp;
	public float getTimeoutExp() {return mTimeoutExp;}
	
	/**
	 * init sets it to 0 when the DNA entry has no "timeoutScore".
	 */
	protected float			mTimeoutScore;
	public float getTimeoutScore() {return mTimeoutScore;}
	public void setTimeoutScore(float score) {mTimeoutScore = score;}
	
	protected float mScore;
	public void setScore(float score) {mScore = score;}
	public float getScore() {return mScore;}

	protected CGPoint		mSnappingPosition; // 此人在裝潢時的位置
	/**
	 * Both the setter and the getter make a new point, so callers cannot change the stored
	 * position through a point they pass in or receive; init starts it at the origin.
	 */
	public void setSnappingPosition(CGPoint pos) {mSnappingPosition = CGPoint.make(pos.x, pos.y);}
	public CGPoint getSnappingPosition() {return CGPoint.make(mSnappingPosition.x, mSnappingPosition.y);}

	/**
	 * Holds the stage time at which the current waiting state began; update subtracts it from the
	 * current stage time to get the elapsed wait.
	 */
	protected float mStateTimer; // 計時器
	public void setStateTimer(float stateTimer) {mStateTimer = stateTimer;}
	public float getStateTimer() {return mStateTimer;}
	
	protected float mMaxWaitTime; // 最長等待新服務時間(超過後進入催促狀態)
	public void setMaxWaitTime(float maxWaitTime) {mMaxWaitTime = maxWaitTime;}
	public float getMaxWaitTime() {return mMaxWaitTime;}
	
	/**
	 * update uses this limit in three waiting states: wait-for-service, wait-for-service-hurry and
	 * wait-for-next-facility-hurry; only wait-for-next-facility uses mMaxWaitTime.
	 */
	protected float mMaxHurryTime; // 催促狀態的最長等待時間
	public void setMaxHurryTime(float maxHurryTime) {mMaxHurryTime = maxHurryTime;}
	public float getMaxHurryTime() {return mMaxHurryTime;}

	// 本客人在離開前有無被skip過
	protected boolean		mPerfect;
	public void setPerfect(boolean perfect) {mPerfect = perfect;}
	public boolean getPerfect() {return mPerfect;}
	
	// 本次停的設施數量
	public int 						mNumOfFacilitUsed;
	/**
	 * init clears both links to null; they change only through setMaster and setPet.
	 */
	protected PrettyFacilityUser	mMaster; // 母體設施客
	protected PrettyFacilityUser	mPet; // 寵物設施客
	
	protected boolean	mIsVIP;
	/**
	 * Entries may be NSNumber or numeric String, and getNextFacilityDNAID accepts both; the setter
	 * stores the given array reference.
	 */
	protected NSArray					mFacilityCycle;
	public void setFacilityCycle(NSArray cycle){mFacilityCycle = cycle;}
	/**
	 * Get PrettyFacilityUser's cycle, which indicate what order this facilityUser will execute facility.
	 * @return NSArray of DNAIDs as NSNumber or String.
	 */
	public NSArray getFacilityCycle(){return mFacilityCycle;}

	/**
	 * init parses this from a String entry "moneyFactor", while scoreFactor is read as an
	 * NSNumber; both default to 1.0 when the entry is absent.
	 */
	protected float mMoneyFactor;
	public void setMoneyFactor(float factor){mMoneyFactor = factor;}
	public float getMoneyFactor(){return mMoneyFactor;}
	
	protected float mScoreFactor;
	public void setScoreFactor(float factor){mScoreFactor = factor;}
	public float getScoreFactor(){return mScoreFactor;}
	/**
	 * Indicate whether tip display is on / off
	 */
	protected boolean mIsTipOn;
	public void setIsTipOn(boolean tipOn){mIsTipOn = tipOn;}
	public boolean isTipOn(){return mIsTipOn;}
	
	/**
	 * Returns the same named signal as timeoutSignal(); the other two getters below pair with
	 * their counterparts in the same way.
	 */
	public Signal getTimeoutSignal() {
		return getSignal(PrettyFacilityUser_TimeoutSignal);
	}
	
	public Signal getFinishedAllServiceSignal() {
		return getSignal(PrettyFacilityUser_FinishedAllServiceSignal);
	}
	
	public Signal getUpdateTipSignal() {
		return getSignal(PrettyFacilityUser_UpateTipSignal);
	}
	
	// 狀態
	protected FACILITY_USER_STATE	mFacilityUserState;	
	/**
	 * Each state change in this class goes through here, so each one also toggles the tip: the
	 * four waiting states call updateTip, and any other state removes the tip sprite.
	 */
	public void setFacilityUserState(FACILITY_USER_STATE state) {
		mFacilityUserState = state;
		switch (mFacilityUserState) {
		case FACILITY_USER_WAIT_FOR_SERVICE:
		case FACILITY_USER_WAIT_FOR_SERVICE_HURRY:
		case FACILITY_USER_WAIT_FOR_NEXT_FACILITY:
		case FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY:
			updateTip();
			break;
		default:
			removeTip();
			break;
		}
		
	}
	public FACILITY_USER_STATE getFacilityUserState() {return mFacilityUserState;}
	
	
	/**
	 * init assigns this only when "VIPPic" is present, so otherwise it keeps its earlier value.
	 */
	protected String			mVIP_pic; //VIP的picture
	public void setIsVIP(boolean isVIP) { mIsVIP = isVIP; }
	public boolean isVIP() { return mIsVIP; }
	public void setVIP_pic(String pic) { mVIP_pic = pic; }
	public String getVIP_pic() { return mVIP_pic; }
	
	public void setMaster(PrettyFacilityUser master) {mMaster = master;}
	public PrettyFacilityUser getMaster() {return mMaster;}
	public void setPet(PrettyFacilityUser pet) {mPet = pet;}
	public PrettyFacilityUser getPet() {return mPet;}
	
	
	/**
	 * All setup lives in the public init; the constructor only forwards to it.
	 */
	public PrettyFacilityUser(int pDNAID, CGPoint pPosition) {
		init(pDNAID, pPosition);
	}
	
	/**
	 * Resets links and tip first, then reads "DNADict/<id>". The keys anchorPoint/x and y,
	 * maxWaitTime, maxHurryTime, profit, finishedExp, timeoutExp and score are cast without a
	 * presence check, while the optional keys fall back to defaults.
	 */
	public void init (int pDNAID, CGPoint pPosition) {
		// Init common parameters for both character and menuitem.
		mDnaID = pDNAID;
		
		setStartingPosition(pPosition);
		setFacility(null);
		setMaster(null);
		setPet(null);
		setIsTipOn(false);
		setTipSprite(null);
		
		NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("DNADict/" + pDNAID) ;
		// initSprite
		if (dnaDict.objectForKey("isCharacter") != null) {
			mIsCharacter = ((NSNumber)dnaDict.objectForKey("isCharacter")).boolValue();
		}
		else {
			mIsCharacter = false;
		}
		
		if (mIsCharacter) {
			// Clears mSprite before initSprite builds the animated sprite from the sprite sheet
			// and animation file; characters start HIDDEN.
			mSprite = null;
			initSprite((String)dnaDict.objectForKey("spriteSheetFile"), (String)dnaDict.objectForKey("animationFile"));
			mSprite.setPosition(GameUnit.pixelFromUnit(pPosition));
			mSprite.setAnchorPoint(CGPoint.make(((NSNumber)dnaDict.getData("anchorPoint/x")).floatValue(), ((NSNumber)dnaDict.getData("anchorPoint/y")).floatValue()));
			setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_HIDDEN);
			resetAction();
			// "walkUPS" is in game units and is converted to pixels, and it takes precedence over
			// "walkPPS", which is already in pixels; with neither key, walkPPS keeps its earlier
			// value.
			if (dnaDict.getData("walkUPS") != null) {
				walkPPS = GameUnit.pixelLengthFromUnitLength(((NSNumber)dnaDict.getData("walkUPS")).floatValue());
			}
			else if (dnaDict.getData("walkPPS") != null) {
				walkPPS = ((NSNumber)dnaDict.getData("walkPPS")).floatValue();
			}
		}
		else {
			setSpriteWithFile((String)dnaDict.objectForKey("pic"));
			// A menu item starts in WAIT_FOR_NEXT_FACILITY, which is one of the two states in
			// which canDrag lets it be dragged.
			setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY);
		}
		
		// Runs for both kinds, so for characters it repeats the position and anchor set above.
		mSprite.setPosition(GameUnit.pixelFromUnit(pPosition));
		mSprite.setAnchorPoint(CGPoint.make(((NSNumber)dnaDict.getData("anchorPoint/x")).floatValue(), ((NSNumber)dnaDict.getData("anchorPoint/y")).floatValue()));
		
	    // Drag
	    dragEnable(true);
	    dragDefaultOffset(CGPoint.make(0.0f, 25.0f));
	    mSprite.setTouchPriorityOffset(1049600);
	    
		// Init common parameters for both character and menuitem.
		mMaxWaitTime = ((NSNumber)dnaDict.getData("maxWaitTime")).floatValue();
		mMaxHurryTime = ((NSNumber)dnaDict.getData("maxHurryTime")).floatValue();		
		mPerfect = true;
		
		setProfit(((NSNumber)dnaDict.getData("profit")).floatValue());
		mFinishedExp = ((NSNumber)dnaDict.getData("finishedExp")).floatValue();
		mTimeoutExp = ((NSNumber)dnaDict.getData("timeoutExp")).floatValue();
		if (dnaDict.getData("timeoutScore") != null)
			mTimeoutScore = ((NSNumber)dnaDict.getData("timeoutScore")).floatValue();
		else
			mTimeoutScore = 0f;
		
		if (dnaDict.getData("moneyFactor") != null)
		{
			// Parsed with Float.parseFloat, so a non-numeric string throws NumberFormatException.
			mMoneyFactor = Float.parseFloat((String)dnaDict.getData("moneyFactor"));
		}
		else
		{
			mMoneyFactor = 1.0f;
		}
		if (dnaDict.getData("scoreFactor") != null)
			mScoreFactor = ((NSNumber)dnaDict.getData("scoreFactor")).floatValue();
		else
			mScoreFactor = 1.f;
		
		mScore = ((NSNumber)dnaDict.getData("score")).floatValue();				
		mSnappingPosition = CGPoint.zero();
		
		if (dnaDict.getData("isVIP") != null)
			mIsVIP = ((NSNumber)dnaDict.getData("isVIP")).boolValue();
		else
			mIsVIP = false;
		
		if (dnaDict.getData("VIPPic") != null)
		{
			mVIP_pic = (String)dnaDict.getData("VIPPic");	
		}

		
		NSDictionary facilityDict;
		
	    // Reads the cycle from the same DNA entry as dnaDict, addressed by its full path from the
	    // top-level dictionary.
	    facilityDict = PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist");
	    setFacilityCycle((NSArray)facilityDict.getData("DNADict/"+Integer.toString(mDnaID)+"/facilityCycle"));
		
		
		// The wildcard flag and cycle cursor are reset last, so calling init again restarts the
		// cycle at its first entry.
		isWildCard = false;
		mNumOfFacilitUsed = 0;
	}
	
	/**
	 * Releases only the tip sprite, and only if it has a parent.
	 */
	public void dealloc() {
		removeTip();
	}
	
	@Override
	public boolean canDrag() {
		// While the engine is paused, a drag snaps back to its pre-drag position and is refused;
		// otherwise only the two wait-for-next-facility states defer to the superclass, and every
		// other state refuses.
		boolean bRet = false;
		if (DCGraphicEngine.sharedManager().isPausing()) {
			restorePositionBeforeDragging();
		}
		else {
			if (getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY || getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY ) {
				bRet = super.canDrag();
			}
		}
		return bRet;
	}
	
	/**
	 * 取得此人下一個服務設施ID。如果此人所有的設施都做過了，則取得 index = -1
	 * @return 設施ID
	 */
	public int getNextFacilityDNAID() {
		// Stays -1 when the cursor is at or past the end of the cycle, including for an empty
		// cycle. Callers should note that this method can move mNumOfFacilitUsed.
		int result = -1;
		
		if(mNumOfFacilitUsed < mFacilityCycle.count()) {
			// When the user is waiting for the next facility while still sitting in the facility
			// that the current cycle entry names, the cursor jumps to the last cycle entry. With a
			// cycle of 4 entries, mNumOfFacilitUsed becomes 3 and the last entry's ID is returned.
			// This test reads the entry as either NSNumber or numeric String.
			Object curCycle = mFacilityCycle.objectAtIndex(mNumOfFacilitUsed);
			if( ((mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY) 
					|| (mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY) ) 
					&& (mFacility != null) && (((curCycle instanceof String) ? Integer.parseInt((String) curCycle) : ((NSNumber) curCycle).intValue()) == mFacility.getDnaID()) ) {
				mNumOfFacilitUsed = mFacilityCycle.count() - 1;
				Object fcycle = mFacilityCycle.objectAtIndex(mFacilityCycle.count() - 1);
				if (fcycle instanceof String) {
					result = Integer.parseInt((String) fcycle);
				}
				else {
					result = ((NSNumber) fcycle).intValue() ;
				}
			} else {
				// Normal case: returns the entry at the cursor without advancing it; only
				// finishedServiceAtFacility advances the cursor.
				Object fcycle = mFacilityCycle.objectAtIndex(mNumOfFacilitUsed);
				if (fcycle instanceof String) {
					result = Integer.parseInt((String) fcycle);
				}
				else {
					result = ((NSNumber) fcycle).intValue() ;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Indicate if this facility user can enter another facility or not. 
	 * @param pFacility Facility try to enter
	 * @return
	 */
	public boolean canEnterFacility(PrettyFacility pFacility) {
		boolean result = false;
		
		// A wildcard user may enter any facility other than its current one, provided the facility
		// allows wildcards and the user has not timed out; a null facility is refused.
		if(isWildCard) {
			if ((pFacility != null) && (pFacility != mFacility) && (getFacilityUserState() != FACILITY_USER_STATE.FACILITY_USER_TIMEOUT)) {
				result = pFacility.getCanWildCardEnter();
			}
		} 
		else {
			// pFacility is dereferenced here, so non-wildcard callers must pass a non-null
			// facility.
			if (getNextFacilityDNAID() == pFacility.mDnaID) {
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * Enter the facility. Remove from old facility, assign new facility as new mFacility.
	 * This will also change facility user sprite according to different facility.
	 * @param pFacility
	 * @param stageTime
	 */
	public void enterFacility(PrettyFacility pFacility, float stageTime) {
		// The old facility is told about the departure before the reference is replaced, so it can
		// drop this user from its own bookkeeping.
		if(mFacility != null) {
			mFacility.facilityUserLeft(this);
			setFacility(null);
		}
		
		mFacility = pFacility;
		
		// Change sprite only when facility user is not character. 
		if (!isCharacter()) {
			NSDictionary dnaDict = ((NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("DNADict/"+Integer.toString(mDnaID) ));
			changeSprite((String)dnaDict.getData("picForFacility/"+Integer.toString(pFacility.getDnaID())+"/picEnter"));
			mSprite.setAnchorPoint(CGPoint.make(((NSNumber)dnaDict.getData("anchorPoint/x")).floatValue(), ((NSNumber)dnaDict.getData("anchorPoint/y")).floatValue()));
			mSprite.setPosition(CGPoint.make(pFacility.sprite().getPosition().x + pFacility.getFacilityUserPosOffset().x, pFacility.sprite().getPosition().y + pFacility.getFacilityUserPosOffset().y));
		}
		
		// The waiting state and timer are set before facilityUserEntered runs, so the facility
		// already sees WAIT_FOR_SERVICE.
		startWaitingForService(stageTime);
		
		mFacility.facilityUserEntered(this, stageTime);
	}
	
	/**
	 * Return effect name when start service at some facility.
	 * @param pFacility
	 * @return
	 */
	public String vfxNameForStartServiceAtFacility(PrettyFacility pFacility) {
		// Returns "SERVE" whatever the facility; if a subclass returns null,
		// startServiceAtFacility skips the effect.
		return PrettyFacilityUser_EFFECT_SERVE;
	}

	/**
	 * Start service at some facility.
	 * @param pFacility
	 */
	public void startServiceAtFacility(PrettyFacility pFacility) {
		// USING_SERVICE is not a waiting state, so this call also removes the tip, and update
		// stops counting down.
		setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_USING_SERVICE);
		
		String vfxName = vfxNameForStartServiceAtFacility(pFacility);
		if (vfxName != null) {
			// Loads the effect's sprite sheet and animation from "Effects/<name>/..." and shows it
			// with the "DOWN" action, offset by half the sprite's height ratio.
			initEffectWithSpriteSheetFile(
					(String)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("Effects/" + vfxName + "/spriteSheetFile"), 
					(String)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("Effects/" + vfxName + "/animationFile"));
			setEffectAnimationWithAction(vfxName, "DOWN");
			setEffectOffsetInRatio(CGPoint.make(0, 0.5f));
			showEffect();
		}
		hideBubble();
	}
	
	/**
	 * Called when finished service at some facility.
	 * @param pFacility the facility finished.
	 */
	public void finishedServiceAtFacility(PrettyFacility pFacility) {
		// Releases the effect started in startServiceAtFacility; menu items then switch to the
		// facility's "picDone" picture.
		releaseEffect();
		
		// Change sprite only when facility user is not character. 
		if (!isCharacter()) {
			NSDictionary dnaDict = ((NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("DNADict/"+Integer.toString(mDnaID) ));
			changeSprite((String)dnaDict.getData("picForFacility/"+Integer.toString(pFacility.getDnaID())+"/picDone"));
			mSprite.setAnchorPoint(CGPoint.make(((NSNumber)dnaDict.getData("anchorPoint/x")).floatValue(), ((NSNumber)dnaDict.getData("anchorPoint/y")).floatValue()));
			mSprite.setPosition(CGPoint.make(pFacility.sprite().getPosition().x + pFacility.getFacilityUserPosOffset().x, pFacility.sprite().getPosition().y + pFacility.getFacilityUserPosOffset().y));
		}

		// After this increment, the next startWaitingForNextFacility sees the following cycle
		// entry, so the caller's order decides which facility comes next.
		mNumOfFacilitUsed++;
	}
		
	/**
	 * Start waiting for next facility
	 * @param stageTime
	 * @return
	 */
	public boolean startWaitingForNextFacility(float stageTime) {
		boolean result = false;
		
		int nextFacilityDNAID = getNextFacilityDNAID();
		// A negative ID means the cycle is finished: the finished signal fires, the disappear
		// animation starts, and the method returns false.
		if (nextFacilityDNAID >= 0) {
			mStateTimer = stageTime;
			setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY);
			// For wildcards, a missing canWildCardEnter counts as false; when the flag is false
			// this branch leaves the current bubble as it is.
			if (isWildCard) {
				NSNumber canWildCardEnter = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getNSNumber(String.format("DNADict/%d/canWildCardEnter", nextFacilityDNAID));
				if (canWildCardEnter == null)
				{
					canWildCardEnter = NSNumber.numberWithBoolean(false);
				}
				if (canWildCardEnter.boolValue() == true)
				{
					hideBubble();
					if (PrettyManager.sharedManager().getDNADict("ConsumableItem.plist").getData("DNADict/WildcardFacility/bubbleImageName") != null) {
						displayBubble((String)PrettyManager.sharedManager().getDNADict("ConsumableItem.plist").getData("DNADict/WildcardFacility/bubbleImageName"), GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE);					
					}
				}
			}
			else {
				// Shows the next facility's "userBubbleHint"; displayBubble ignores a null or
				// empty name.
				displayBubble((String)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict/"+Integer.toString(nextFacilityDNAID)+"/userBubbleHint"), GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE);
			}
			
			result = true;
		}
		else {
			dispatchSignal(PrettyFacilityUser_FinishedAllServiceSignal, this, null);
			disappear();
		}

		return result;
	}

	/**
	 *  Start waiting for next facility hurry
	 * @param stageTime
	 * @return
	 */
	public boolean startWaitingForNextFacilityHurry(float stageTime) {
		// Mirrors startWaitingForNextFacility with the hurry bubble names and the high-speed
		// style, and also clears mPerfect. When no next facility remains it only returns false,
		// with no signal and no disappear.
		boolean result = false;
		
		int nextFacilityDNAID = getNextFacilityDNAID();
		if (nextFacilityDNAID >= 0) {
			mPerfect = false;
			mStateTimer = stageTime;
			setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY);
			if (isWildCard) {
				NSNumber canWildCardEnter = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getNSNumber(String.format("DNADict/%d/canWildCardEnter", nextFacilityDNAID));
				if (canWildCardEnter == null)
				{
					canWildCardEnter = NSNumber.numberWithBoolean(false);
				}
				if (canWildCardEnter.boolValue() == true)
				{
					hideBubble();
					if (PrettyManager.sharedManager().getDNADict("ConsumableItem.plist").getData("DNADict/WildcardFacility/hurryBubbleImageName") != null) {
						displayBubble((String)PrettyManager.sharedManager().getDNADict("ConsumableItem.plist").getData("DNADict/WildcardFacility/hurryBubbleImageName"), GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE_HIGHSPEED);					
					}
				}
			}
			else {
				displayBubble((String)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict/"+Integer.toString(nextFacilityDNAID)+"/userBubbleHintHurry"), GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE_HIGHSPEED);
			}
			result = true;
		}

		return result;
	}

	/**
	 * 開始等待服務
	 * 如果被重新分派，將初始化偵測開始等待服務的等待時間
	 * @param stageTime
	 */
	public void startWaitingForService(float stageTime) {
		mStateTimer = stageTime;
		setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE);
		
		// The bubble image comes from "Bubbles/picDict/waitForService" in FacilityUserDNA.plist.
		displayBubble((String)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("Bubbles/picDict/waitForService"), GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE);
	}
	
	/**
	 * Like startWaitingForService but clears mPerfect and uses the hurry picture, keeping the
	 * normal LOOPSCALE style, unlike the next-facility hurry bubble.
	 */
	public void startWaitingForServiceHurry(float stageTime) {
		mPerfect = false;
		mStateTimer = stageTime;
		setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY);

		displayBubble((String)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("Bubbles/picDict/waitForServiceHurry"), GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE);
	}

	/**
	 * 服務即將到來：隱藏泡泡與小費
	 */
	public void serviceComing() {
		// SERVICE_COMING is not a waiting state, so update stops counting down; the state setter
		// already removes the tip, and it is removed again below.
		setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_SERVICE_COMING);
		
		hideBubble();
		removeTip();
	}
	
	/**
	 * 客人時間用完逃離店面
	 */
	public void timeOut() {
		// TIMEOUT makes update stop acting, canDrag refuse, and wildcard entry refuse. An active
		// drag is cancelled before the timeout bubble appears.
		setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_TIMEOUT);
		if (isDragging())
		{
			restorePositionBeforeDragging();
		}
		displayBubble((String)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("Bubbles/picDict/timeout"), GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPROTATE);
		
		// Dispatched after the state and bubble change, so listeners already see TIMEOUT; only
		// menu items are tinted gray afterwards.
		dispatchSignal(PrettyFacilityUser_TimeoutSignal, this, null);

		// Change sprite's color to gray.
		if ( ! (isCharacter()) ) {
			mSprite.setColor(ccColor3B.ccGRAY);
		}
	}
	
	/**
	 * 整個人物消失
	 */
	public void disappear() {
		setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_REMOVING);
		hideBubble();
		setIsTipOn(false);
		
		// The sprite scales up to 1.2 over 0.4 s, then down to 0.001 over 0.2 s, then CCCallFunc
		// invokes finishedDisappearing by name, so that method name must stay as it is.
		mSprite.runAction(CCSequence.actions(
				CCScaleTo.action(0.4f, 1.2f),
				CCScaleTo.action(0.2f, 0.001f),
				CCCallFunc.action(this, "finishedDisappearing")
				));
	}
	
	public void finishedDisappearing() {
		// Runs after the animation: the facility is told the user left, so it drops this user, and
		// then remove() takes the object out.
		setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_REMOVED);
		
		
		if(mFacility != null) {
			mFacility.facilityUserLeft(this);
			mFacility = null;
		}
		
		remove();
	}
	

	public Signal timeoutSignal() {
		return getSignal(PrettyFacilityUser_TimeoutSignal);
	}
	
	public Signal finishedAllServiceSignal() {
		return getSignal(PrettyFacilityUser_FinishedAllServiceSignal);
	}
	
	public Signal updateTipSignal() {
		return getSignal(PrettyFacilityUser_UpateTipSignal);
	}
	
	public void displayBubble(String bubbleFile, GAMEOBJECT_BUBBLESTYLE style){
		// String.matches("") is a regex test that is true only for the empty string, so both null
		// and "" skip the whole bubble setup.
		if ((bubbleFile != null) && !(bubbleFile.matches(""))) {
			setBubbleWithFile(bubbleFile);
			setBubbleStyle(style);
			
			NSDictionary dnaDict = ((NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("DNADict/"+Integer.toString(mDnaID) ));
			NSDictionary pDict = PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist");
			float additionalOffsetY;
			// HD screens add 20 to the Y offset, but only in the two pixel-offset branches below;
			// for example a bubbleY of 30 becomes 50.
			if (GameUnit.isUsingHD()) {
				additionalOffsetY = 20;
			}
			else {
				additionalOffsetY = 0;
			}
			
			// Offset sources are tried in order: per-DNA pixel offsets, global pixel offsets,
			// per-DNA unit offsets, then global unit offsets; if none exist, the earlier bubble
			// offset stays.
			if ((dnaDict.getData("offsets/bubbleX") != null) && (dnaDict.getData("offsets/bubbleY") != null)) {
				float offsetX = ((NSNumber)dnaDict.getData("offsets/bubbleX")).floatValue();
				float offsetY = ((NSNumber)dnaDict.getData("offsets/bubbleY")).floatValue() + additionalOffsetY;
				setBubbleOffsetInPixel(CGPoint.make(offsetX, offsetY));
			}
			else if ((pDict.getData("Bubbles/offsetX") != null) && (pDict.getData("Bubbles/offsetY") != null)) {
				float offsetX = ((NSNumber)pDict.getData("Bubbles/offsetX")).floatValue();
				float offsetY = ((NSNumber)pDict.getData("Bubbles/offsetY")).floatValue() + additionalOffsetY;
				setBubbleOffsetInPixel(CGPoint.make(offsetX, offsetY));
			}
			else if ((dnaDict.getData("offsets/unitBubbleX") != null) && (dnaDict.getData("offsets/unitBubbleY") != null)) {
				float offsetX = ((NSNumber)dnaDict.getData("offsets/unitBubbleX")).floatValue();
				float offsetY = ((NSNumber)dnaDict.getData("offsets/unitBubbleY")).floatValue();
				setBubbleOffsetInPixel(CGPoint.make(GameUnit.pixelLengthFromUnitLength(offsetX), GameUnit.pixelLengthFromUnitLength(offsetY)));
			}
			else if ((pDict.getData("Bubbles/unitOffsetX") != null) && (pDict.getData("Bubbles/unitOffsetY") != null)) {
				float offsetX = ((NSNumber)pDict.getData("Bubbles/unitOffsetX")).floatValue();
				float offsetY = ((NSNumber)pDict.getData("Bubbles/unitOffsetY")).floatValue();
				setBubbleOffsetInPixel(CGPoint.make(GameUnit.pixelLengthFromUnitLength(offsetX), GameUnit.pixelLengthFromUnitLength(offsetY)));
			}
			
			showBubble();
		}
	}

	@Override
	public void update(float stageTime) {
		// The facility's getPatientTimeIncreased extends each limit. Example: mMaxWaitTime 10,
		// bonus 2 and timer 100 give delta 12 at stage time 112, which reaches the limit 12 and
		// starts the hurry state with the timer reset to 112.
		switch (mFacilityUserState) {
		case FACILITY_USER_WAIT_FOR_SERVICE: {
			float delta = stageTime - mStateTimer;
			float timeLimit = mMaxHurryTime + (mFacility != null? mFacility.getPatientTimeIncreased():0.0f);
			if (delta >= timeLimit) {
				startWaitingForServiceHurry(stageTime);
			}
			break;
		}
		case FACILITY_USER_WAIT_FOR_SERVICE_HURRY: {
			float delta = stageTime - mStateTimer;
			float timeLimit = mMaxHurryTime + (mFacility != null? mFacility.getPatientTimeIncreased():0.0f);
			if (delta >= timeLimit) {
				timeOut();
			}
			break;
		}
		case FACILITY_USER_WAIT_FOR_NEXT_FACILITY: {
			float delta = stageTime - mStateTimer;
			float timeLimit = mMaxWaitTime + (mFacility != null? mFacility.getPatientTimeIncreased():0.0f);
			if (delta >= timeLimit) {
				// If no next facility remains this returns false without changing state or timer,
				// so the same check repeats on later frames.
				startWaitingForNextFacilityHurry(stageTime);
			}
			break;
		}
		case FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY: {
			float delta = stageTime - mStateTimer;
			float timeLimit = mMaxHurryTime + (mFacility != null? mFacility.getPatientTimeIncreased():0.0f);
			if (delta >= timeLimit) {
				timeOut();
			}
			break;
		}
		default:
			break;
		}
		
		
		// The superclass update runs after the state checks, including for states that take no
		// action here.
		super.update(stageTime);	
	}
	
	// Tip Displaying
	
	protected DCAnimatedSprite mTipSprite;
	public void setTipSprite(DCAnimatedSprite tipsprite) {mTipSprite = tipsprite;}
	public DCSprite getTipSprite() {return mTipSprite;}
	
	/**
	 * Init tip sprite if not initialized
	 */
	public void initTip() {
		// Created once, and only if "sprite/tipSprite" is configured; it is anchored at its left
		// middle and ignores touches, but nothing here adds it to a parent.
		if (mTipSprite == null) {
			if (PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("sprite/tipSprite") != null) {
				mTipSprite = new DCAnimatedSprite((String)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("sprite/tipSprite"), true);
				mTipSprite.setAnchorPoint(CGPoint.make(0.f, 0.5f));
				mTipSprite.setUserInteractionEnabled(false);
			}
		}
	}
	
	/**
	 * Remove tip sprite
	 */
	public void removeTip() {
		// Acts only when the sprite has a parent, so a tip that was created but never added stays
		// referenced.
		if ( (mTipSprite != null) && (mTipSprite.getParent() != null) ) {
			mTipSprite.stopAllActions();
			mTipSprite.getParent().removeChild(mTipSprite, true);
			mTipSprite = null;
		}
	}
	
	/**
	 * mIsTipOn is set before updateTip, so turning tips on fires the update signal right away.
	 */
	public void tipOn(boolean value) {
		if (value) {
			mIsTipOn = true;
			initTip();
			updateTip();
		}
		else {
			mIsTipOn = false;
			removeTip();
		}
	}
	
	public void centerTip()
	{
		// Dereferences mTipSprite, so initTip must have created it.
		mTipSprite.setPosition(mSprite.getPosition());
	}
	
	public void updateTip() {
		if (isTipOn()) {
			// Listeners of this signal do the actual tip display; this class only announces the
			// update.
			dispatchSignal(PrettyFacilityUser_UpateTipSignal, this, null);
		}
	}
	protected DCSprite moneyItemEffect;		
	/**
	 * Runs only when ConsumableItem.plist has SpawnBoost/moneyIconImageName. The icon is created
	 * once as a child of this sprite, at zero opacity and half the image scale.
	 */
	public void showMoneyItemEffect() 
	{	
		
		if(PrettyManager.sharedManager().getDNADict("ConsumableItem.plist").getData("DNADict/SpawnBoost/moneyIconImageName")!=null )
		{
			
			if( moneyItemEffect == null )
			{
				String iconName = (String)PrettyManager.sharedManager().getDNADict("ConsumableItem.plist").getData("DNADict/SpawnBoost/moneyIconImageName");
			
				moneyItemEffect = new DCSprite(iconName);
				moneyItemEffect.setOpacityModifyRGB(false);
				moneyItemEffect.setOpacity(0);
				moneyItemEffect.setScale(GameUnit.getImageScale().width*0.5f);
				this.sprite().addChild(moneyItemEffect);
			}
			
			// Each call moves the icon back to the sprite's center, fades it in over 0.1 s, then
			// raises it 7 game units while fading it out over 1 s.
			moneyItemEffect.setPosition(this.sprite().centerPoint());
			moneyItemEffect.setAnchorPoint(this.sprite().getAnchorPoint());
			moneyItemEffect.runAction(CCSequence.actions(
										CCFadeIn.action(0.1f),
										CCSpawn.actions(CCMoveTo.action(1.f,CGPoint.ccpAdd(moneyItemEffect.getPosition(), CGPoint.ccp(0, GameUnit.pixelLengthFromUnitLength(7.f)))),CCFadeOut.action(1.f))
										));
		}
	}
	
	@Override
	public void showBubble() {
		super.showBubble();

		// While not dragging, touch priority follows the sprite's position.
		if (mBIsDragging == false) {
			CGPoint pos = sprite().getPosition();
			sprite().resetTouchPriority(Math.round(pos.x + pos.y * 1024.0f), true);
			bubbleSprite().resetTouchPriority(Math.round(pos.x + pos.y * 1024.0f), true);
		}
	}
}
