package com.velvovan.prettytemplate;

import com.velvovan.PathFindingSystem.PathFindingManager;
import com.velvovan.PathFindingSystem.PathMap;
import com.velvovan.PathFindingSystem.Waypoint;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageMenuBar;
import com.velvovan.dcgt.stage.CCStageUpgradeView;
import com.velvovan.dcgt.stage.SHOP_STATE;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestController;
import com.velvovan.prettytemplate.QuestSystem.QuestItemProtocol;
import com.velvovan.sound.SoundEngine;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import muneris.android.core.Muneris;
import org.cocos2d.actions.ease.CCEaseBackOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;

public class PrettyStage implements QuestItemProtocol {

    public int mDnaID;
    public int mLevel;
    public int mExp;
    public int mMoney;
    public int mDay;
    public float mScore;
    public float stageTime;
    public float mGameSpeed;

    public boolean isAutoPlay;
    public boolean isUsingConsumableItem;

    public Vector<PrettyStaff> mStaffArray;
    public Vector<PrettyFacility> mFacilityArray;
    public Vector<PrettyObject> mStageObjectArray;

    public CCStageMenuBar topMenuBar;
    public CCStageUpgradeView UpgradeView;
    public PathMap map;
    public PrettyQuestController mQuestController;
    public StageViewController stageViewController;

