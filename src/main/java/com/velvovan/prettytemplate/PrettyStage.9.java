package com.velvovan.prettytemplate;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.stage.CCStageDialogueView;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.QuestSystem.QuestItemProtocol;
import java.util.Vector;

public class PrettyStage implements QuestItemProtocol
{
	public STAGE_STATE                      stageState;
	public StageViewController              stageViewController;
	public Vector <PrettyFacility>         	mFacilityArray;
	public Vector <PrettyStaff>             mStaffArray;
	public Vector <PrettyObstacle>          mObstacleArray;
	public Vector <PrettyObject>           	mMusicNoteArray;
	
	public CCStageDialogueView        		dialogueView;

	
///////////// run time variables that will be saved as data
	public int                              mLevel;
	public int                              mExp, mMoney, mDay;
	public float                            mScore;
	public float                            stageTime;

	public int                              todayMoney;
	public float                            todayScore;
	public int                              todayPerfectFacilityUser;
	public int                              todayNormalFacilityUser;
	public int                              todayWastedFacilityUser;
	public int                              todayExp;
	public int                              mMusicPlayerUsedCount;
	public int                              mBlockerUsedCount;
	public int                              mDnaID;
	public boolean                          mIsVIPDay;
	public boolean                          mIsEntryBlocked;
	
	// function to load stage data from profile (including loading changes)
	public void loadStageFromProfile()
	{
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		if(profile != null)
		{
			// check if the user have been in the stage before
			NSMutableDictionary stageDict = (NSMutableDictionary)profile.dict().objectForKey("stage");
			NSMutableDictionary stageDNADict = (NSMutableDictionary)profile.dict().getData(String.format("stage/%d", mDnaID));
			if (stageDict != null && stageDNADict != null)
				updateStageProfile(stageDict);
			else
			{
				System.out.println("new arrival to this stage");
				initStageInProfile();
			}
				
			// The score is kept at profile level, not per stage, so it is shared across every
			// stage DNA in the profile.
			setScore(((NSNumber)profile.dict().objectForKey("score", new NSNumber(0.0))).floatValue());
			
			//restore data
			stageDict = (NSMutableDictionary)profile.dict().objectForKey("stage");
			// Re-read after initStageInProfile or updateStageProfile so the lookups below see the
			// dictionaries those calls may have created or replaced.
			stageDNADict = (NSMutableDictionary)stageDict.objectForKey(String.format("%d", mDnaID));
			
			NSDictionary changes = (NSDictionary)stageDNADict.objectForKey("changes");
			if(changes == null){
				// No saved "changes" means this stage has never stored its objects, so default
				// stage data is set up before the saved numbers are read over it.
				initStageData();
			}
			// Level and day default to 1 while every other counter defaults to 0, so a stage with
			// no saved values starts on level 1, day 1.
			setLevel(((NSNumber)stageDNADict.objectForKey("level", new NSNumber(1.0))).intValue());
			stageTime = ((NSNumber)stageDNADict.objectForKey("time", new NSNumber(0.0))).floatValue();
			setExp(((NSNumber)stageDNADict.objectForKey("exp", new NSNumber(0.0))).intValue());
			setMoney(((NSNumber)stageDNADict.objectForKey("money", new NSNumber(0.0))).intValue());
			setDay(((NSNumber)stageDNADict.objectForKey("day", new NSNumber(1.0))).intValue());
			todayMoney = ((NSNumber)stageDNADict.objectForKey("todayMoney", new NSNumber(0.0))).intValue();
			todayScore = ((NSNumber)stageDNADict.objectForKey("todayScore", new NSNumber(0.0))).floatValue();
			todayExp = ((NSNumber)stageDNADict.objectForKey("todayExp", new NSNumber(0.0))).intValue();
			todayPerfectFacilityUser = ((NSNumber)stageDNADict.objectForKey("todayPerfectFacilityUser", new NSNumber(0.0))).intValue();
			todayNormalFacilityUser = ((NSNumber)stageDNADict.objectForKey("todayNormalFacilityUser", new NSNumber(0.0))).intValue();
			// The key spelling "todayWastedfacilityUser" (lower-case f) must match the one written
			// in saveStageGameDataToProfile, or the count resets to 0 on every load.
			todayWastedFacilityUser = ((NSNumber)stageDNADict.objectForKey("todayWastedfacilityUser", new NSNumber(0.0))).intValue();
			// The VIP flag is stored as the number 1.0 or 0.0 rather than a boolean; any value
			// other than 1 reads as not a VIP day.
			if (((NSNumber)stageDNADict.objectForKey("isVIPDayKey", new NSNumber(0.0))).intValue() == 1)
			{
				mIsVIPDay = true;
			}
			else
			{
				mIsVIPDay = false;
			}
			
			// apply changes to stage
			if (changes != null)
				applyChangesToStage(changes);
			else
				applyChangesToStage(1);
			
			// These counts are read after the changes are applied, since the loop below subtracts
			// them from the facilities' max user counts.
			mMusicPlayerUsedCount = ((NSNumber)stageDNADict.objectForKey("musicPlayerUsedCount", new NSNumber(0.0))).intValue();
			mBlockerUsedCount = ((NSNumber)stageDNADict.objectForKey("blockerUsedCount", new NSNumber(0.0))).intValue();
			mIsEntryBlocked = ((NSNumber)stageDNADict.objectForKey("blockerState", NSNumber.numberWithBoolean(false))).boolValue();
			
			for (PrettyFacility facility : mFacilityArray)
			{
				if (facility.getSpecialFacilityType().equals("MusicPlayer"))
				{
					// The saved use count is taken off the capacity each load. For example, a
					// player with 5 uses, 2 of them used, comes back with 3.
					facility.setMaxUserCount(facility.getMaxUserCount() - mMusicPlayerUsedCount);
					restorerestoreMusicBoxCount(facility);
				}
				// This reads the field directly while the check above calls the getter; both
				// compare the special type by name.
				if (facility.specialFacilityType.equals("Blocker"))
				{
					facility.setMaxUserCount(facility.getMaxUserCount() - mBlockerUsedCount);
					if (mIsEntryBlocked == true)
						startBlockerAction(facility);
					else
						removeBlockerAction(facility);
				}
			}
			
			//save initial game data
			saveStageGameDataToProfile();
		}
	}
	
