package com.velvovan.prettytemplate;

import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.QuestSystem.QuestItemProtocol;
import com.velvovan.sound.SoundEngine;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import muneris.android.core.Muneris;
import org.cocos2d.types.CGPoint;

public class PrettyStage implements QuestItemProtocol {
    
    public int mDnaID;
    public STAGE_STATE stageState;
    public Vector<PrettyStaff> mStaffArray;
    public Vector<PrettyFacility> mFacilityArray;
    public Vector<PrettyObject> mStageObjectArray;
    public Vector<PrettyObstacle> mObstacleArray;
    
    public int mLevel;
    public int mExp;
    public float mScore;
    public int mMoney;

    public float dayLength;
     
	/**
	 * Replaces an obstacle with the facility it upgrades to, at the same ID and position and at
	 * level 1, then saves the stage and logs the new facility.
	 */
	public PrettyFacility obstacleUpgradeToFacility(PrettyObstacle pObstacle)
	{
        SoundEngine.sharedManager().playSoundEffect("moneyUp.wav");
        NSNumber mustHaveStoreView=(NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/"+mDnaID+"/isStoreView");
        PrettyFacility newFacility;
        // Stages flagged isStoreView use the addFacility overload with an extra null argument.
        if(mustHaveStoreView!=null && mustHaveStoreView.boolValue()==true)
            newFacility = addFacility(pObstacle.getUpgradeToFacilityDNAID(), pObstacle.getId(), 1, pObstacle.getPosition(),null);
        else
            newFacility = addFacility(pObstacle.getUpgradeToFacilityDNAID(), pObstacle.getId(), 1, pObstacle.getPosition());
		
		// The obstacle is hidden and removed before it is dropped from both lists, and the save
		// runs after the lists are updated.
		hideStageObject(pObstacle);
		
		pObstacle.remove();
		mStageObjectArray.remove(pObstacle);
		mObstacleArray.remove(pObstacle);
        
        saveStageAllDataToProfile();
        Map<String, String> para = new HashMap<String, String>();
        para.put("name", newFacility.getName());
        para.put("level", String.format("%d", newFacility.getLevel()));
        para.put("name+level", String.format("%s %d", newFacility.getName(), newFacility.getLevel()));
        Muneris.logEvent("Facility", para);
        
		return newFacility;
	}
    
    /**
     * The stage can level up only in the result state, below the configured max level, and when
     * exp, money, score and the next-level unlock all pass.
     */
    public boolean checkLevelUp()
    {
        boolean result=false;
        if(stageState==STAGE_STATE.STAGE_RESULT)
        {
            NSNumber levelLimit=(NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/maxLevel",mDnaID));
            // A missing maxLevel means there is no cap.
            if(levelLimit==null || mLevel<levelLimit.intValue())
            {
                float levelUpExp=getLevelUpExp();
                boolean levelUpEXPCheck=false;
                
                // A value of -1 from the level tables marks that level-up is not allowed by that
                // measure.
                if(levelUpExp!=-1 && mExp>=levelUpExp)
                    levelUpEXPCheck=true;
                
                boolean levelUpStageLevelUnlockCheck=PrettyManager.sharedManager().isStageLevelUnlocked(mDnaID, mLevel+1);
                int levelUpMoney=getLevelUpMoney();
                boolean levelUpMoneyCheck=false;
                if (levelUpMoney!=-1 && mMoney>=levelUpMoney)
                    levelUpMoneyCheck=true;
                
                float levelUpScore=getLevelUpScore();
                boolean levelUpScoreCheck=false;
                if (levelUpScore>=0 && mScore>=levelUpScore)
                    levelUpScoreCheck=true;
                
                if(levelUpEXPCheck && levelUpStageLevelUnlockCheck && levelUpMoneyCheck && levelUpScoreCheck)
                    result=true;
            }
        }
        return result;
    }
    
    public int getMaxLevel()
    {
        return ((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/maxLevel",mDnaID))).intValue();
    }
    
    public float getLevelUpExp()
    {
        // No null check here, so levelUpExp must exist for every level that checkLevelUp is
        // reached on.
        return ((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/levelUpExp",mDnaID, mLevel))).floatValue();
    }
    
    public int getLevelUpMoney()
    {
        // A missing levelUpMoney counts as 0, so the money check passes for any non-negative
        // balance.
        return PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/levelUpMoney",mDnaID, mLevel))!=null?((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/levelUpMoney",mDnaID, mLevel))).intValue():0;
    }
    
    public float getLevelUpScore()
    {
        // A missing levelUpScore counts as 0.
        return PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/levelUpScore",mDnaID, mLevel))!=null?((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/levelUpScore",mDnaID, mLevel))).floatValue():0;
    }
    
    
    