    public void quitGame() {
        NSNumber isStoreView = (NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(
                "DNADict/" + mDnaID + "/" + "isStoreView");
        if (isStoreView != null)
        {
            if (isStoreView.boolValue())
            {
                if (this.UpgradeView != null)
                {
                    if (this.UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
                    {
                        this.UpgradeView.restoreSkin();
                    }
                }
            }
        }
        if (mQuestController != null) {
            mQuestController = null;
        }

        // The consumable-item manager is released only if this stage used it.
        if (this.isUsingConsumableItem)
        {
            PrettyConsumableItemController.sharedManager().stopAndRemoveAllEvent();
            PrettyConsumableItemController.releaseManager();
        }

        this.removeAllSignal();

        // Data is saved before the view list is cleared and the controller returns to the map
        // state.
        this.saveStageAllDataToProfile();

        ((RootActivity)NSObject.sharedActivity).activeViewList.removeAll(((RootActivity)NSObject.sharedActivity).activeViewList);
        ((RootActivity)NSObject.sharedActivity).activeViewListIndex = 0;

        if (this.stageViewController != null) {
            this.stageViewController.dismissAndBackToProgramState(PROGRAM_STATE.PROGRAM_MAP_STATE);
        }

        ((RootActivity)NSObject.sharedActivity).showMunerisFeaturedApp("quitStage");
    }

    /* Set Money */
    public int addMoney(int pMoney)
    {
        // Money is added without a cap or overflow check, and the top bar is refreshed through
        // setMoney.
        return this.setMoney(this.mMoney + pMoney);
    }

    public int addBonusMoney(int pMoney)
    {
        // This currently does the same as addMoney.
        return this.setMoney(this.mMoney + pMoney);
    }

    public int setMoney(int pMoney)
    {
        this.mMoney = pMoney;
        if(this.topMenuBar != null)
        {
            String displayedMoney = Integer.toString(mMoney);
            this.topMenuBar.setMoneyDisplay(displayedMoney);
        }
        return this.mMoney;
    }
    /* Set Money - End */

    /* Set Score */
    public float addScore(float pSocre)
    {
        return this.setScore(this.mScore + pSocre);
    }

    public float addBonusScore(float pScore)
    {
        // This currently does the same as addScore.
        return this.setScore(this.mScore + pScore);
    }

    public float setScore(float pScore)
    {
        this.mScore = pScore;
        if(this.topMenuBar != null)
        {
            String displayedScore;
            if(mScore >= 1000)
            {
                // Scores of 1000 or more are truncated to whole thousands. For example, 1500 shows
                // as "1K" and 999.9 shows as "999".
                displayedScore = String.format("%dK",(int)(mScore/1000));
            }
            else
            {
                displayedScore = Integer.toString((int)mScore);
            }
            this.topMenuBar.setScoreDisplay(displayedScore);
        }
        return this.mScore;
    }
    /* Set Score - End */

    public int setLevel(int pLevel)
    {
        this.mLevel = pLevel;
        if(this.topMenuBar != null)
        {
            this.topMenuBar.setLevelDisplay("Lv " + Integer.toString(this.mLevel));
        }
        return this.mLevel;
    }

    public int setExp(int pExp)
    {
        this.mExp = pExp;
        if(this.topMenuBar != null)
        {
            this.topMenuBar.setExpDisplay("EXP" + Integer.toString(this.mExp));
        }
        return this.mExp;
    }

    public int setDay(int pDay)
    {
        this.mDay = pDay;
        if(this.topMenuBar != null)
        {
            this.topMenuBar.setDayDisplay(Integer.toString(this.mDay));
        }
        return this.mDay;
    }

    public float setTime(float stageTime)
    {
        String hourStr;
        String minuteStr;
        // Maps stage time onto the working-hours clock. For example, if the day length is 300,
        // stageTime is 150, and working hours run from 9 to 21, then timePercentage is 0.5,
        // rawTimeValue is 6.0, and the display shows "15:00". With stageTime 175 the display shows
        // "16:00".
        float timePercentage = stageTime/getDayLengthValue();
        float rawTimeValue = (float) timePercentage * (GameSetting.WORKINGHOUR_END - GameSetting.WORKINGHOUR_START);
        int hour = ((int)rawTimeValue + GameSetting.WORKINGHOUR_START);
        // The minute is the fractional part of rawTimeValue times 60. For example, a rawTimeValue
        // of 6.25 gives hour START+6 and minute 15.
        int minute = (int)(60 * (rawTimeValue - (hour - GameSetting.WORKINGHOUR_START)));
        if(hour < 10)
        {
            hourStr = "0" + Integer.toString(hour);
        }
        else
        {
            hourStr = Integer.toString(hour);
        }
        if(minute < 10)
        {
            minuteStr = "0" + Integer.toString(minute);
        }
        else
        {
            minuteStr = Integer.toString(minute);
        }

        if(this.topMenuBar != null)
        {
            // The closed label is chosen by the field this.stageTime, while the clock text comes
            // from the parameter. The returned value is the parameter.
            if (this.stageTime >= getDayLengthValue()) {
                this.topMenuBar.setTimeDisplay(Localization.localizingLabel(GameSetting.getContext().getString(GameSetting.getIdentifier("stage_ui_shop_closed", "string",  NSObject.sharedActivity.getPackageName()))));
            } else {
                this.topMenuBar.setTimeDisplay(hourStr+ ":" + minuteStr);
            }
        }

        return stageTime;
    }

    public void summonStaffToFacility(PrettyStaff staff, PrettyFacility facility)
    {
        CGPoint destUnit = GameUnit.unitFromPixel(facility.getStaffPos());
        CGPoint startUnit = GameUnit.unitFromPixel(staff.sprite().getPosition());
        Vector<Waypoint> waypointUnitList = PathFindingManager.sharedManager().findPathForMap(
                map, startUnit, destUnit);
        staff.addWaypointArray(GameUnit.pixelArrayFromUnitArray(waypointUnitList));
        staff.gotoFacility(facility);
        // When start and destination fall on the same unit tile, arrival is handled at once
        // instead of through the reach-destination listener.
        if(destUnit.x == startUnit.x && destUnit.y == startUnit.y)
        {
            staffReachedDestination(staff);
        }
        else
        {
            Class<?>[] params = new Class[1];
            params[0] = PrettyStaff.class;
            try
            {
                // The handler is looked up by name through reflection. staffReachedDestination
                // must stay public with a single PrettyStaff parameter, or the listener is never
                // added and the exception is only printed.
                staff.reachDestSignal().addListener(this, this.getClass().getMethod(
                        "staffReachedDestination", params));
            }
            catch(SecurityException e)
            {
                e.printStackTrace();
            }
            catch(NoSuchMethodException e)
            {
                e.printStackTrace();
            }
        }
    }

    public void facilityUserPrepareForNextFacility(PrettyFacilityUser facilityUser)
    {
        int facilityDNAID = facilityUser.getNextFacilityDNAID();
        // A next DNA ID of zero or less means the user has no further facilities to visit.
        if(facilityDNAID <= 0)
        {
            // The finished signal is dispatched before the user exits or disappears.
            facilityUser.dispatchSignal("PrettyFacilityUser_FinishedAllServiceSignal", facilityUser, null);
            if(facilityUser.isCharacter())
            {
                this.facilityUserExit(facilityUser);
            }
            else
            {
                facilityUser.disappear();
            }
        }
        else
        {
            // automatically walk to next facility if the next facility is initialized to do so.
            if(facilityUser.isCharacter())
            {
                PrettyFacility facility = this.findFacilityByDNAID(facilityDNAID);
                if(facility != null && facility.autoSummonUser)
                {
                    // The user's current facility advances its queue before the user walks off, so
                    // the next queued user can move up.
                    if (facilityUser.getFacility() != null) {
                        if (facilityUser.getFacility().getFacilityUserQueueAble()) {
                            facilityQueueShiftNext(facilityUser.getFacility());
                        }
                    }

                    // If found facility and can place facility user in it.
                    if(this.facilityUserTrytoWalkToNextFacility(facilityUser))
                    {
                        return;
                    }
                }
            }
            // This is reached when the user is not a character, the next facility is not
            // auto-summoning, or no facility could take the user. The user then waits, starting
            // from the current stage time.
            facilityUser.startWaitingForNextFacility(stageTime);
        }
    }

    public boolean facilityUserTrytoWalkToNextFacility(PrettyFacilityUser facilityUser)
    {
        PrettyFacility facility = this.findNearestAvailableFacilityForFacilityUser(facilityUser.sprite().getPosition(),
                facilityUser.getNextFacilityDNAID(),
                facilityUser);
        if (facility != null) {
            if (facilityUser.getFacility() != null) {
                facilityUser.getFacility().facilityUserLeft(facilityUser);
            }
            // A user joins the queue whenever it already holds someone, even if the facility could
            // take the user directly. Entering directly is tried only when the queue is empty.
            if(facility.getFacilityUserQueueAble() && facility.facilityUserQueueArray.size() > 0) {
                this.facilityUserWalkToNextFacilityQueue(facilityUser);
                return true;
            } else if(facility.canFacilityUserEnter(facilityUser)) {
                this.facilityUserWalkToNextFacility(facilityUser);
                return true;
            } else if(facility.getFacilityUserQueueAble()) {
                this.facilityUserWalkToNextFacilityQueue(facilityUser);
                return true;
            }
        }
        return false;
    }

    public void facilityUserWalkToFacility(PrettyFacilityUser facilityUser, PrettyFacility facility)
    {
        if (!facilityUser.isCharacter()) {
            // try to drag the user ( preview )
            if (isAutoPlay) {
                // Non-character users in auto play are animated as a drag onto the facility
                // sprite. The duration shrinks as game speed grows. For example, speed 2 gives 0.2
                // seconds. dragEnd runs when the move finishes.
                if (!facilityUser.isDragging()) {
                    facilityUser.dragStart(CGPoint.make(0.0f, 0.0f));
                    CCMoveTo move = CCMoveTo.action(0.4f/mGameSpeed, facility.sprite().getPosition());
                    CCSequence action = CCSequence.actions(CCEaseBackOut.action(move), CCCallFunc.action(facilityUser, "dragEnd"));
                    facilityUser.sprite().runAction(action);
                }
            }
        } else {
            // Characters only walk to facilities flagged to auto-summon. A null facility is
            // ignored.
            if (facility == null || !facility.autoSummonUser) return;
            // Any earlier reach-destination listener from this stage is dropped before a new one
            // is added, so one arrival cannot fire two handlers.
            facilityUser.reachDestSignal().removeListener(this);
            facilityUser.forceStop();
            Vector<Waypoint> waypointUnitList;
            waypointUnitList = PathFindingManager.sharedManager()
                    .findPathForMap(map,
                            GameUnit.unitFromPixel(facilityUser.sprite().getPosition()),
                            GameUnit.unitFromPixel(CGPoint.ccpAdd(GameUnit.pixelFromUnit(facility.getStartingPosition()),
                                    facility.facilityUserPosOffset)));

            facilityUser.addWaypointArray(GameUnit.pixelArrayFromUnitArray(waypointUnitList));
            facilityUser.setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_GOING_TO_FACILITY);
            // The facility is told the user is coming before the arrival listener is attached.
            facility.facilityUserComing(facilityUser,this.stageTime);
            Class<?>[] params = new Class[1];
            params[0] = PrettyFacilityUser.class;
            try
            {
                // This relies on facilityUserArrivedFacility staying public with one
                // PrettyFacilityUser parameter. A rename only prints a stack trace.
                facilityUser.reachDestSignal().addListener(this, this.getClass().getMethod(
                        "facilityUserArrivedFacility", params));
            }
            catch(SecurityException e)
            {
                e.printStackTrace();
            }
            catch(NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            if (facilityUser.getPet() != null) {
                facilityUser.getPet().forceStop();
                waypointUnitList = PathFindingManager.sharedManager()
                        .findPathForMap(map,
                                GameUnit.unitFromPixel(facilityUser.getPet().sprite().getPosition()),
                                GameUnit.unitFromPixel(CGPoint.ccpAdd(GameUnit.pixelFromUnit(facility.getStartingPosition()),
                                        facility.facilityUserPetPosOffset)));
                facilityUser.getPet().addWaypointArray(GameUnit.pixelArrayFromUnitArray(waypointUnitList));
            }
        }
    }

    public void facilityUserWalkToNextFacility(PrettyFacilityUser facilityUser)
    {
        this.facilityUserWalkToFacility(facilityUser,
                this.findNearestAvailableFacilityForFacilityUser(facilityUser.sprite().getPosition(),
                        facilityUser.getNextFacilityDNAID(),
                        facilityUser));
    }

    public void facilityUserArrivedFacility(PrettyFacilityUser facilityUser)
    {
        facilityUser.reachDestSignal().removeListener(this);
        // The facility entered is the one already stored on the user, not a fresh lookup.
        facilityUser.enterFacility(facilityUser.getFacility(),stageTime);
        // Service is attempted right after entry, so a waiting staff member can start at once.
        this.facilityTryToStartService(facilityUser.getFacility());
    }

    // Facility Queue Version
    public void facilityUserWalkToFacilityQueue(PrettyFacilityUser facilityUser, PrettyFacility facility)
    {
        if (!facilityUser.isCharacter()) {
            // try to drag the user ( preview )
            if (isAutoPlay) {
                if (!facilityUser.isDragging()) {
                    if (!facilityUser.isDragging()) {
                        facilityUser.dragStart(CGPoint.make(0.0f, 0.0f));
                        CCMoveTo move = CCMoveTo.action(0.4f/mGameSpeed, facility.sprite().getPosition());
                        CCSequence action = CCSequence.actions(CCEaseBackOut.action(move), CCCallFunc.action(facilityUser, "dragEnd"));
                        facilityUser.sprite().runAction(action);
                    }
                }
            }
        } else {
            if (facility == null || !facility.getAutoSummonUser()) return;
            facilityUser.reachDestSignal().removeListener(this);
            facilityUser.forceStop();
            Vector<Waypoint> waypointUnitList;
            // The queue slot is the queue origin plus one gap per user already queued, offset from
            // the facility's starting position. For example, with origin (1,0), gap (0,-1) and 2
            // queued users, the slot is (1,-2) in units. It is computed before
            // facilityUserQueueing is called.
            CGPoint endpoint = CGPoint.ccpAdd(GameUnit.pixelFromUnit(facility.getStartingPosition()),
                    GameUnit.relativePixelFromUnit(CGPoint.make(
                    facility.getFacilityUserQueuePos().x + facility.getFacilityUserQueueGap().x * facility.getFacilityUserQueueArray().size(),
                    facility.getFacilityUserQueuePos().y + facility.getFacilityUserQueueGap().y * facility.facilityUserQueueArray.size())));
            waypointUnitList = PathFindingManager.sharedManager()
                    .findPathForMap(map,
                            GameUnit.unitFromPixel(facilityUser.sprite().getPosition()),
                            GameUnit.unitFromPixel(endpoint));

            facilityUser.addWaypointArray(GameUnit.pixelArrayFromUnitArray(waypointUnitList));
            facilityUser.setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_GOING_TO_FACILITY_QUEUE);
            facility.facilityUserQueueing(facilityUser, this.stageTime);
            Class<?>[] params = new Class[1];
            params[0] = PrettyFacilityUser.class;
            try
            {
                // This relies on facilityUserArrivedFacilityQueue staying public with one
                // PrettyFacilityUser parameter.
                facilityUser.reachDestSignal().addListener(this, this.getClass().getMethod(
                        "facilityUserArrivedFacilityQueue", params));
            }
            catch(SecurityException e)
            {
                e.printStackTrace();
            }
            catch(NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            if (facilityUser.getPet() != null) {
                facilityUser.getPet().forceStop();
                // The pet's slot uses the pet queue origin and gap with the same count of queued
                // users.
                endpoint = CGPoint.ccpAdd(GameUnit.pixelFromUnit(facility.getStartingPosition()),
                        GameUnit.relativePixelFromUnit(CGPoint.make(
                        facility.getFacilityUserPetQueuePos().x + facility.getFacilityuserPetQueueGap().x * facility.getFacilityUserQueueArray().size(),
                        facility.getFacilityUserPetQueuePos().y + facility.getFacilityuserPetQueueGap().y * facility.facilityUserQueueArray.size())));
                // The pet's path starts from the owner's sprite position, not the pet's own.
                waypointUnitList = PathFindingManager.sharedManager()
                        .findPathForMap(map,
                                GameUnit.unitFromPixel(facilityUser.sprite().getPosition()),
                                GameUnit.unitFromPixel(endpoint));
                facilityUser.getPet().addWaypointArray(GameUnit.pixelArrayFromUnitArray(waypointUnitList));
            }
        }
    }

    public void facilityUserWalkToNextFacilityQueue(PrettyFacilityUser facilityUser)
    {
        this.facilityUserWalkToFacilityQueue(facilityUser,
                this.findNearestAvailableFacilityForFacilityUser(facilityUser.sprite().getPosition(),
                        facilityUser.getNextFacilityDNAID(),
                        facilityUser));
    }

    public void facilityUserArrivedFacilityQueue(PrettyFacilityUser facilityUser)
    {
        if(facilityUser.isCharacter()) {
            if (facilityUser.getFacility() != null) {
                NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(
                        String.format("DNADict/%d",facilityUser.getFacility().getDnaID()));
                // Update Facility User if has special behaviour
                if (dnaDict.getData("characterBehaviour") != null) {
                    if (dnaDict.getData("characterBehaviour/facilityUserQueueingAction") != null) {
                        facilityUser.setAction((String)dnaDict.getData("characterBehaviour/facilityUserQueueingAction"));
                    }
                    if (dnaDict.getData("characterBehaviour/facilityUserQueueingDirection") != null) {
                        facilityUser.setDirection((String)dnaDict.getData("characterBehaviour/facilityUserQueueingDirection"));
                    }
                }
                // The user's state becomes waiting-in-queue only for characters that hold a
                // facility.
                facilityUser.setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_AT_FACILITY_QUEUE);
            }
        }
    }

    public void facilityUserExit(PrettyFacilityUser facilityUser)
    {
        if (facilityUser.getFacility() != null) {
            facilityUser.getFacility().facilityUserLeft(facilityUser);
            // The queue is shifted after the user has left, so the freed place can be filled.
            if (facilityUser.getFacility().getFacilityUserQueueAble()) {
                this.facilityQueueShiftNext(facilityUser.getFacility());
            }
            // The facility link is cleared last because the calls above still read it.
            facilityUser.setFacility(null);
        }
        if (facilityUser.isDragging()) {
            // Restore user position before dragging
            facilityUser.restorePositionBeforeDraggingImmediate();
            facilityUser.dragEnd();
        }
        Vector<Waypoint> waypointUnitList;
        waypointUnitList = PathFindingManager.sharedManager().findPathForMap(
                map,
                GameUnit.unitFromPixel(facilityUser.sprite().getPosition()),
                facilityUser.getStartingPosition());
        facilityUser.addWaypointArray(GameUnit.pixelArrayFromUnitArray(waypointUnitList));
        try {
            // The disappear listener is registered on the user itself, so the user removes itself
            // once it walks back to its starting position.
            facilityUser.reachDestSignal().addListener(facilityUser,
                    facilityUser.getClass().getMethod("disappear"));
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        if (facilityUser.getPet() != null) {
            facilityUser.getPet().forceStop();
            waypointUnitList = PathFindingManager.sharedManager().findPathForMap(
                    map,
                    GameUnit.unitFromPixel(facilityUser.getPet().sprite().getPosition()),
                    facilityUser.getStartingPosition());
            facilityUser.getPet().addWaypointArray(GameUnit.pixelArrayFromUnitArray(waypointUnitList));
            try {
                facilityUser.getPet().reachDestSignal().addListener(facilityUser.getPet(),
                        facilityUser.getPet().getClass().getMethod("disappear"));
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean facilityUserEnterFacility(PrettyFacilityUser facilityUser, PrettyFacility facility)
    {
        if(facility == null ||
                facilityUser == null)
        {
            return false;
        }
        // Both sides must agree: the facility must accept the user and the user must accept the
        // facility.
        if(facility.canFacilityUserEnter(facilityUser) && facilityUser.canEnterFacility(facility))
        {
            facilityUser.enterFacility(facility, this.stageTime);
            // A dialogue keyed as "enterFacility" plus the DNA ID is shown if one exists. For
            // example, DNA ID 3 gives the key "enterFacility3".
            if(this.hasDialogue(String.format("%s%d","enterFacility",facility.getDnaID())))
            {
                this.showDialogue(String.format("%s%d","enterFacility",facility.getDnaID()), "hideDialogue");
            }
            return true;
        }
        return false;
    }

    public PrettyStaff staffUpgrade(PrettyStaff staff){
        SoundEngine.sharedManager().playSoundEffect("moneyUp.wav");

        // The upgraded staff member is created with the same DNA ID, ID and starting position at
        // level + 1, before the old one is removed. The save afterwards therefore sees only the
        // new one.
        PrettyStaff newStaff = addStaff(staff.getDnaID(),
                staff.getId(),
                staff.getLevel() + 1,
                staff.getStartingPosition());
        hideStageObject(staff);
        staff.remove();

        mStageObjectArray.remove(staff);
        mStaffArray.remove(staff);
        // Saving happens after the old object leaves both arrays, so it is not stored alongside
        // its replacement.
        saveStageAllDataToProfile();

        Map<String, String> para = new HashMap<String, String>();
        para.put("name", newStaff.getName());
        para.put("level", String.format("%d", newStaff.getLevel()));
        para.put("name+level", String.format("%s %d", newStaff.getName(), newStaff.getLevel()));
        Muneris.logEvent("Staff", para);

        return newStaff;
    }

    public PrettyFacility facilityUpgrade(PrettyFacility facility){
        SoundEngine.sharedManager().playSoundEffect("moneyUp.wav");

        PrettyFacility newFacility;
        NSNumber isStoreView = ( NSNumber )PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(
                "DNADict/" + this.mDnaID + "/isStoreView");
        // Store-view stages pass the upgrade picture. A missing or false flag uses the plain
        // overload.
        if (isStoreView != null) {
            if (isStoreView.boolValue()) {
                newFacility = addFacility(facility.getDnaID(),
                        facility.getId(),
                        facility.getLevel() + 1,
                        facility.getPosition(),
                        facility.getUpgradePic());
            } else {
                newFacility = addFacility(facility.getDnaID(),
                        facility.getId(),
                        facility.getLevel() + 1,
                        facility.getPosition());
            }
        } else {
            newFacility = addFacility(facility.getDnaID(),
                    facility.getId(),
                    facility.getLevel() + 1,
                    facility.getPosition());
        }

        // The old facility is hidden and removed only after its replacement exists at the same
        // position.
        hideStageObject(facility);
        facility.remove();

        mStageObjectArray.remove(facility);
        mFacilityArray.remove(facility);
        saveStageAllDataToProfile();

        Map<String, String> para = new HashMap<String, String>();
        para.put("name", newFacility.getName());
        para.put("level", String.format("%d", newFacility.getLevel()));
        para.put("name+level", String.format("%s %d", newFacility.getName(), newFacility.getLevel()));
        Muneris.logEvent("Facility", para);

        return newFacility;
    }
}
