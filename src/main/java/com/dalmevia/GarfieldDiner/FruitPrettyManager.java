/*
 * Game-specific labels and settings, plus small counters kept in profile dictionaries. Values for
 * each player, the initial money flag and quests completed, live in the current profile's
 * "manager" dictionary. Loyalty values live in the system profile's "loyaltyManager" dictionary.
 * Each dictionary is created on first access, and all profiles are saved at that moment. Getters
 * return defaults when the profile or key is absent, and setters do nothing without a profile.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyManager;

public class FruitPrettyManager extends PrettyManager{
	/**
	 * Both bonus percentages start at 0.0 and are not final.
	 */
	public static float  PERFECT_DAY_BONUS_PERCENTAGE      = 0.0f;
	public static float  PERFECT_FACILITY_USER_BONUS_PERCENTAGE        = 0.0f;
	
	public String getProfileVersion() {
		return "1.2.0";
	}
	public String getGamePointSingularName() {
		// Labels go through Localization, so the shown text follows the active language table.
		return Localization.localizingLabel("Garfield Point");
	}
	public String getGamePointPluralName() {
		return Localization.localizingLabel("Garfield Points");
	}

	public static int getEndingWorkingHour(){	
		return 21;
	}

	public static int getInitMoneyAmount() {
		return 0;
	}
	
	////////////////////////////////
	public static NSMutableDictionary getManagerDict()
	{
		DCProfile gameProfile = DCProfileManager.sharedManager().getCurrentProfile();

		if (gameProfile==null)
		{
			// With no current profile this returns null, and every caller here then falls back to
			// its default.
			return null;
		}

		NSMutableDictionary managerDict = (NSMutableDictionary)gameProfile.dict().objectForKey("manager");

		//Create a new table if there is no exists table
		if (managerDict==null)
		{
			managerDict = new NSMutableDictionary();
			// A new dictionary is stored under "manager" and saved at once, so later calls find it
			// there.
			gameProfile.dict().setObject(managerDict,"manager");
			DCProfileManager.sharedManager().saveAllProfiles();
		}
		return managerDict;
	}
	public static boolean hasEarnedInitMoneyAmount() {
		boolean ret = false;
		NSMutableDictionary managerDict = FruitPrettyManager.getManagerDict();
		if (managerDict!=null) {
			// Defaults to false when the key has never been set.
			ret = ((NSNumber)managerDict.objectForKey("initMoney",NSNumber.numberWithBoolean(false))).boolValue();
		}
		return ret;
	}
	public static void setInitMoneyAmountEarned() {
		NSMutableDictionary managerDict = FruitPrettyManager.getManagerDict();
		if (managerDict!=null) {
			// Sets the flag without calling saveAllProfiles.
			managerDict.setObject(NSNumber.numberWithBoolean(true),"initMoney");
		}
	}
	
	
	
	////////////////// Loyalty Manager///////////////
	public static NSMutableDictionary getLoyaltyManagerDict()
	{
		// Loyalty data is kept in the system profile, not in the current game profile.
		DCSystemProfile systemProfile = DCProfileManager.sharedManager().getSystemProfile();

		if (systemProfile==null)
		{
			return null;
		}

		NSMutableDictionary loyaltyManagerDict = (NSMutableDictionary)systemProfile.dict().objectForKey("loyaltyManager");

		//Create a new table if there is no exists table
		if (loyaltyManagerDict==null)
		{
			loyaltyManagerDict = new NSMutableDictionary();
			systemProfile.dict().setObject(loyaltyManagerDict,"loyaltyManager");
			DCProfileManager.sharedManager().saveAllProfiles();
		}
		return loyaltyManagerDict;
	}
	
	public static int getPlayerLoyalty()
	{
		NSMutableDictionary loyaltyDict = FruitPrettyManager.getLoyaltyManagerDict();
		if(loyaltyDict == null)
			return 0;
		else
			return ((NSNumber)loyaltyDict.objectForKey("playerLoyalty", NSNumber.numberWithInt(0))).intValue();
	}
    /**
     * Synchronized on the class, and every call saves all profiles right after storing the value.
     */
    public static synchronized void setPlayerLoyalty(int pLoyalty) {
        NSMutableDictionary loyaltyDict = FruitPrettyManager.getLoyaltyManagerDict();
        if (loyaltyDict != null) {
            loyaltyDict.setObject(NSNumber.numberWithInt(pLoyalty), "playerLoyalty");

            DCProfileManager.sharedManager().saveAllProfiles();

        }
    }
    
	public static int getNewStaffRewardDayLeft()
	{
		NSMutableDictionary loyaltyDict = FruitPrettyManager.getLoyaltyManagerDict();
		if(loyaltyDict == null)
			return 0;
		else
			return ((NSNumber)loyaltyDict.objectForKey("newStaffRewardDayLeft", NSNumber.numberWithInt(3))).intValue();		
	}
    public static synchronized void setNewStaffRewardDayLeft(int pDays) {
        NSMutableDictionary loyaltyDict = FruitPrettyManager.getLoyaltyManagerDict();
        if (loyaltyDict != null) {
            loyaltyDict.setObject(NSNumber.numberWithInt(pDays), "newStaffRewardDayLeft");

            DCProfileManager.sharedManager().saveAllProfiles();

        }
    }
	public static boolean getCanGetNewStaff()
	{
		NSMutableDictionary loyaltyDict = FruitPrettyManager.getLoyaltyManagerDict();
		if(loyaltyDict == null)
			return false;
		else
			return ((NSNumber)loyaltyDict.objectForKey("canGetNewStaff", NSNumber.numberWithBoolean(false))).boolValue();
	}
    /**
     * Only ever sets the flag to true, then saves.
     */
    public static synchronized void setCanGetNewStaff() {
        NSMutableDictionary loyaltyDict = FruitPrettyManager.getLoyaltyManagerDict();
        if (loyaltyDict != null) {
            loyaltyDict.setObject(NSNumber.numberWithBoolean(true), "canGetNewStaff");

            DCProfileManager.sharedManager().saveAllProfiles();
        }
    }
	
	
	
	////////////////// Loyalty Manager END///////////////
	
	public static int getQuestsCompleted()
	{
		NSMutableDictionary managerDict = FruitPrettyManager.getManagerDict();
	    
		if(managerDict == null)
			return 0;
		else
			return ((NSNumber)managerDict.objectForKey("questsCompleted", NSNumber.numberWithInt(0))).intValue();		
	}
	
    /**
     * Stores the count without calling saveAllProfiles, unlike the loyalty setters.
     */
    public static void setQuestsCompleted(int questsCompleted) {
        NSMutableDictionary managerDict = FruitPrettyManager.getManagerDict();
        
        if (managerDict != null) {
            managerDict.setObject(NSNumber.numberWithInt(questsCompleted), "questsCompleted");

        }
    }
}
