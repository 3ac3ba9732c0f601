/*
 * Decides when the next customer spawns and how many arrive. canGenerateFacilityUser never allows
 * a spawn in tutorial mode or once the customer cap is reached. Otherwise it shortens the spawn
 * interval by a random amount scaled by getAffectByScore, with the minimum interval as a floor.
 * generateFacilityUser gives a 5 in 100 chance of a single VIP per profile, recorded under vipData
 * and saved. In every other case it uses the base count, raised to at least one.
 */
package com.dalmevia.GarfieldDiner;

import android.util.Log;

import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyFacilityUserGenerator;

import java.util.Random;

public class FruitPrettyFacilityUserGenerator extends PrettyFacilityUserGenerator {


    private Random rand = new Random();
    
    public boolean canGenerateFacilityUser(float sdTime, float currentScore, int currentFacilityUserCount, boolean tutorialMode) {
        boolean ret = false;
        
        // A maximum count of zero or less means there is no cap.
        if (!tutorialMode && (getMaxFacilityUserCount()<=0 || currentFacilityUserCount<getMaxFacilityUserCount())) {
            float spawnInterval        = getSpawnInterval();
            // For example, interval 10, a random remainder of 50 and an affect-by-score value of
            // 10 give 10 - 50/10 = 5.
            float resultSpawnInterval  = spawnInterval - (Math.abs(rand.nextInt())%100)/getAffectByScore();
            
            float minSpawnInterval = getMinSpawnInterval();
            
            // A shortened interval below the minimum is replaced by the minimum, so spawns are
            // never closer together than getMinSpawnInterval.
            if (resultSpawnInterval<minSpawnInterval) {
           		//If the resultSpawnInterval is smaller than the required minimum spawn interval, then use the minmum spawn interval as the criteria
            	if ((sdTime - getSpawnTimer()) > minSpawnInterval) {
            		ret = true;
            	}
            }else if((sdTime - getSpawnTimer()) > resultSpawnInterval){
        		ret = true;
        	}
           
            if (ret == true) {
            	// Logged only when a spawn is allowed.
            	Log.d("User Generator", String.format("stageTime = %.1f, spawnTime = %.1f, resultSpawnInterval = %.1f", sdTime, this.getSpawnTimer() , resultSpawnInterval));
            }
                      
        }
        
        return ret;   	
    }

    

	

	public int generateFacilityUser(float sdTime)
	{
		{
			DCProfile     p             = DCProfileManager.sharedManager().getCurrentProfile();
			NSMutableDictionary   VIPProfile    = null;
			// VIP data is read from the profile or started empty, and it is written back only when
			// a VIP is produced.
			if (p.dict().getData("vipData")!=null){
				VIPProfile = (NSMutableDictionary)(p.dict().getData("vipData"));
			}
			else{
				VIPProfile = new NSMutableDictionary();
			}
			int iVIPShown = 0;
			if (VIPProfile.getData(FruitPrettyStage.VIP_SHOWN_KEY)!=null) {
				iVIPShown = VIPProfile.getNSNumber(FruitPrettyStage.VIP_SHOWN_KEY).intValue();
			}
			int isVIP = new Random().nextInt(100)<5?1:0;
			// The shown count must be below 1, so each profile gets at most one VIP. The count is
			// saved before the VIP is generated.
			if(isVIP==1 && iVIPShown < 1 )
			{
				iVIPShown++;
				VIPProfile.setObject(NSNumber.numberWithInt(iVIPShown), FruitPrettyStage.VIP_SHOWN_KEY);
				p.dict().setObject(VIPProfile,"vipData");
				DCProfileManager.sharedManager().saveAllProfiles();
				return generateVIPFacilityUser(sdTime);
			}
		} 
		int userCount = super.generateFacilityUser(sdTime);
		if (userCount < 1) {
			userCount = 1;//force at least one user to come
		}
		return userCount;
	}


}