	// function to update stage, used when upgrading from older version
	public void updateStageProfile(NSMutableDictionary pStageDict)
	{
		if (pStageDict != null)
		{
			String version = (String)pStageDict.objectForKey("version", "0");
			// Only a stage dictionary tagged "1.3.0" skips migration; a missing tag is read as "0"
			// and is always passed to the migration hook.
			if (version.equals("1.3.0") == false)
				updateStageProfile(pStageDict, version, "1.3.0");
		}
	}
	
	// function to update stage from older version to newer version, simply don't do anything in base class
	public void updateStageProfile(NSMutableDictionary pStageDict, String pOldVersion, String pNewVersion)
	{
	}
	
	// function to save stage all data (including game data and objects data)
	public void saveStageAllDataToProfile()
	{
		saveStageGameDataToProfile();
		saveStageObjectsToProfile();
	}
	
	// function to save stage game data (including money, level, day, todayScore, todayMoney, todayExp, perfect/normal/wasted user of today)
	public void saveStageGameDataToProfile()
	{
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		if(profile != null)
		{
			/////////////////// Check if this profile has data for this dna
			// if not found, use default data to initiate the profile instead
			if (profile.dict().getData(String.format("stage/%d", mDnaID)) == null)
			{
				initStageInProfile();
			}
			
			NSMutableDictionary stageDict = (NSMutableDictionary)profile.dict().objectForKey("stage");
			NSMutableDictionary stageDNADict = (NSMutableDictionary)profile.dict().getData(String.format("stage/%d", mDnaID));
			
			stageDNADict.setObject(new NSNumber(mMoney), "money");
			stageDNADict.setObject(new NSNumber(mLevel), "level");
			stageDNADict.setObject(new NSNumber(stageTime), "time");
			stageDNADict.setObject(new NSNumber(mExp), "exp");
			stageDNADict.setObject(new NSNumber(mDay), "day");
			stageDNADict.setObject(new NSNumber(todayMoney), "todayMoney");
			stageDNADict.setObject(new NSNumber(todayScore), "todayScore");
			stageDNADict.setObject(new NSNumber(todayExp), "todayExp");
			stageDNADict.setObject(new NSNumber(todayPerfectFacilityUser), "todayPerfectFacilityUser");
			stageDNADict.setObject(new NSNumber(todayNormalFacilityUser), "todayNormalFacilityUser");
			stageDNADict.setObject(new NSNumber(todayWastedFacilityUser), "todayWastedfacilityUser");
			if (mIsVIPDay)
				stageDNADict.setObject(new NSNumber(1.0), "isVIPDayKey");
			else
				stageDNADict.setObject(new NSNumber(0.0), "isVIPDayKey");
			stageDNADict.setObject(new NSNumber(mMusicPlayerUsedCount), "musicPlayerUsedCount");
			stageDNADict.setObject(new NSNumber(mBlockerUsedCount), "blockerUsedCount");
			stageDNADict.setObject(NSNumber.numberWithBoolean(mIsEntryBlocked), "blockerState");
			
			// Puts the entry back and then the stage dictionary, so it ends up stored even if the
			// lookups returned fresh copies.
			stageDict.setObject(stageDNADict, String.format("%d", mDnaID));
			profile.dict().setObject(stageDict, "stage");
			profile.dict().setObject(new NSNumber(mScore), "score");
			
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	}
	
	// function to save all objects in the stage (including obstacle, facility and staff)
	public void saveStageObjectsToProfile()
	{
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		if(profile != null)
		{
			// A new dictionary is built on every save, so the saved "changes" list always matches
			// the live arrays and never keeps old objects.
			NSMutableDictionary changesDict = new NSMutableDictionary();
			
			////////////////////// Save Obstacle Data
			NSMutableArray obstacleArray = new NSMutableArray();
			// Null slots are skipped, so saved lists may be shorter than the arrays and carry no
			// index positions; each entry is found by its "ID".
			for(int i = 0; i < mObstacleArray.size(); i++)
			{
				PrettyObstacle obstacle = mObstacleArray.elementAt(i);
				if(obstacle != null)
				{
					NSMutableDictionary tDict = new NSMutableDictionary();
					tDict.setObject(new NSNumber(obstacle.getId()), "ID");
					tDict.setObject(new NSNumber(obstacle.getDnaID()), "dnaID");
					tDict.setObject(new NSNumber(obstacle.getUpgradeLevelPrerequisite()), "upgradeLevelPrerequisite");
					tDict.setObject(new NSNumber(obstacle.getUpgradeToFacilityDNAID()), "upgradeToFacilityDNAID");
					tDict.setObject(new NSNumber(obstacle.getPosition().x), "x");
					tDict.setObject(new NSNumber(obstacle.getPosition().y), "y");
					
					///////////////// saving sprite for store view
					NSNumber isStoreView = (NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/" + mDnaID + "/isStoreView");
					if (isStoreView != null && isStoreView.boolValue())
						tDict.setObject(obstacle.getImageName(), "spriteFileName");
					
					obstacleArray.addObject(tDict);
				}
			}
			
			changesDict.setObject(obstacleArray, "addObstacles");
			
			///////////////// Save Shared Facility Data////////////////
			NSMutableDictionary sharedFacility = (NSMutableDictionary)profile.dict().getData("sharedFacility");
			if (sharedFacility == null)
				sharedFacility = new NSMutableDictionary();
			
			///////////////// Save Facility Data
			NSMutableArray facilityArray = new NSMutableArray();
			for(int i = 0; i < mFacilityArray.size(); i++)
			{
				PrettyFacility facility = mFacilityArray.elementAt(i);
				if(facility != null)
				{
					NSMutableDictionary tDict = new NSMutableDictionary();
					tDict.setObject(new NSNumber(facility.getId()), "ID");
					tDict.setObject(new NSNumber(facility.getDnaID()), "dnaID");
					tDict.setObject(new NSNumber(facility.getLevel()), "level");
					// "ID" is set twice with the same value; the second write has no effect.
					tDict.setObject(new NSNumber(facility.getId()), "ID");
					// The starting position is saved, not the current one, so objects restore to
					// where they were placed.
					tDict.setObject(new NSNumber(facility.getStartingPosition().x), "x");
					tDict.setObject(new NSNumber(facility.getStartingPosition().y), "y");
					
					///////////////// saving sprite for store view
					NSNumber isStoreView = (NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/" + mDnaID + "/isStoreView");
					if (isStoreView != null && isStoreView.boolValue())
						tDict.setObject(facility.getImageName(), "spriteFileName");				
					
					facilityArray.addObject(tDict);
					
					//////////////// save shared level profile data if condition allows //////////////////
					boolean shareLv;
					
					// Facilities whose DNA sets shareLevelBetweenStages keep their highest level
					// in "sharedFacility", keyed by DNA ID as a string.
					if (PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d/shareLevelBetweenStages", facility.getDnaID())) != null)
						shareLv = ((NSNumber)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d/shareLevelBetweenStages", facility.getDnaID()))).boolValue();
					else
					{
						shareLv = false;	
					}
					
					// Level 0 is never written, and a stored level only goes up. For example, a
					// stored "3" with a facility at level 2 stays "3".
					if (shareLv && facility.getLevel() > 0)
					{
						if(sharedFacility.getData(String.format("%d", facility.getDnaID())) == null)
						{
							sharedFacility.setObject(String.format("%d", facility.getLevel()), String.format("%d", facility.getDnaID()));
						}
						else
						{
							// Shared levels are stored as decimal strings, not NSNumbers, so they
							// are read back with Integer.parseInt.
							int sharedLevel = Integer.parseInt((String)sharedFacility.getData(String.format("%d", facility.getDnaID())));
							if (facility.getLevel() > sharedLevel)
							{
								sharedFacility.setObject(String.format("%d", facility.getLevel()), String.format("%d", facility.getDnaID()));
							}
						}
					}
				}
			}
			profile.dict().setObject(sharedFacility, "sharedFacility");
			changesDict.setObject(facilityArray, "addFacilities");
			
			/////////////// Save Staff Data
			NSMutableDictionary sharedStaff = (NSMutableDictionary)profile.dict().getData("sharedStaff");
			if (sharedStaff == null)
				sharedStaff = new NSMutableDictionary();
			
			NSMutableArray staffArray = new NSMutableArray();
			for(int i = 0; i < mStaffArray.size(); i++)
			{
				PrettyStaff staff = mStaffArray.elementAt(i);
				if(staff != null)
				{
						NSMutableDictionary tDict = new NSMutableDictionary();
						tDict.setObject(new NSNumber(staff.getId()), "ID");
						tDict.setObject(new NSNumber(staff.getDnaID()), "dnaID");
						tDict.setObject(new NSNumber(staff.getLevel()), "level");
						tDict.setObject(new NSNumber(staff.getStartingPosition().x), "x");
						tDict.setObject(new NSNumber(staff.getStartingPosition().y), "y");
						staffArray.addObject(tDict);
						
						//////////////// save shared level profile data if condition allows //////////////////
						if (PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData(String.format("DNADict/%d/shareLevelBetweenStages", staff.getDnaID())) != null 
								&& ((NSNumber)PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData(String.format("DNADict/%d/shareLevelBetweenStages", staff.getDnaID()))).boolValue() == true)
						{
							if (staff.getLevel() > 0)
							{
								if(sharedStaff.getData(String.format("%d", staff.getDnaID())) == null)
								{
									sharedStaff.setObject(String.format("%d", staff.getLevel()), String.format("%d", staff.getDnaID()));
								}
								else
								{
									// Integer.toString gives the same key and value text as the
									// String.format("%d") used just above.
									int sharedLevel = Integer.parseInt((String)sharedStaff.getData(Integer.toString(staff.getDnaID())));
									if (staff.getLevel() > sharedLevel)
									{
										sharedStaff.setObject(Integer.toString(staff.getLevel()), Integer.toString(staff.getDnaID()));
									}
								}
							}
						}
				}
			}
			profile.dict().setObject(sharedStaff, "sharedStaff");
			changesDict.setObject(staffArray, "addStaffs");
			
			/////////// Finish, save changes to this stage for restoring stage items
			// reference to stage in profile
			NSMutableDictionary stageDict = (NSMutableDictionary)profile.dict().objectForKey("stage");
			// This assumes the stage/<dna> entry already exists from a game-data save; objects are
			// saved with no check for it.
			NSMutableDictionary stageDNADict = (NSMutableDictionary)stageDict.objectForKey(String.format("%d", mDnaID));
			
			stageDNADict.setObject(changesDict, "changes");
			
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	}
        
	public boolean hasDialogue(String dialogueType)
	{
		// A dialogue is shown only if the stage DNA defines it for the current level and the
		// profile has not marked it seen or the level skipped.
		if (PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/dialogue/%s", mDnaID, mLevel, dialogueType)) != null)
		{
			DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
			// A missing profile always counts as not seen, so the dialogue shows but nothing is
			// recorded.
			if (profile == null || (profile.dict().getData(String.format("dialogue/%d.%d-skip", mDnaID, mLevel)) == null && profile.dict().getData(String.format("dialogue/%d.%d-%s", mDnaID, mLevel, dialogueType)) == null))
				return true;
		}
		return false;
	}
	
	public void showDialogue(String dialogueType, String selector) {

		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		if (profile != null)
		{
			NSMutableDictionary dialogueDict = (NSMutableDictionary)profile.dict().getData("dialogue");
			if (dialogueDict == null)
				dialogueDict = new NSMutableDictionary();
			
			// Marks this dialogue as seen for this DNA and level before it is shown, so
			// hasDialogue returns false after this.
			dialogueDict.setObject("1", String.format("%d.%d-%s", mDnaID, mLevel, dialogueType));
			profile.dict().setObject(dialogueDict, "dialogue");

			DCProfileManager.sharedManager().saveAllProfiles();
		}
		
		// Only one dialogue view is kept; the old one is removed before a new one replaces it.
		if (dialogueView != null)
			dialogueView.removeView();
		
		// Built by reflection with a single String argument, the dialogue type.
		dialogueView = (CCStageDialogueView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageDialogueView", new Class<?>[]{String.class}, new Object[]{dialogueType});
		dialogueView.setStageViewController(stageViewController);
		dialogueView.setDialogueOKBtnSelector(selector);
		dialogueView.showView();
	}
	
	public void skipDialogue() {
		
		if (stageViewController != null)
		{
			// The skip flag and the view call run on the UI thread, and nothing happens if there
			// is no view controller.
			stageViewController.postToUIThread(new Runnable() {
				
				@Override
				public void run() {
					DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
					if (profile != null)
					{
						NSMutableDictionary dialogueDict = (NSMutableDictionary)profile.dict().getData("dialogue");
						if (dialogueDict == null)
							dialogueDict = new NSMutableDictionary();
						
						dialogueDict.setObject("1", String.format("%d.%d-skip", mDnaID, mLevel));
						profile.dict().setObject(dialogueDict, "dialogue");

						DCProfileManager.sharedManager().saveAllProfiles();
					}
					
					if (dialogueView != null)
						dialogueView.skipDialogue();
				}
			});
		}
	}
	
	public void hideDialogue()
	{
		if (dialogueView != null)
			dialogueView.hideDialogueView();
		
		// Unlock cards are handled only in the prepare state, before the engine resumes.
		if (stageState == STAGE_STATE.STAGE_PREPARE)
			handleUnlockCard();

		DCGraphicEngine.sharedManager().resume();
	}

	public boolean isMusicPlayerActive()
	{
		return mMusicNoteArray != null && mMusicNoteArray.size() != 0;
	}
	
	public void hideAllUpgradeBubble()
	{
		// hide upgrade bubble
		for (int i = 0; i < mObstacleArray.size(); i++)
		{
			PrettyObstacle obstacle = mObstacleArray.elementAt(i);
			if(obstacle != null && obstacle.sprite().getVisible())
			{			
				obstacle.cancelFacilityUpgrade();
			}	
		}
		for (int i = 0; i < mFacilityArray.size(); i++)
		{
			PrettyFacility facility = mFacilityArray.elementAt(i);
			if (facility != null && facility.sprite().getVisible())
				facility.cancelFacilityUpgrade();
		}
		
		for (int i = 0; i < mStaffArray.size(); i++)
		{
			PrettyStaff staff = mStaffArray.elementAt(i);
			if (staff != null && staff.sprite().getVisible())
				staff.cancelUpgrade();
		}
	}
	
	public void showArrowAndPurchaseBubble(PrettySkin skin, int changeCount)
	{
		// show purchase bubble or arrow on facilities not yet using this skin
		for (int i = 0; i < mFacilityArray.size(); i++)
		{
			PrettyFacility facility = mFacilityArray.elementAt(i);
			if (facility.getDnaID() == skin.getType())
			{
				// When the skin's inventory does not exceed changeCount, a purchase bubble is
				// shown; otherwise an arrow is. For example, inventory 2 with changeCount 2 shows
				// the purchase bubble.
				if (changeCount - skin.getInventory() >= 0)
				{
					if (facility.getImageName().equals(skin.getImageName()) == false)
						facility.displayBubble(skin.getPurchaseBubble(), GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE_HIGHSPEED);
				}
				else
				{
					if (facility.getImageName().equals(skin.getImageName()) == false)
						facility.displayBubble("item_arrow.png", GAMEOBJECT_BUBBLESTYLE.GAMEOBJECT_BUBBLESTYLE_LOOPSCALE_HIGHSPEED);
				}	
			}
		}
	}
	public void hideArrowAndPurchaseBubble(PrettySkin skin)
	{
		if (skin == null)
			return;
		
		// hide purchase bubble or arrow
		for (int i = 0; i < mFacilityArray.size(); i++)
		{
			PrettyFacility facility = mFacilityArray.elementAt(i);
			if (facility.getDnaID() == skin.getType())
			{
				// Only facilities not yet using this skin had a bubble shown, so only those are
				// cleared.
				if (facility.getImageName().equals(skin.getImageName()) == false)
					facility.hideBubble();
			}
		}
	}
}
