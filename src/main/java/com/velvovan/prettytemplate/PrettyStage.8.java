package com.velvovan.prettytemplate;

import com.velvovan.PathFindingSystem.PathFindingManager;
import com.velvovan.PathFindingSystem.PathMap;
import com.velvovan.PathFindingSystem.Waypoint;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.R;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GameObject;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.dcgt.stage.CCStageUpgradeView;
import com.velvovan.dcgt.stage.SHOP_STATE;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestController;
import com.velvovan.prettytemplate.QuestSystem.QuestItemProtocol;
import com.velvovan.sound.SoundEngine;
import java.util.Vector;
import org.cocos2d.types.CGPoint;

public class PrettyStage implements QuestItemProtocol
{
	
	
	
	public int mMoney;
	public float stageTime;
	public boolean isAutoPlay;
	public int mDnaID;
	public STAGE_STATE stageState;
	public StageViewController stageViewController;
	public PrettyQuestController mQuestController;
	public PathMap map;
	public CCStageUpgradeView UpgradeView;
	public CCStagePurchaseView purchaseView;
	public GameObject selectedObject;
	public float mMusicNoteTimer;
	public int mMusicPlayerUsedCount;
	public int mBlockerUsedCount;
	public boolean mIsEntryBlocked;

	
	public void purchaseOKCallBack()
    {
		if (selectedObject instanceof PrettyObstacle )
		{
			PrettyObstacle obstacle = (PrettyObstacle) selectedObject;	
            // The obstacle's cost comes from level 1 of the facility it turns into, which is the
            // same entry the purchase view shows in obstacleOnClick.
            NSDictionary dict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d",obstacle.getUpgradeToFacilityDNAID()));
			int requireMoney = dict.getNSNumber("level/1/upgrade/money").intValue();
			int requiredGamePoint = dict.getNSNumber("level/1/upgrade/gamePoint").intValue();
			// Both costs are checked before anything is charged, so a purchase that fails on game
			// points never takes money. The purchase view stays open and selectedObject stays set,
			// so a retry acts on the same object.
			if (mMoney < requireMoney || GamePointManager.sharedManager().gamePoint() < requiredGamePoint)
				return;
			if (requireMoney > 0)	
				addMoney(requireMoney*-1);
			// modify gold 
			if (requiredGamePoint > 0)
				GamePointManager.sharedManager().spendGamePoint(requiredGamePoint);
			// obstacleUpgradeToFacility returns the new facility, and its upgrade offer is shown
			// straight away.
			obstacleUpgradeToFacility((PrettyObstacle) selectedObject).showFacilityUpgrade();
		}
        
		else if (selectedObject instanceof PrettyFacility)
		{
			PrettyFacility facility = (PrettyFacility) selectedObject;
			int requireMoney = Math.round(facility.getUpgradeMoney());
			int requiredGamePoint = Math.round(facility.getUpgradeGamePoint());
			if (mMoney < requireMoney || GamePointManager.sharedManager().gamePoint() < requiredGamePoint)
				return;
			if (requireMoney > 0)	
				addMoney(requireMoney*-1);
			// modify gold
			if (requiredGamePoint > 0)
				GamePointManager.sharedManager().spendGamePoint(requiredGamePoint);
			// Keeps the object returned by facilityUpgrade, because the following check must read
			// the next level's costs from it. A negative money or game-point cost means no further
			// upgrade is available.
			facility = facilityUpgrade((PrettyFacility) selectedObject);
            // If a further upgrade is available, show the upgrade option again.
			if (facility.getUpgradeMoney() >= 0 && facility.getUpgradeGamePoint() >= 0)
				facility.showFacilityUpgrade();
		}
		else if (selectedObject instanceof PrettyStaff)
		{
			PrettyStaff staff = (PrettyStaff) selectedObject;
			int requireMoney = Math.round(staff.getUpgradeMoney());
			int requiredGamePoint = Math.round(staff.getUpgradeGamePoint());
			if (mMoney < requireMoney || GamePointManager.sharedManager().gamePoint() < requiredGamePoint)
				return;
			if (requireMoney > 0)	
				addMoney(requireMoney*-1);
			// modify gold
			if (requiredGamePoint > 0)
				GamePointManager.sharedManager().spendGamePoint(requiredGamePoint);
			// Keeps the object returned by staffUpgrade, because the following check reads the
			// next level's costs from it; a negative cost means no further level.
			staff = staffUpgrade((PrettyStaff) selectedObject);
            // If a further upgrade is available, show the upgrade option again.
			if (staff.getUpgradeMoney() >= 0 && staff.getUpgradeGamePoint() >= 0)
				staff.showUpgrade();
		}
		// Cleared on every path that completes, so a later OK callback cannot charge twice for the
		// same selection.
		selectedObject = null;
    }
    
