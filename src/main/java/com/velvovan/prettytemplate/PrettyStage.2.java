package com.velvovan.prettytemplate;

import android.util.Log;

import com.velvovan.PathFindingSystem.PathMap;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.gamesystem.GameObject;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.QuestSystem.QuestItemProtocol;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Vector;

import junit.framework.Assert;
import org.cocos2d.types.CGPoint;

public class PrettyStage implements QuestItemProtocol {

	public boolean	mIsVIPDay;

	public Vector<PrettyStaff> mStaffArray;
	public Vector<PrettyFacility> mFacilityArray;
	public Vector<PrettyObstacle> mObstacleArray;
	public Vector<PrettyFacilityUser>  mFacilityUserArray;
	public Vector<PrettyFacilityUserGenerator> mFacilityUserGeneratorArray;
	public Vector<PrettyObject> mStageObjectArray;
	public PathMap map;
	public float stageTime;
	public boolean isAutoPlay;
	public float mGameSpeed;
	public int mDnaID;
	public int mDay;

	

	public PrettyStaff addStaff(int pDNAID, int pID, int pLevel,
			CGPoint pPosition) {
		int sharedLevel = sharedStaffLevel(pDNAID);
		// The staff starts at the higher of the requested level and the level shared between
		// stages. A shared level of 0 leaves pLevel as it is.
		int preferLevel = (pLevel < sharedLevel) ? sharedLevel : pLevel;
		
		Class<?>[] params = {int.class, int.class, int.class, CGPoint.class};		
		
		PrettyStaff staff = null;
		try {
			Class<?> tmpClass = GameSetting.getClassByName("PrettyStaff",
					"com.velvovan.prettytemplate.PrettyStaff");
			Constructor<?> ctr = tmpClass.getConstructor(params);
			staff = (PrettyStaff) ctr.newInstance(pDNAID, pID, preferLevel, pPosition);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		// All reflection failures above are only printed, so staff can still be null here. This
		// assert is the point where a bad subclass or constructor signature stops the game.
		Assert.assertNotNull(staff);
	
		//slot sign
		Class<?>[] params2 = {GameObject.class};
		try {
			// updateObjectZ is looked up on the runtime class, so a subclass of this stage may
			// override it. Its parameter type must be exactly GameObject, or NoSuchMethodException
			// is printed and the listener is skipped.
			staff.updateZSignal().addListener(this, getClass().getMethod("updateObjectZ", params2));
		} catch (SecurityException e2) {
			e2.printStackTrace();
		} catch (NoSuchMethodException e2) {
			e2.printStackTrace();
		}
		// resetPosition runs after the Z listener is attached, so the position change can reach
		// updateObjectZ.
		staff.resetPosition();
		// The same parameter array is reused for the click handler, whose parameter type must be
		// exactly PrettyStaff.
		params2[0] = PrettyStaff.class;
		try {
			staff.touchBeganSignal().addListener(this, getClass().getMethod("staffOnClick", params2));
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}

		//add
		mStageObjectArray.add(staff);
		mStaffArray.add(staff);
		
		// The staff goes into both arrays before it is displayed. The remove methods below take it
		// out of both again.
		this.displayStageObject(staff);
		staff.setGameSpeed(mGameSpeed);
		return staff;
	}
	

	public boolean removeObstacleAtPosition(CGPoint pPosition) {
		boolean success = false;
		// The obstacle is hidden and removed before it leaves the arrays. Returns false and
		// changes nothing when no obstacle is at the position.
		PrettyObstacle obstacle = findObstacleByPosition(pPosition);
		if(obstacle != null) {
			this.hideStageObject(obstacle);
			obstacle.remove();
			mStageObjectArray.remove(obstacle);
			mObstacleArray.remove(obstacle);
			success = true;
		}
	
		return success;
	}


	public boolean removeObstacleByID(int pID) {
		boolean success = false;
		PrettyObstacle obstacle = findObstacleByID(pID);
		if(obstacle != null) {
			this.hideStageObject(obstacle);
			obstacle.remove();
			mStageObjectArray.remove(obstacle);
			mObstacleArray.remove(obstacle);
			success = true;
		}
	
		return success;
	}


	public PrettyObstacle addObstacle(int  pDNAID, int  pID, 
			int  pUpgradeToFacilityDNAID, int  pUpgradeLevelPrerequiste,
			CGPoint pPosition
		) {
		Log.d("obstacle","addObstacle   "+pDNAID);
		Class<?>[] params = {int.class, int.class, 
				CGPoint.class, int.class, int.class};
		
		PrettyObstacle obstacle = null;
		try {
			Class<?> tmpClass = GameSetting.getClassByName("PrettyObstacle",
					"com.velvovan.prettytemplate.PrettyObstacle");
			Constructor<?> csr = tmpClass.getConstructor(params);
			// The constructor order is (dna, id, position, upgradeDNA, upgradeLevel), not the
			// parameter order of this method.
			obstacle = (PrettyObstacle) csr.newInstance(pDNAID, pID, 
					pPosition, pUpgradeToFacilityDNAID, pUpgradeLevelPrerequiste);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		Assert.assertNotNull(obstacle);
		//slot signal
		try {
			Class<?>[] params2 = {GameObject.class};
			obstacle.updateZSignal().addListener(this, 
					getClass().getMethod("updateObjectZ", params2));
			
			// A dispatch right after the listener is attached, so the new obstacle gets its Z
			// order before it is shown.
			obstacle.updateZSignal().dispatchWithSender(obstacle);
			
			params2[0] = PrettyObstacle.class;
			obstacle.touchBeganSignal().addListener(this,
					this.getClass().getMethod("obstacleOnClick", params2));

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		//add
		mStageObjectArray.add(obstacle);
		mObstacleArray.add(obstacle);
		
		this.displayStageObject(obstacle);
		return obstacle;
	}


	/**
	 * Same as the method above, except the constructor also takes an image name.
	 */
	public PrettyObstacle addObstacle(int  pDNAID, int  pID, 
			int  pUpgradeToFacilityDNAID, int  pUpgradeLevelPrerequiste,
			CGPoint pPosition, String imageName) {
		Class<?>[] params = {int.class, int.class, 
				CGPoint.class, int.class, int.class, String.class};
		
		PrettyObstacle obstacle = null;
		try {
			Class<?> tmpClass = GameSetting.getClassByName("PrettyObstacle",
					"com.velvovan.prettytemplate.PrettyObstacle");
			Constructor<?> csr = tmpClass.getConstructor(params);
			obstacle = (PrettyObstacle) csr.newInstance(pDNAID, pID, 
					pPosition, pUpgradeToFacilityDNAID, pUpgradeLevelPrerequiste, imageName);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		
		Assert.assertNotNull(obstacle);
		//slot signal
		try {
			Class<?>[] params2 = {GameObject.class};
			obstacle.updateZSignal().addListener(this, 
					getClass().getMethod("updateObjectZ", params2));
			
			obstacle.updateZSignal().dispatchWithSender(obstacle);
			
			params2[0] = PrettyObstacle.class;
			obstacle.touchBeganSignal().addListener(this,
					this.getClass().getMethod("obstacleOnClick", params2));

		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}

		//add
		mStageObjectArray.add(obstacle);
		mObstacleArray.add(obstacle);
		
		this.displayStageObject(obstacle);		
		return obstacle;
	}


	public int sharedFacilityLevel(int pDNAID) {
		int sharedLevel = 0;
		
		// check if is a share level type facility among stages
		if (PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d/shareLevelBetweenStages", pDNAID)) == null)
			return 0;
		// The lookup above already ruled out a missing key, so this cast sees a value that is
		// present. It still fails if the value is not an NSNumber.
		if (((NSNumber) PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d/shareLevelBetweenStages", pDNAID)))
				.boolValue() == false)
			return 0;
		
		// read the shared level stored in the current profile
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		if (profile == null)
			return 0;
		if (profile.dict().getData(String.format("sharedFacility/%d", pDNAID)) == null)
			return 0;
		// The profile stores the level as a String. Zero or a negative value counts as no shared
		// level. A value that is not a number throws NumberFormatException.
		if (Integer.parseInt((String)profile.dict().getData(String.format("sharedFacility/%d", pDNAID))) <= 0)
			return 0;
		
		sharedLevel = Integer.parseInt((String)profile.dict().getData(String.format("sharedFacility/%d", pDNAID)));
		return sharedLevel;
	}


	public PrettyFacility addFacility(int  pDNAID, int  pID, 
			int  pLevel,
			CGPoint pPosition
		) {
		int sharedLevel = sharedFacilityLevel(pDNAID);
		int preferLevel = (pLevel < sharedLevel) ? sharedLevel : pLevel;
		
		Class<?>[] params = {int.class, int.class, 
				int.class, CGPoint.class};		
		
		PrettyFacility facility = (PrettyFacility) AutoClass.newInstance(
				"com.velvovan.prettytemplate.PrettyFacility", params, new Object[]{pDNAID, pID, preferLevel, pPosition});
		// This Java assert only runs when assertions are enabled. The junit Assert on the next
		// line always runs.
		assert (facility != null) : "PrettyFacility class failed to load";
		
		Assert.assertNotNull(facility);
		// autoSummonUser is only set when the stage is in auto play. Otherwise the facility keeps
		// its own default.
		if (isAutoPlay)
		{
			facility.autoSummonUser = isAutoPlay;
		}
		//slot sign
		Class<?>[] params2 = {GameObject.class};
		try {
			facility.updateZSignal().addListener(this, getClass().getMethod("updateObjectZ", params2));
			facility.updateZSignal().dispatchWithSender(facility);
						
			params2[0] = PrettyFacility.class;
			facility.touchBeganSignal().addListener(this, getClass().getMethod("facilityOnClick", params2));
			// The facility and its finished-serving handler both take a PrettyFacility parameter,
			// so they share the second lookup type.
			facility.finishedServingFacilityUserSignal().addListener(this, getClass().getMethod("facilityOnFinishedServingFacilityUser", params2));
			
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}

		//add
		mStageObjectArray.add(facility);
		mFacilityArray.add(facility);
		
		this.displayStageObject(facility);
		return facility;
	}


	/**
	 * Same as the method above, with an image name passed to the constructor.
	 */
	public PrettyFacility addFacility(int  pDNAID, int  pID,
			int  pLevel,
			CGPoint pPosition, String pImageName
			) {
		int sharedLevel = sharedFacilityLevel(pDNAID);
		int preferLevel = (pLevel < sharedLevel) ? sharedLevel : pLevel;
		
		Class<?>[] params = {int.class, int.class, 
				int.class, CGPoint.class, String.class};		
		
		PrettyFacility facility = (PrettyFacility) AutoClass.newInstance(
				"com.velvovan.prettytemplate.PrettyFacility", params, new Object[]{pDNAID, pID, preferLevel, pPosition, pImageName});
		assert (facility != null) : "PrettyFacility class failed to load";
		
		Assert.assertNotNull(facility);
		if (isAutoPlay)
		{
			facility.autoSummonUser = isAutoPlay;
		}
		//slot sign
		Class<?>[] params2 = {GameObject.class};
		try {
			facility.updateZSignal().addListener(this, getClass().getMethod("updateObjectZ", params2));
			facility.updateZSignal().dispatchWithSender(facility);
						
			params2[0] = PrettyFacility.class;
			facility.touchBeganSignal().addListener(this, getClass().getMethod("facilityOnClick", params2));
			facility.finishedServingFacilityUserSignal().addListener(this, getClass().getMethod("facilityOnFinishedServingFacilityUser", params2));
			
		} catch (SecurityException e1) {
			e1.printStackTrace();
		} catch (NoSuchMethodException e1) {
			e1.printStackTrace();
		}

		//add
		mStageObjectArray.add(facility);
		mFacilityArray.add(facility);
		
		this.displayStageObject(facility);
		return facility;
	}


	public PrettyFacilityUser addFacilityUser(int pDNAID, CGPoint pPosition)
	{
		Class<?>[] params = {int.class, CGPoint.class};
		Class<?>[] params2 = {GameObject.class};
		PrettyFacilityUser facilityUser = null;
		
		try {
			Class<?> tmpClass = GameSetting.getClassByName("PrettyFacilityUser",
					"com.velvovan.prettytemplate.PrettyFacilityUser");
			Constructor<?> csr = tmpClass.getConstructor(params);
			facilityUser = (PrettyFacilityUser)csr.newInstance(pDNAID, pPosition);
		

			//slot sign
			facilityUser.updateZSignal().addListener(this, getClass().getMethod("updateObjectZ", params2));
			facilityUser.updateZSignal().dispatchWithSender(facilityUser);
			
			// The user handlers are looked up on PrettyStage, or on the class that GameSetting
			// maps to that name, not on getClass(). The stage must be an instance of that class
			// for the listeners to work.
			params2[0] = PrettyFacilityUser.class;
			String classNameWithPackageName = "com.velvovan.prettytemplate.PrettyStage";
			String[] classNameSplitted = classNameWithPackageName.split("\\.");
			if (classNameSplitted.length > 0) {
				tmpClass = GameSetting.getClassByName(classNameSplitted[classNameSplitted.length - 1], classNameWithPackageName);
			} else {
				tmpClass = GameSetting.getClassByName(classNameWithPackageName);
			}
			facilityUser.touchBeganSignal().addListener(this, tmpClass.getMethod("facilityUserOnClick", params2));
			facilityUser.dragMoveSignal().addListener(this, tmpClass.getMethod("facilityUserOnDrag", params2));
			facilityUser.dragEndSignal().addListener(this, tmpClass.getMethod("facilityUserOnDragEnd", params2));
			facilityUser.removeSignal().addListener(this, tmpClass.getMethod("facilityUserOnRemove", params2));
			facilityUser.timeoutSignal().addListener(this, tmpClass.getMethod("facilityUserOnTimeout", params2));
			facilityUser.finishedAllServiceSignal().addListener(this, tmpClass.getMethod("facilityUserOnFinishedAllService", params2));
			
			// onSpriteChange takes the wider PrettyObject type. For that reason the lookup type
			// changes before it is looked up.
			params2[0] = PrettyObject.class;
			facilityUser.spriteChangeSignal().addListener(this, tmpClass.getMethod("onSpriteChange", params2));
			
		} catch (IllegalArgumentException e2) {
			e2.printStackTrace();
		} catch (SecurityException e2) {
			e2.printStackTrace();
		} catch (InstantiationException e2) {
			e2.printStackTrace();
		} catch (IllegalAccessException e2) {
			e2.printStackTrace();
		} catch (InvocationTargetException e2) {
			e2.printStackTrace();
		} catch (NoSuchMethodException e2) {
			e2.printStackTrace();
		}
		
		// Any reflection failure above leaves facilityUser null, and in that case some listeners
		// may also be missing. The log names the DNA ID before the assert stops the game.
		if (facilityUser == null)
		{
			Log.e("PrettyStage", "FacilityUser failed to load with DNAID:" + Integer.toString(pDNAID));
		}
		Assert.assertNotNull(facilityUser);
		
		//add
		mStageObjectArray.add(facilityUser);
		mFacilityUserArray.add(facilityUser);
		
		// show facilityUser
		this.displayStageObject(facilityUser);
		
		// The user's DNA entry must exist, because dnaDict is dereferenced with no null check.
		NSDictionary dnaDict = (NSDictionary) PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData(String.format("DNADict/%d", pDNAID));
		if (dnaDict.getData("PetDNAIDArray")!=null)
		{
			NSArray petDNAIDArray=(NSArray)dnaDict.getData("PetDNAIDArray");
			Log.d("store","PetDNAIDArray    "+petDNAIDArray.count());
			// Math.random()*100 rounds to 0..100 before the modulo, so the index always stays
			// inside 0..count-1, but the low indices come up a little more often. With 3 pets, 101
			// values split 34/34/33. An empty PetDNAIDArray gives a modulo by zero here.
			int rand=(int)(Math.round(Math.random()*100)%petDNAIDArray.count());
			
			Log.d("store","rand    "+rand);
			// This is a recursive call, so a pet is built by the full addFacilityUser path. It is
			// added to both stage arrays and displayed. If the pet's own DNA entry also has a
			// PetDNAIDArray, it gets a pet too.
			facilityUser.setPet(addFacilityUser(((NSNumber)petDNAIDArray.objectAtIndex(rand)).intValue(), pPosition));
			facilityUser.getPet().setMaster(facilityUser);
			facilityUser.getPet().sprite().setUserInteractionEnabled(false);
			
			// The pet's state is set after setMaster, so that FOLLOW_MASTER never runs with no
			// master set.
			facilityUser.getPet().setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_FOLLOW_MASTER);
		}
		
		// if this is a VIP, display VIP logo
		if ((mIsVIPDay == false) && facilityUser.isVIP())
			displayVIP(facilityUser);
		
		// turn on tips for users arriving early on the first day of the first stage
		if ((mDnaID == 1) && (mDay == 1) && (stageTime < 3))
		{
			facilityUser.tipOn(true);
			params2[0] = PrettyFacilityUser.class;
			try {
				facilityUser.updateTipSignal().addListener(this, getClass().getMethod("facilityUserOnUpdateTip", params2));
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
		}
		
		facilityUser.setGameSpeed(mGameSpeed);
		return facilityUser;
	}


	public PrettyFacilityUserGenerator addFacilityUserGenerator(NSDictionary pGenerator)
	{
		PrettyFacilityUserGenerator facilityUserGenerator = null;
		
		try {
			Class<?> tmpClass = GameSetting.getClassByName("PrettyFacilityUserGenerator",
					"com.velvovan.prettytemplate.PrettyFacilityUserGenerator");
			Constructor<?> csr = tmpClass.getConstructor();
			facilityUserGenerator = (PrettyFacilityUserGenerator) csr.newInstance();
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		Assert.assertNotNull(facilityUserGenerator);
		
		// load data
		// spawnInterval
		facilityUserGenerator.spawnInterval = ((NSNumber) pGenerator.objectForKey("spawnInterval")).floatValue();
		
		// affectByScore
		if (pGenerator.objectForKey("affectByScore") != null)
			facilityUserGenerator.setAffectByScore(((NSNumber) pGenerator.objectForKey("affectByScore")).floatValue());
		
		// minSpawnInterval
		if (pGenerator.objectForKey("minSpawnInterval") != null)
			facilityUserGenerator.setMinSpawnInterval(((NSNumber) pGenerator.objectForKey("minSpawnInterval")).floatValue());
		
		// enter facility DNAID
		if (pGenerator.objectForKey("enterFacilityDNAID") != null)
			facilityUserGenerator.setEnterFacilityDNAID(((NSNumber) pGenerator.objectForKey("enterFacilityDNAID")).intValue());
		
		// enter facility ID
		if (pGenerator.objectForKey("enterFacilityID") != null)
		{
			facilityUserGenerator.setEnterFacilityID(((NSNumber) pGenerator.objectForKey("enterFacilityID")).intValue());
		}
		
		// enter coordinate
		if (pGenerator.objectForKey("enterCoordinate") != null)
			facilityUserGenerator.setEnterCoordinate(CGPoint.make(((NSNumber) pGenerator.getData("enterCoordinate/x")).intValue(), ((NSNumber) pGenerator.getData("enterCoordinate/y")).intValue()));
		
		// isIgnoreDayEnd
		if (pGenerator.objectForKey("ignoreDayEnd") != null)
			facilityUserGenerator.setIgnoreDayEnd(((NSNumber) pGenerator.objectForKey("ignoreDayEnd")).boolValue());
		
		// maxFacilityUserCount
		if (pGenerator.objectForKey("maxFacilityUserCount") != null)
			facilityUserGenerator.setMaxFacilityUserCount(((NSNumber) pGenerator.objectForKey("maxFacilityUserCount")).intValue());
		
		// dnaIDArray
		if (pGenerator.objectForKey("dnaIDArray") != null)
		{
			// dnaIDArray takes priority over dnaIDDict. Whichever one is used, the other is
			// cleared, so the generator only ever picks from one of them.
			facilityUserGenerator.setDnaIDArray((NSArray)pGenerator.objectForKey("dnaIDArray"));
			facilityUserGenerator.setDnaIDDict(null);
		}
		else if (pGenerator.objectForKey("dnaIDDict") != null)
		{
			// dnaIDDict, weight dictionary
			facilityUserGenerator.setDnaIDDict((NSDictionary)pGenerator.objectForKey("dnaIDDict"));
			facilityUserGenerator.setDnaIDArray(null);
			// maxWeight is reset before the sum, so it ends up as the total weight. For example,
			// weights {"3":2,"5":6} give 8. Every value in dnaIDDict must be an NSNumber.
			facilityUserGenerator.setMaxWeight(0);
			
			Iterator<?> keys = facilityUserGenerator.getDnaIDDict().iterator();
			while (keys.hasNext()) {
				String key = (String)keys.next();
				// add up the whole weight for generating random weight
				facilityUserGenerator.maxWeight += facilityUserGenerator.dnaIDDict.getNSNumber(key).intValue();
			}
		}
		else
		{
			System.out.println("[Customer Generator Error] dnaIDArray and dnaIDDict not found!");
			// With neither list present, the generator is dropped and null is returned. It is not
			// added to the array.
			return null;
		}
		
		// VIPdnaIDArray
		if (pGenerator.objectForKey("VIPdnaIDArray") != null)
			facilityUserGenerator.setVIPdnaIDArray((NSArray) pGenerator.objectForKey("VIPdnaIDArray"));
		
		// add
		mFacilityUserGeneratorArray.add(facilityUserGenerator);
		return facilityUserGenerator;
	}


	public void loadMap(String map)
	{
		if (this.map != null)
			this.map = null;
		
		// Any previous map is replaced by a new PathMap built from the given name.
		this.map = new PathMap(map);
	}

}