    public String getBGImg()
    {
        String tmp = (String)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/bg",mDnaID, mLevel));
        return tmp;
    }
    
    public String getMapFile()
    {
        return (String)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/map",mDnaID, mLevel));
    }
    
    public float getDayLengthValue()
    {
        // The day length is cached after the first read. A value of zero or less triggers a reload
        // from the level's DNA.
        if(dayLength<=0)
            dayLength=((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/dayLength",mDnaID, mLevel))).floatValue();
        return dayLength;
    }
    
	
    public String getBGM()
    {
        return (String)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/bgm",mDnaID, mLevel));
    }
    
    public boolean checkRedirect()
    {
        DCProfile currentProfile= DCProfileManager.sharedManager().getCurrentProfile();
        
        // A redirect applies when the level has a redirect target and the profile has not recorded
        // this redirect yet. With no profile, only the target is checked.
        return (currentProfile==null || currentProfile.dict().getData(String.format("stage/%d/level%dredirected", mDnaID, mLevel))==null) && PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/redirectStageDNAID",mDnaID, mLevel))!=null;
    }
	
	public PrettyStaff findStaffByID(int pID)
	{
		PrettyStaff staff=null;
		for(int i=0;i<mStaffArray.size();i++)
		{
			staff = mStaffArray.elementAt(i);
			if (staff.getId() == pID)
				return staff;
		}
		return null;
	}
	
	public PrettyStaff findStaffByDNAID(int pDNAID)
	{
		PrettyStaff staff;
		for(int i=0;i<mStaffArray.size();i++)
		{
			staff = mStaffArray.elementAt(i);
			if (staff.getDnaID() == pDNAID)
				return staff;
		}
		return null;
	}
	
	
	public PrettyObstacle findObstacleByID(int pID)
	{
		PrettyObstacle obstacle;
		for(int i=0;i<mObstacleArray.size();i++)
		{
			obstacle = mObstacleArray.elementAt(i);
			// Null entries in the obstacle list are skipped.
			if (obstacle == null)
				continue;
			if (pID == obstacle.getId())
				return obstacle;
		}
		return null;
	}
	
	public PrettyObstacle findObstacleByDNAID(int pDNAID)
	{
		PrettyObstacle obstacle;
		for(int i=0;i<mObstacleArray.size();i++)
		{
			obstacle = mObstacleArray.elementAt(i);
			if (obstacle == null)
				continue;
			if (pDNAID == obstacle.getDnaID())
				return obstacle;
		}
		return null;
	}
	
	public PrettyObstacle findObstacleByPosition(CGPoint pPosition)
	{
		PrettyObstacle obstacle;
		for(int i=0;i<mObstacleArray.size();i++)
		{
			obstacle = mObstacleArray.elementAt(i);
			if (obstacle == null)
				continue;
			// Positions match only on exact equality of both coordinates.
			if (pPosition.x == obstacle.getPosition().x && pPosition.y == obstacle.getPosition().y)
				return obstacle;
		}
		return null;
	}
	
	public PrettyFacility findFacilityByID(int pID)
	{
		PrettyFacility facility;
		for(int i=0;i<mFacilityArray.size();i++)
		{
			facility = mFacilityArray.elementAt(i);
			if (facility.getId() == pID)
				return facility;
		}
		return null;
	}
	
	/**
	 * Returns the highest-level facility of this DNA type. On ties, the first one in list order
	 * wins.
	 */
	public PrettyFacility findFacilityByDNAID(int pDNAID)
	{
		PrettyFacility highestLevelFacility = null;
		
		for(int i=0;i<mFacilityArray.size();i++)
		{
			PrettyFacility facility = mFacilityArray.elementAt(i);
			
			if (facility.getDnaID() == pDNAID)
			{
				if(highestLevelFacility==null)
				{
					highestLevelFacility=facility;
					continue;
				}
				if(highestLevelFacility.getLevel()<facility.getLevel())
					highestLevelFacility=facility;
			}
		}
		return highestLevelFacility;
	}
    public int countFacilityByDNAID(int pDNAID)
    {
        int i_FacilityCount=0;
        for(int i=0;i<mFacilityArray.size();i++)
        {
            PrettyFacility facility = mFacilityArray.elementAt(i);
            if (facility.getDnaID() == pDNAID)
            {
                i_FacilityCount++;
            }
        }
        return i_FacilityCount;
    }
    
/**
 * Maps each counted facility DNA ID to the number of facilities this stage has of that type, and
 * then to its share of the total. For example, counts 2 and 6 give shares 0.25 and 0.75.
 */
public NSDictionary getAttendedFacilityDistribution()
{
    NSDictionary facilityDNADict=((NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict"));
    NSMutableDictionary distribution=NSMutableDictionary.dictionaryWithCapacity(facilityDNADict.count());
    int totalCount=0;
    for (Iterator<Object> iter = facilityDNADict.allKeys().iterator(); iter.hasNext();)
    {
        String key = (String) iter.next();
 
        // Only facilities that users are not auto-summoned to and that need staff to serve are
        // counted. Both flags must be present for every facility DNA entry.
        if( ((NSNumber)(((NSDictionary)facilityDNADict.objectForKey(key)).objectForKey("autoSummonUser"))).boolValue()==false && ((NSNumber)(((NSDictionary)facilityDNADict.objectForKey(key)).objectForKey("requireStaffToServe"))).boolValue()==true)
        {
            int facilityNum=countFacilityByDNAID(Integer.parseInt(key));
            distribution.setObject(new NSNumber(facilityNum), key);
            totalCount+=facilityNum;
        }
    }
    // Division happens only when some facility exists, which avoids dividing by zero. Otherwise
    // the raw counts of zero are returned.
    if(totalCount>0)
        for (Iterator<Object> iter2 = facilityDNADict.allKeys().iterator(); iter.hasNext();)
        {
            String key = (String) iter2.next();
            
            float ratio=((NSNumber)distribution.objectForKey(key)).floatValue();
            ratio/=(float)totalCount;
            distribution.setObject(new NSNumber(ratio), key);
        }
    
    return NSDictionary.dictionaryWithDictionary(distribution)   ;
}
    
    /**
     * Earlier variant of the cycle builder. It works with NSNumber IDs, and the start and end IDs
     * are single values only.
     */
    public NSMutableArray generateFacilityCycle()
    {
        NSDictionary facilityCycleDict=(NSDictionary)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/facilityCycle",mDnaID, mLevel));
        NSDictionary distribution=getAttendedFacilityDistribution();
        
        NSNumber startFacility=(NSNumber)facilityCycleDict.objectForKey("startDNAID");
        NSNumber endFacility=(NSNumber)facilityCycleDict.objectForKey("endDNAID");
        NSMutableArray facilityTable=(NSMutableArray)facilityCycleDict.objectForKey("order");
        NSMutableArray facilityCycle=new NSMutableArray();
        
        int ServiceCount=facilityTable.count();
        Random rand = new Random();
        // The number of draws is a random count from 1 up to the table size. An empty order list
        // makes nextInt throw.
        ServiceCount = rand.nextInt(ServiceCount) + 1;
        
        for(int i=0;i<ServiceCount;i++)
        {
            double rnd = rand.nextDouble();
            double cdf = 0.0;
            double norm_sum=0;
            
            for(int j=0;j<facilityTable.count();j++)
            {
                String key=String.format("%d", (Integer)((NSNumber)facilityTable.objectAtIndex(j)).intValue());
                norm_sum+=((NSNumber)distribution.objectForKey(key)).doubleValue();
            }
            
            for(int k=0;k<facilityTable.count();k++)
            {
                String key=String.format("%d", (Integer)((NSNumber)facilityTable.objectAtIndex(k)).intValue());
                
                if(norm_sum>0)
                    cdf+=((NSNumber)distribution.objectForKey(key)).doubleValue()/norm_sum;                
                
                // After a hit, the first k+1 entries are removed from the front of the table, so
                // later draws only see entries after the picked one.
                if(rnd <= cdf && ((NSNumber)distribution.objectForKey(key)).doubleValue()>0)
                {
                    facilityCycle.addObject(facilityTable.objectAtIndex(k));
                    for(int m=0;m<=k;m++)
                    {
                        facilityTable.removeObjectAtIndex(0L);
                    }
                }
            }
        }
        
        if(startFacility!=null)
            facilityCycle.insertObject(startFacility, 0);
        if(endFacility!=null)
            facilityCycle.addObject(endFacility);
        
        
        
        return facilityCycle;
    }
    
    /**
     * Builds one visit cycle for the current level. It picks a weighted number of facilities from
     * the "order" list by attendance share, keeps them in list order, then adds the start and end
     * IDs around them.
     */
    public NSMutableArray generateFacilityCycle2()
    {
        NSDictionary facilityCycleDict=(NSDictionary)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/facilityCycle",mDnaID, mLevel));
        NSDictionary distribution=getAttendedFacilityDistribution();
        NSNumber startFacility=null;
        
        if(facilityCycleDict.objectForKey("startDNAID")!=null)
            startFacility=(NSNumber)facilityCycleDict.objectForKey("startDNAID");
        
        NSNumber endFacility=null;
        if(facilityCycleDict.objectForKey("endDNAID")!=null)
            endFacility=(NSNumber)facilityCycleDict.objectForKey("endDNAID");
        
        NSArray startFacilityArray=null;
        if(facilityCycleDict.objectForKey("startDNAIDArray")!=null)
            startFacilityArray=(NSArray)facilityCycleDict.objectForKey("startDNAIDArray");
        
        NSArray endFacilityArray=null;
        if(facilityCycleDict.objectForKey("endDNAIDArray")!=null)
            endFacilityArray=(NSArray)facilityCycleDict.objectForKey("endDNAIDArray");
        
        NSMutableArray const_facilityTable=(NSMutableArray)facilityCycleDict.objectForKey("order");
        NSMutableArray facilityCycle=new NSMutableArray();
        NSMutableArray resultFacilityCycle=new NSMutableArray();
        NSMutableArray facilityTable=new NSMutableArray();
        
        // Two separate copies of the order list are built. One is consumed by the draws, and the
        // other keeps the configured order for the final result.
        for(int i=0;i<const_facilityTable.count();i++)
        {
            String tmp_str=new String((String)const_facilityTable.objectAtIndex(i));
            String tmp_str2=new String((String)const_facilityTable.objectAtIndex(i));
            resultFacilityCycle.addObject(tmp_str);
            facilityTable.addObject(tmp_str2);
        }
        
        NSArray PickCountDistribution=(NSArray)facilityCycleDict.objectForKey("PickCountDistribution");
        int serviceCount=0;
        // Sum of the pick-count weights. Entry i is the weight for picking i+1 facilities, so a
        // sum of zero makes nextInt throw.
        for(int i=0;i<PickCountDistribution.count();i++)
        {
            serviceCount+=((NSNumber)PickCountDistribution.objectAtIndex(i)).intValue();
        }
        
        Random rand = new Random();
        // Draws a number from 1 to the sum of the weights; subtracting each weight in turn finds
        // the bucket it falls in. With weights [3, 1] a draw of 1 to 3 gives one pick and a draw
        // of 4 gives two picks.
        int randPickCount = rand.nextInt(serviceCount) + 1;
        int pickCount=1;
        for(int i=0;i<PickCountDistribution.count();i++)
        {
            if(randPickCount<=((NSNumber)PickCountDistribution.objectAtIndex(i)).intValue())
            {
                pickCount=i+1;
                break;
            }
            randPickCount-=((NSNumber)PickCountDistribution.objectAtIndex(i)).intValue();
        }
        
        for(int i=0;i<pickCount;i++)
        {
            double rnd = rand.nextDouble();
            double cdf = 0.0;
            double norm_sum=0;
            
            // The total is recomputed each round because earlier picks have shrunk the table.
            // Every key in the order list needs an entry in the distribution, or the cast of a
            // missing value fails.
            for(int j=0;j<facilityTable.count();j++)
            {
                String key=String.format((String)facilityTable.objectAtIndex(j));
                norm_sum+=((NSNumber)distribution.objectForKey(key)).doubleValue();
            }
            
            rnd = rand.nextDouble();
            // Walks the cumulative distribution. Entries with zero share never match, even when
            // rnd equals the running total.
            for(int k=0;k<facilityTable.count();k++)
            {
                String key=String.format((String)facilityTable.objectAtIndex(k));
                
                if(norm_sum>0)
                    cdf+=((NSNumber)distribution.objectForKey(key)).doubleValue()/norm_sum;
                
                if(rnd <= cdf && ((NSNumber)distribution.objectForKey(key)).doubleValue()>0)
                {
                    facilityCycle.addObject(new String((String)facilityTable.objectAtIndex(k)));
                    // Removing the picked entry means it cannot be drawn again, and its weight
                    // leaves the next round's total.
                    facilityTable.removeObjectAtIndex(k);
                    break;
                }
            }
        }
        
        
        // Keep only the picked facilities, in their original order
        for(int i=0;i<resultFacilityCycle.count();i++)
        {
            if(findStringInArray(facilityCycle,(String)resultFacilityCycle.objectAtIndex(i))==false)
            {
                resultFacilityCycle.removeObjectAtIndex(i);
                i--;
            }
        }
        // A single start ID takes precedence over a start array. Array items are inserted from
        // last to first at index 0, so they end up in their listed order.
        if(startFacility!=null)
            resultFacilityCycle.insertObject(String.format("%d", startFacility.intValue()), 0);
        else if(startFacilityArray!=null)
            for(int i=startFacilityArray.count()-1;i>=0;i--)
                resultFacilityCycle.insertObject((String)startFacilityArray.objectAtIndex(i), 0);
        
        if(endFacility!=null)
            resultFacilityCycle.addObject(String.format("%d", endFacility.intValue()));
        else if(endFacilityArray!=null)
            for(int i=0;i<endFacilityArray.count();i++)
                resultFacilityCycle.addObject((String)endFacilityArray.objectAtIndex(i));

        
        
        
        // Entries are handled as strings so they can be matched by equals. They are converted to
        // NSNumber here, and every entry must parse as an integer.
        NSMutableArray resultFacilityCycle_NSNumber=new NSMutableArray();
        for(int i=0;i<resultFacilityCycle.count();i++)
            resultFacilityCycle_NSNumber.addObject(new NSNumber(Integer.parseInt((String)resultFacilityCycle.objectAtIndex(i))));
        
        return resultFacilityCycle_NSNumber;
    }
    
    private boolean findStringInArray(NSArray array, String target)
    {
        for(int i=0;i<array.count();i++)
        {
            if(((String)array.objectAtIndex(i)).equals(target))
                return true;
        }
        return false;
    }
    
	
	/**
	 * Like the DNA lookup, but only facilities that can take a user now, or still have room in
	 * their queue, count.
	 */
	public PrettyFacility findAvailableFacilityByDNAID(int pDNAID)
	{
		PrettyFacility highestLeveFacility = null;
		
		for(int i=0;i<mFacilityArray.size();i++)
		{
			PrettyFacility facility = mFacilityArray.elementAt(i);
			
			if (facility.getDnaID() == pDNAID)
			{
				if(facility.canFacilityUserEnter(null)
                    || (facility.getFacilityUserQueueAble() && facility.getFacilityUserQueueArray().size()<facility.getFacilityUserQueueMaxCount())  )
                {
                    if(highestLeveFacility==null)
                    {
                        highestLeveFacility=facility;
                        continue;
                    }
                    if(highestLeveFacility.getLevel()<facility.getLevel())
                        highestLeveFacility=facility;
                }
			}
		}
		return highestLeveFacility;
	}
	
	public PrettyFacility findNearestAvailableFacility(CGPoint pPoint,int pDNAID)
	{
        return   findNearestAvailableFacilityForFacilityUser(pPoint,pDNAID, null);
	}
    
    /**
     * Among the facilities that can accept the user or queue them, returns the one nearest to the
     * point. Passing a null user checks entry without a specific user.
     */
    public PrettyFacility findNearestAvailableFacilityForFacilityUser(CGPoint pPoint,int pDNAID, PrettyFacilityUser pFacilityUser)
    {
        PrettyFacility nearestFacility=null;
        float fDistance;
        float fNearestDistance=0;
        
        for(int i=0;i<mFacilityArray.size();i++)
        {
            PrettyFacility facility = mFacilityArray.elementAt(i);
            
            if (facility.getDnaID() == pDNAID)
            {
                if(facility.canFacilityUserEnter(pFacilityUser)
                   || (facility.getFacilityUserQueueAble() && facility.getFacilityUserQueueArray().size()<facility.getFacilityUserQueueMaxCount())  )
                {
                    fDistance=CGPoint.ccpDistance(pPoint, facility.sprite().getPosition());
                    if(nearestFacility==null || fDistance<fNearestDistance)
                    {
                        nearestFacility=facility;
                        fNearestDistance=CGPoint.ccpDistance(pPoint, GameUnit.pixelFromUnit(facility.getStartingPosition()));
                    }
                }
            }
        }
        
        return nearestFacility;
    }
    

}