	public void obstacleOnClick(PrettyObstacle obstacle)
    {
		if (stageState == STAGE_STATE.STAGE_PREPARE && obstacle != null)
		{
			switch (obstacle.getObstacleState()) 
			{
				case OBSTACLE_SHOWING_FACILITY_UPGRADE:
				{
					this.selectedObject = obstacle;
					NSDictionary dict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d",obstacle.getUpgradeToFacilityDNAID()));
					// A new view is created only when none exists or the last one has been
					// detached from its scene, so a repeated tap cannot stack a second dialog.
					// Each such tap still replaces selectedObject.
					if (this.purchaseView == null || this.purchaseView.getParentScene() == null)
					{
						this.purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
						this.purchaseView.setStageViewController(this.stageViewController);
						this.purchaseView.withDimBackGroundShown(true);
						this.purchaseView.setPurchaseViewTitle(GameSetting.getContext().getString(
                                        GameSetting.getIdentifier("purchase_purchase", "string", NSObject.sharedActivity.getPackageName())),
                                        (String)dict.getData("level/1/pic"),
                                        String.format("%s Lv1",dict.getData("name")),
                                        (String)dict.getData("level/1/upgrade/desc"),
                                        dict.getNSNumber("level/1/upgrade/money").intValue(),
                                        dict.getNSNumber("level/1/upgrade/gamePoint").intValue());
						// show ui
						this.purchaseView.showView();
					}
					break;
				}
				default:
					break;
			}
		}
    }
    
	public void facilityOnClick(PrettyFacility facility)
    {
		if (DCGraphicEngine.sharedManager().isPausing())
			return;
        
		// Each play uses up one of the music player's uses (maxUserCount) and mutes the music
		// track. mMusicNoteTimer records when the play started.
		if (facility.getSpecialFacilityType().equals("MusicPlayer") && facility.getFacilityState() == FACILITY_STATE.FACILITY_AVAILABLE && stageState != STAGE_STATE.STAGE_PREPARE && facility.getMaxUserCount() > 0)
		{
			mMusicNoteTimer= this.stageTime;
			facility.startServingFacilityUser(this.stageTime);
			SoundEngine.sharedManager().setVolumeMusicTrack(0f);
			facility.setMaxUserCount(facility.getMaxUserCount() - 1);
			mMusicPlayerUsedCount++;
            
            if(getIsQuestSystemActived()){
                mQuestController.updateCurrentQuests();
            }
		}
		// The Blocker acts as a toggle. A tap while entry is open and uses remain spends one use
		// and blocks entry; any other tap removes the block without giving the use back.
		if (facility.specialFacilityType.equals("Blocker") && stageState != STAGE_STATE.STAGE_PREPARE)
		{
			if (mIsEntryBlocked == false && facility.maxUserCount > 0)
			{
				mIsEntryBlocked = true;
				facility.maxUserCount--;
				startBlockerAction(facility);
				mBlockerUsedCount += 1;
			}
			else 
			{
				removeBlockerAction(facility);				
				mIsEntryBlocked = false;
			}
		}
		// While a reskin is being previewed, tapping a facility of the current type toggles the
		// selected skin on it. modifiedID tracks the ids of facilities changed, and its count is
		// passed on for the purchase bubble.
		if (UpgradeView != null && UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)				
		{
			if ( (facility.getDnaID()) == UpgradeView.mCurType )
			{
				if (!facility.getImageName().equals(UpgradeView.selectedSkin.getImageName()))
				{
					facility.setPreSkinName(facility.getImageName());
					facility.setSpriteWithFile(UpgradeView.selectedSkin.getImageName());
					UpgradeView.modifiedID.addObject(Integer.toString(facility.getId()));
					
				}
				else if (facility.getPreSkinName() != null && !facility.getPreSkinName().equals(UpgradeView.selectedSkin.getImageName()))
				{
                    facility.setSpriteWithFile(facility.getPreSkinName());
                    facility.setPreSkinName(null);
                    UpgradeView.modifiedID.removeObject(Integer.toString(facility.getId()));
                }
				facility.cancelFacilitySkinBubble();
				showArrowAndPurchaseBubble(UpgradeView.selectedSkin,UpgradeView.modifiedID.count());
				UpgradeView.updateSkinPurchaseView();
			}
		}
		// Checked after the special-type handling above, so a music player or blocker tap can also
		// open the upgrade view in the same call.
		if (facility.getFacilityState() == FACILITY_STATE.FACILITY_SHOWING_UPGRADE)
		{
			this.showFacilityPurchaseView(facility);
		}
		else if (stageState != STAGE_STATE.STAGE_PREPARE)
		{
            if (facility.getRequireStaffToServe())
            {
                if (facility.getStaff() == null)
                {
                    PrettyStaff staff = findNearestStaffFromFacility(facility);
                    if (staff != null)
                    {
                        SoundEngine.sharedManager().playSoundEffect("bubble.wav");
                        summonStaffToFacility(staff,facility);
                        // Only the first user in the facility's list is told that service is
                        // coming, and only while it is still waiting for service.
                        if (facility.getFacilityUserArray().size() > 0)
                        {
                            PrettyFacilityUser User = (PrettyFacilityUser)facility.getFacilityUserArray().elementAt(0);
                            if (User.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE
                                    || User.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY)
                            {
                                User.serviceComing();
                            }
                        }
                    }
                }
            }
            else
            {
                facilityTryToStartService(facility);
            }
        }
    }
    
	public void showFacilityPurchaseView(PrettyFacility facility)
    {
		this.selectedObject = facility;
		if (this.purchaseView == null || this.purchaseView.getParentScene() == null)
		{
			// Init purchaseView;
            this.purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
			this.purchaseView.setStageViewController(this.stageViewController);
			this.purchaseView.withDimBackGroundShown(true);
			this.purchaseView.setPurchaseViewTitle(GameSetting.getContext().getString(
                                                                                      GameSetting.getIdentifier("purchase_upgrade", "string",
                                                                                                                NSObject.sharedActivity.getPackageName())),
                                                   facility.getUpgradePic(),
                                                   String.format("%s Lv%d",facility.getName(),facility.getLevel()),
                                                   facility.getUpgradeDesc(),
                                                   Math.round(facility.getUpgradeMoney()),
                                                   Math.round(facility.getUpgradeGamePoint()));

			this.purchaseView.showView();
		}
    }
    
	public void facilityUserOnClick(PrettyFacilityUser facilityUser)
    {
		if (DCGraphicEngine.sharedManager().isPausing())
			return;
        
		SoundEngine.sharedManager().playSoundEffect("dragStart.wav");
        
		switch (facilityUser.getFacilityUserState())
		{
			case FACILITY_USER_WAIT_FOR_SERVICE:
			case FACILITY_USER_WAIT_FOR_SERVICE_HURRY:
			case FACILITY_USER_WAIT_AT_FACILITY_QUEUE:
			{
				if (facilityUser.getFacility() != null)
					this.facilityOnClick(facilityUser.getFacility());
				break;
			}
			case FACILITY_USER_TIMEOUT:
			{
				if (facilityUser.isCharacter() == false)
					facilityUser.disappear();
				break;
			}
			case FACILITY_USER_USING_SERVICE:
			{
				if (facilityUser.getFacility() != null)
					facilityUser.getFacility().triggerFastTapEvent(this.stageTime);
				break;
			}
			default:
				break;
		}
    }
    
	public void staffOnClick(PrettyStaff staff)
	{
		if (DCGraphicEngine.sharedManager().isPausing())
			return;
        
		if (staff.getStaffState() == STAFF_STATE.STAFF_SHOWING_UPGRADE)
		{
			this.selectedObject = staff;
			if (this.purchaseView == null || this.purchaseView.getParentScene() == null)
			{
				// Init purchaseView;
                this.purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
				this.purchaseView.setStageViewController(this.stageViewController);
				this.purchaseView.withDimBackGroundShown(true);
                // A staff at level 0 is not hired yet, so the dialog shows the hire title, and the
                // name shows Lv1 instead of Lv0.
                this.purchaseView.setPurchaseViewTitle((staff.getLevel() != 0) ? GameSetting.getContext().getString(
                                                                                                                    GameSetting.getIdentifier("purchase_upgrade", "string",
                                                                                                                                              NSObject.sharedActivity.getPackageName())) :GameSetting.getContext().getString(R.string.purchase_hire),
                                                       staff.getUpgradePic(),
                                         String.format("%s Lv%d",staff.getName(),Math.max(staff.getLevel(), 1)),
                                       staff.getUpgradeDesc(),
                                       Math.round(staff.getUpgradeMoney()),
                                       Math.round(staff.getUpgradeGamePoint()));
				// show ui
				this.purchaseView.showView();
			}
		}
	}
    
	public void facilityUserOnDrag(PrettyFacilityUser facilityUser)
	{
		if (DCGraphicEngine.sharedManager().isPausing())
			return;
        
		if (facilityUser == null)
			return;
        
		if (facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY || facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY)
		{
			PrettyFacility facility = findFacilityByDNAID(facilityUser.getNextFacilityDNAID());
			// Dragging toward a facility that summons users itself ends the drag at once, except
			// in auto-play.
			if (facility != null && facility.getAutoSummonUser() && !this.isAutoPlay)
				facilityUser.dragEnd();
			
			// dragEnd above may have removed the sprite, so this check must come after it.
			if (facilityUser.sprite() == null)
                return;
            
			PrettyFacility sf = checkSnappingFacility(facilityUser);
			if (sf != null)
			{
				// The snap sound plays only when the snap target changes, not on every drag event
				// over the same facility.
				if (facilityUser.getSnappingPosition().x != (sf.sprite().getPosition().x+sf.getFacilityUserPosOffset().x) || facilityUser.getSnappingPosition().y != (sf.sprite().getPosition().y+sf.getFacilityUserPosOffset().y))
				{
					SoundEngine.sharedManager().playSoundEffect("dragSnap.wav");
				}
                
				facilityUser.sprite().setPosition(CGPoint.make(sf.sprite().getPosition().x+sf.getFacilityUserPosOffset().x, sf.sprite().getPosition().y+ sf.facilityUserPosOffset.y));
				facilityUser.setSnappingPosition(facilityUser.sprite().getPosition());
			}
			else
			{
				// A zero point marks that no facility is being snapped to.
				facilityUser.setSnappingPosition(CGPoint.zero());
			}
		}
	}
    
	public void facilityUserOnDragEnd(PrettyFacilityUser facilityUser)
	{
		// Runs before the pause check, so the depth is updated even for a cancelled drop.
		updateObjectZ(facilityUser);
        
		// Dropping while paused always sends the user back to where the drag started.
		if (DCGraphicEngine.sharedManager().isPausing())
		{
			facilityUser.restorePositionBeforeDragging();
			SoundEngine.sharedManager().playSoundEffect("dragCancel.wav");
		}
		else if (facilityUser != null && facilityUser.sprite() != null)
		{
			PrettyFacility facility = checkSnappingFacility(facilityUser);
			if (this.facilityUserEnterFacility(facilityUser, facility))
			{
				SoundEngine.sharedManager().playSoundEffect("dragSuccess.wav");
                
				if (facilityUser.getPet() != null)
				{
					facilityUser.getPet().forceStop();
					// The pet is stopped and sent along a found path to the facility's start
					// position plus the pet offset. The path is worked out in grid units and then
					// turned into pixel waypoints.
					Vector<Waypoint> waypointUnitList = PathFindingManager.sharedManager().findPathForMap(map, GameUnit.unitFromPixel(facilityUser.getPet().sprite().getPosition()), GameUnit.unitFromPixel(CGPoint.ccpAdd(GameUnit.pixelFromUnit(facility.getStartingPosition()), facility.facilityUserPetPosOffset)));									
					facilityUser.getPet().addWaypointArray(GameUnit.pixelArrayFromUnitArray(waypointUnitList));
				}
			}
			else
			{
				facilityUser.restorePositionBeforeDragging();
				SoundEngine.sharedManager().playSoundEffect("dragCancel.wav");
			}
		}
	}
    
	/**
	 * Check current profile have stage field
	 * If doesn't have,init stage field in current profile
	 * 
	 * @return Boolean value to indicate whether the stage field was initialized
	 */
	public boolean initStageInProfile()
	{
		boolean needSave = false;
		
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		if (profile != null)
		{
		    // The version string is written only when the stage section is first created; it is
		    // never updated for existing profiles.
		    if (profile.dict().objectForKey("stage") == null)
		    {
		    	NSMutableDictionary stageDict = new NSMutableDictionary();
		    	stageDict.setObject("1.3.0", "version");		    	
		    	profile.dict().setObject(stageDict, "stage");
				needSave = true;
		    }

	    	NSMutableDictionary stageDict = (NSMutableDictionary)profile.dict().objectForKey("stage");
	    	// The per-stage dictionary is keyed by the decimal text of mDnaID, so stage 3 lives
	    	// under "stage/3"; initStageData reads the same path, so both must use this format.
	    	if (stageDict.objectForKey(String.format("%d", mDnaID)) == null)
	    	{
	    		NSMutableDictionary stageDNADict = new NSMutableDictionary();
		    	stageDict.setObject(stageDNADict, String.format("%d", mDnaID));
		    	profile.dict().setObject(stageDict, "stage");
				needSave = true;
	    	}
			// Profiles are saved whenever a current profile exists, even when nothing was added;
			// needSave only reports whether any field was created.
			DCProfileManager.sharedManager().saveAllProfiles();
		}
		return needSave;
		
	}
	
	/** Init stage part of profile with fields default value
	 * 
	 */
	public void initStageData()
	{
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		// Assumes initStageInProfile has already run for this mDnaID; if the profile or the
		// "stage/<id>" entry is absent, this method throws a NullPointerException.
		NSMutableDictionary stageDNADict = (NSMutableDictionary)profile.dict().getData(String.format("stage/%d", mDnaID));
		
		// "score" is kept on the whole profile, not per stage; every other default here goes into
		// the per-stage dictionary.
		if (profile.dict().objectForKey("score") == null)
	    	profile.dict().setObjectForKey(new NSNumber(0.0), "score");
		
		if (stageDNADict.objectForKey("level") == null)
	    	stageDNADict.setObjectForKey(new NSNumber(1.0), "level");
		
		if (stageDNADict.objectForKey("time") == null)
	    	stageDNADict.setObjectForKey(new NSNumber(0.0), "time");
		
		if (stageDNADict.objectForKey("exp") == null)
	    	stageDNADict.setObjectForKey(new NSNumber(0.0), "exp");
		
		if (stageDNADict.objectForKey("day") == null)
	    	stageDNADict.setObjectForKey(new NSNumber(1.0), "day");
		
		int initMoney = 0;
		// initMoney stays 0 when StageDNA.plist has no initMoney entry for this stage.
		if (PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/initMoney", mDnaID)) != null)
		{
			initMoney = ((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/initMoney", mDnaID))).intValue();
		}
		// Adds the stage's configured initMoney on top of whatever money is already stored, unlike
		// the other fields, which are only set when absent. With 200 stored and initMoney 100 the
		// result is 300, and a second call would give 400, so this should run once per fresh stage
		// entry.
		int money = ((NSNumber)stageDNADict.objectForKey("money", new NSNumber(0.0))).intValue();
		money += initMoney;
		stageDNADict.setObjectForKey(new NSNumber(money), "money");



		if (stageDNADict.objectForKey("todayMoney") == null)
	    	stageDNADict.setObjectForKey(new NSNumber(0.0), "todayMoney");
		
		if (stageDNADict.objectForKey("todayScore") == null)
	    	stageDNADict.setObjectForKey(new NSNumber(0.0), "todayScore");

		if (stageDNADict.objectForKey("todayExp") == null)
	    	stageDNADict.setObjectForKey(new NSNumber(0.0), "todayExp");
		
		if (stageDNADict.objectForKey("todayPerfectFacilityUser") == null)
	    	stageDNADict.setObjectForKey(new NSNumber(0.0), "todayPerfectFacilityUser");
		
		if (stageDNADict.objectForKey("todayNormalFacilityUser") == null)
	    	stageDNADict.setObjectForKey(new NSNumber(0.0), "todayNormalFacilityUser");
		
		if (stageDNADict.objectForKey("todayWastedFacilityUser") == null)
	    	stageDNADict.setObjectForKey(new NSNumber(0.0), "todayWastedFacilityUser");
		
		if (stageDNADict.objectForKey("todayWastedFacilityUser") == null)
	    	stageDNADict.setObjectForKey(new NSNumber(0.0), "todayWastedFacilityUser");
		
		if (stageDNADict.objectForKey("isVIPDayKey") == null)
	    	stageDNADict.setObjectForKey(new NSNumber(0.0), "isVIPDayKey");
	}
	
	
}
