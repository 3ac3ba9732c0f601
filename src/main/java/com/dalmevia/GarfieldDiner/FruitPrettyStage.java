/*
 * Runs one stage of the game on top of the generic PrettyStage, overriding its hooks for spawning
 * customers (facility users), routing them between facilities, sending staff along a separate
 * staff path map, and animating a door, the VIP banner and an unlock-card banner. updateUserInfo
 * is the per-frame tick: it advances stageTime, runs updateGenerators to spawn users through
 * addFacilityUser, and ends the day once isStageEndable holds. Served users are credited in
 * facilityOnFinishedServingFacilityUser and facilityUserOnFinishedAllService. Three pieces of
 * state are shared between methods: the waitingUser counter on the facility with DNA ID 9, the
 * mWaitingOutdoorArray list, and the isPlayingAnimation flag, which freezes the tick. Running
 * totals are written to the current and system profiles, and old profile data is patched by
 * updateStageProfile.
 */
package com.dalmevia.GarfieldDiner;

import android.util.Log;

import com.velvovan.PathFindingSystem.PathFindingManager;
import com.velvovan.PathFindingSystem.PathMap;
import com.velvovan.PathFindingSystem.Waypoint;
import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.CHANGE_STYLE;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.R;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.STAGEVIEW_BTN_TYPE;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GameObject;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionView;
import com.velvovan.prettytemplate.FACILITY_STATE;
import com.velvovan.prettytemplate.PrettyConsumableItemController;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.PrettyFacilityUserGenerator;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettyObject;
import com.velvovan.prettytemplate.PrettyObstacle;
import com.velvovan.prettytemplate.PrettyStaff;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.prettytemplate.QuestSystem.QuestItem;
import com.velvovan.prettytemplate.STAFF_STATE;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormatManager;
import com.tapjoy.TapjoyConnect;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

import muneris.android.core.Muneris;

import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class FruitPrettyStage extends PrettyStage 
{
	/**
	 * Keys in the current profile's dictionary. stageEnd accumulates customers and money under
	 * them, and purchaseOKCallBack counts equipment. The stored string is what persists, so
	 * changing a value orphans totals already saved under the old string.
	 */
	public static final String TotalCustomersKey = "TotalCustomersServedKey";
	public static final String TotalPurchaseEquipmentKey = "TotalPurchaseEquimentKey";
	public static final String TotalMoneyKey = "TotalMoneyKey";
	public static final int BG_CAR_OFFSET_TIME = 5;
	public static final int BG_CAR_BASE_TIME = 2;
	/**
	 * Key inside the profile's "vipData" dictionary; stageEnd writes 0 under it when each day
	 * ends.
	 */
	public static final String VIP_SHOWN_KEY = "VIPShownKey";
	/**
	 * Marker in the system profile. Once it is non-null, stagePrepare no longer shows the update
	 * view or grants the three consumable items.
	 */
	public static final String V1_1_2_UPDATE_GIFT_KEY = "V1_1_2_UPDATE_GIFT_KEY";
	public static final String GET_V1_4_0_RED_POCKET = "v1.4.0_chineseNewYearRedPocketKey";

	/**
	 * Set to true when a music player with uses left is clicked, and back to false for each music
	 * player facility in stagePrepare.
	 */
	protected boolean UsedMusicPlayer;
	
	/**
	 * Only one update message view is kept; showGameUpdateStageView removes the previous one
	 * before creating a new one.
	 */
	protected FruitCCGameUpdateMsgView mGameUpdateMsgView;
	
	/**
	 * stageTime at which the door last began its opening move. handleUpdateObstacle starts closing
	 * it only after more than 1 * mGameSpeed has passed since then.
	 */
	protected float lastDoorOpenTime = 0;
	
	/* Cars swap timer */
	protected float backgroundCarSwanpTimer=0;
	
	/**
	 * Holds every user created through addFacilityUser until facilityUserOnRemove takes it out. It
	 * is null between cleanArrays and initArrays, so initArrays must run before any user is added
	 * or removed.
	 */
	protected Vector<PrettyFacilityUser> mWaitingOutdoorArray;
	/**
	 * Grid used only for staff pathfinding in summonStaffToFacility. Customers path on the
	 * inherited map (see facilityUserExit), so the two grids can differ.
	 */
	protected PathMap mStaffMap;
	
	/* Get Card System that uses for showing the unlocked card */
	protected DCSprite mUnlockCardBG;
	/**
	 * Together with mUnlockCardBG, these are the nodes of the unlock-card banner. They are
	 * non-null only while the banner is shown, and the purchase views check mUnlockCardBG == null
	 * to stay hidden during it.
	 */
	protected DCSprite mUnlockCardChar;
	protected CCLabel_iPhone mUnlockCardText;
	
	/* Card Collection View */
	protected PrettyCardCollectionView mCardView = null;
	
	@Override
	public void initMenuBar() 
	{
		// The bar is added at z 1073741824 (2^30), far above the z values used elsewhere in this
		// class (at most 10000001), so it draws over the stage objects and banners.
		topMenuBar = new FruitCCStageMenuBar();
		topMenuBar.setPosition(0, 0);
		topMenuBar.setStageViewController(stageViewController);
		DCGraphicEngine.sharedManager().layer().addChild(topMenuBar,1073741824);
	}
	
	public void cleanArrays()
	{
		// The parent clears its arrays first. This list is then emptied and dropped, so a later
		// addFacilityUser or facilityUserOnRemove needs initArrays to run again.
		super.cleanArrays();
		
		if(mWaitingOutdoorArray != null)
		{
			mWaitingOutdoorArray.clear();
			mWaitingOutdoorArray = null;
		}
	}
	
	public void initArrays()
	{
		super.initArrays();
		
		mWaitingOutdoorArray = new Vector<PrettyFacilityUser>();
	}
	
	/**
	 * Spawns a user that only crosses the background. It is built by reflection from the class
	 * GameSetting resolves for "PrettyFacilityUser", registered with the same stage handlers as a
	 * normal customer, and given a single waypoint off screen, where it disappears on arrival.
	 */
	protected void showBackgroundCar() 
	{
		//Create a facility user to move across background automatically
		PrettyFacilityUser facilityUser = null;
		Random rand = new Random();
		
		// Must match the (int, CGPoint) constructor looked up below; a mismatch ends in
		// NoSuchMethodException, which is only printed.
		Class<?>[] params = {int.class, CGPoint.class};
		Constructor<?> ctr;
		
		try 
		{
			Class<?> facilityUserClass = GameSetting.getClassByName("PrettyFacilityUser", "com.velvovan.prettytemplate.PrettyFacilityUser");
			ctr = facilityUserClass.getConstructor(params);
			// nextInt(10) gives 0..9, so the DNA ID passed is 1..10; for example a draw of 4
			// creates DNA ID 5. The start point is (0x2f, 0), that is (47, 0).
			facilityUser = (PrettyFacilityUser) ctr.newInstance (rand.nextInt(10)+1, CGPoint.make(0x2f, 0));
			
		} 
		catch (IllegalArgumentException e) 
		{
			e.printStackTrace();
		} 
		catch (SecurityException e) 
		{
			e.printStackTrace();
		} 
		catch (InstantiationException e) 
		{
			e.printStackTrace();
		} 
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
		} 
		catch (InvocationTargetException e) 
		{
			e.printStackTrace();
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		}
		
		try 
		{
			Class<?>[] params2 = {GameObject.class};
			facilityUser.updateZSignal().addListener(this, getClass().getMethod("updateObjectZ", params2));
			// Dispatched once right away so the sprite gets its z order from its start position
			// before the first update moves it.
			facilityUser.updateZSignal().dispatchWithSender(facilityUser);
			// The same one-element parameter array is reused, so each getMethod lookup depends on
			// the element set just before it: GameObject for updateObjectZ, PrettyFacilityUser for
			// the user handlers, PrettyObject for onSpriteChange.
			params2[0] = PrettyFacilityUser.class;
			facilityUser.touchBeganSignal().addListener(this, getClass().getMethod("facilityUserOnClick", params2));
			facilityUser.dragMoveSignal().addListener(this, getClass().getMethod("facilityUserOnDrag", params2));
			facilityUser.dragEndSignal().addListener(this, getClass().getMethod("facilityUserOnDragEnd", params2)); 
			facilityUser.removeSignal().addListener(this, getClass().getMethod("facilityUserOnRemove", params2));
			facilityUser.timeoutSignal().addListener(this, getClass().getMethod("facilityUserOnTimeout", params2));
			facilityUser.finishedAllServiceSignal().addListener(this, getClass().getMethod("facilityUserOnFinishedAllService", params2));
			params2[0] = PrettyObject.class;
			facilityUser.spriteChangeSignal().addListener(this, getClass().getMethod("onSpriteChange", params2));
			mStageObjectArray.add(facilityUser);
			displayStageObject(facilityUser);
			// A single waypoint at unit (-2, 0), left of the screen, so the user walks straight
			// across. The reachDest listener then calls disappear on the user itself.
			facilityUser.addWaypoint(GameUnit.pixelFromUnit(CGPoint.make(-2, 0)));
			facilityUser.reachDestSignal().addListener(facilityUser, facilityUser.getClass().getMethod("disappear"));
		} 
		catch (SecurityException e) 
		{
			e.printStackTrace();
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		}
	}
	
	public void loadMap(String pMap) 
	{
		// Rebuilt on every load. The staff grid always comes from "Staff_map.map", whatever map
		// name is passed for customers.
		if(mStaffMap != null)
		{
			mStaffMap = null;
		}
		mStaffMap = new PathMap("Staff_map.map");

		super.loadMap(pMap);
	}
	
	/**
	 * Debug overlay. It puts one red label per staff-map cell, showing that cell's path type, at
	 * the cell's pixel position and z 10000000, then lets the parent draw its own map. A 30 x 20
	 * grid adds 600 labels.
	 */
	public void drawMapPath()
	{
		if(mStaffMap != null)
		{
			CCLabel pLabel;
			for(int y=0;y<mStaffMap.getHeight();y++)
			{
				for(int x=0;x<mStaffMap.getWidth();x++)
				{
					pLabel = CCLabel.makeLabel(mStaffMap.pathTypeDesc(mStaffMap.getPathTypeAtPoint(x, y)), "arial", 16);
					pLabel.setPosition(GameUnit.pixelFromUnit(CGPoint.make(x, y)));
					pLabel.setColor(ccColor3B.ccRED);
					DCGraphicEngine.sharedManager().layer().addChild(pLabel,10000000);
				}
			}
		}
		super.drawMapPath();
	}
	
	public void facilityUserWalkToNextFacilityQueue(PrettyFacilityUser facilityUser) 
	{
		// A user bound for DNA ID 2 has its bubble hidden first. The target comes from
		// findAvailableFacilityByDNAID, and facilityUserWalkToFacilityQueue then hides and
		// releases the bubble again.
		if(facilityUser.getNextFacilityDNAID() == 2)
		{
			facilityUser.hideBubble();
		}
		facilityUserWalkToFacilityQueue(facilityUser, findAvailableFacilityByDNAID(facilityUser.getNextFacilityDNAID()));
	}
	
	public void facilityUserWalkToNextFacility(PrettyFacilityUser facilityUser) 
	{
		if(facilityUser.getNextFacilityDNAID() == 2)
		{
			facilityUser.hideBubble();
		}
		// A user whose next facility has DNA ID 1 is leaving the waiting facility, so the DNA-9
		// counter drops by one. updateGenerators reads this counter to turn new arrivals away.
		if(facilityUser.getNextFacilityDNAID() == 1)
		{
			((FruitPrettyFacility)findFacilityByDNAID(9)).waitingUser--;
		}
		facilityUserWalkToFacility(facilityUser, findAvailableFacilityByDNAID(facilityUser.getNextFacilityDNAID()));
	}
	
	public void facilityUserWalkToFacility(PrettyFacilityUser facilityUser, PrettyFacility facility) 
	{
		// The parent starts the walk first; only then is the bubble hidden and released, so the
		// user carries no bubble while moving.
		super.facilityUserWalkToFacility(facilityUser, facility);
		if(facilityUser != null)
		{			
			//remove bubble
			facilityUser.hideBubble();
			facilityUser.releaseBubble();
		}
	}
	
	public void facilityUserWalkToFacilityQueue(PrettyFacilityUser facilityUser, PrettyFacility facility) 
	{
		// Same order as facilityUserWalkToFacility: queue the walk through the parent, then drop
		// the bubble.
		super.facilityUserWalkToFacilityQueue(facilityUser, facility);
		if(facilityUser != null)
		{			
			//remove bubble
			facilityUser.hideBubble();
			facilityUser.releaseBubble();
		}
	}
	
	/**
	 * Paths a staff member to the facility's staff position on mStaffMap. Pixel positions are
	 * turned into unit cells, the cell path is turned back into pixel waypoints, and
	 * staffReachedDestination fires once the staff arrives.
	 */
	public void summonStaffToFacility(PrettyStaff staff, PrettyFacility facility)
	{
		/* Find Path and move to target */
		CGPoint destUnit = GameUnit.unitFromPixel(facility.getStaffPos());
		
		CGPoint startUnit = GameUnit.unitFromPixel(staff.sprite().getPosition());
		
		Vector<Waypoint> waypointUnitList = PathFindingManager.sharedManager().findPathForMap(mStaffMap, startUnit, destUnit);

		staff.addWaypointArray(GameUnit.pixelArrayFromUnitArray(waypointUnitList));
		staff.gotoFacility(facility);
		// When start and goal fall in the same cell there is nothing to walk, so arrival is
		// handled at once instead of waiting for a reachDest signal. For example, staff at unit
		// (12, 5) summoned to a facility whose staff cell is (12, 5) is handled immediately.
		if(destUnit.x == startUnit.x && destUnit.y == startUnit.y)
		{
			staffReachedDestination(staff);
		}
		else
		{
			Class<?>[] params = {PrettyStaff.class};
			try 
			{
				staff.reachDestSignal().addListener(this, getClass().getMethod("staffReachedDestination", params));
			} 
			catch (SecurityException e) 
			{
				e.printStackTrace();
			} 
			catch (NoSuchMethodException e) 
			{
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Sends a user out of the stage. It detaches the user from its facility, moves that facility's
	 * queue forward, cancels any drag, then paths on the customer map to the exit cell (0, 7) and
	 * one step off screen to (-2, 7), where the user disappears.
	 */
	public void facilityUserExit(PrettyFacilityUser facilityUser) 
	{
		if(facilityUser.getFacility() != null)
		{	
			// Leaving the facility with DNA ID 9 frees a waiting slot, the same count
			// facilityUserWalkToNextFacility lowers when the user moves on to DNA ID 1.
			if(facilityUser.getFacility().getDnaID() == 9)
			{
				((FruitPrettyFacility)findFacilityByDNAID(9)).waitingUser--;
			}
			
			facilityUser.getFacility().facilityUserLeft(facilityUser);
			if(facilityUser.getFacility().getFacilityUserQueueAble())
			{
				facilityQueueShiftNext(facilityUser.getFacility());
			}
			
			// Cleared only after facilityUserLeft and the queue shift, since both need to reach
			// the facility through the user.
			facilityUser.setFacility(null);
		}
		
		// A user being dragged is snapped back to where the drag began and the drag is ended, so
		// the exit path starts from a real position.
		if(facilityUser.isDragging())
		{
			facilityUser.restorePositionBeforeDraggingImmediate();
			facilityUser.dragEnd();
		}
		
		Vector<Waypoint> waypointUnitList = PathFindingManager.sharedManager().findPathForMap(map, GameUnit.unitFromPixel(facilityUser.sprite().getPosition()), CGPoint.make(0, 7));

		facilityUser.addWaypointArray(GameUnit.pixelArrayFromUnitArray(waypointUnitList));
		
		facilityUser.addWaypoint(GameUnit.pixelFromUnit(CGPoint.make(-2, 7)));
		
		// A negative offset lowers the sprite's touch priority while it walks out.
		facilityUser.sprite().setTouchPriorityOffset(-3);
		try 
		{
			facilityUser.reachDestSignal().addListener(facilityUser, facilityUser.getClass().getMethod("disappear"));
		} 
		catch (SecurityException e) 
		{
			e.printStackTrace();
		} 
		catch (NoSuchMethodException e) 
		{
			e.printStackTrace();
		}
		return;
	}

	/**
	 * Credits a user who has finished every service in its cycle. It counts the user as perfect or
	 * normal, adds money, score and experience to both the stage totals and today's totals,
	 * updates quests, and shows a reward label over the last facility.
	 */
	public void facilityUserOnFinishedAllService(PrettyFacilityUser facilityUser) 
	{
		if(facilityUser.getPerfect() == true)
		{
			todayPerfectFacilityUser++;
		}
		else
		{
			todayNormalFacilityUser++;
		}
		float factor = 1;
		
		// On level 1 the action is reported on the fifth completion of the day and again on every
		// later completion that day, since the check is >= 5.
		if(mLevel == 1){
			if(todayPerfectFacilityUser + todayNormalFacilityUser >= 5){
				// Tap Joy Offer complete action
				TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_SERVE_5_ACTION_ID");
				
				// Muneris Action Complete
				Muneris.actionComplete("TJ_SERVE_5_PPL");
			}
		}
		
		// Money is profit × factor × money factor, rounded. For example profit 12.4 with money
		// factor 1.5 gives 18.6, which rounds to 19; that value both animates on the bar and goes
		// into todayMoney. Score is added unrounded.
		addMoney(Math.round(facilityUser.getProfit()*factor*facilityUser.getMoneyFactor()));
		todayMoney += (Math.round(facilityUser.getProfit()*factor*facilityUser.getMoneyFactor()));
		addScore(facilityUser.getScore()*factor*facilityUser.getScoreFactor());
		todayScore += facilityUser.getScore()*factor*facilityUser.getScoreFactor();
		// setExp gets mExp plus finished experience, and todayExp adds only the finished
		// experience.
		setExp(Math.round(mExp+facilityUser.getFinishedExp()));
		todayExp += (Math.round(facilityUser.getFinishedExp()));
		// Quests update after the totals change, so they see this user's money, score and
		// experience.
		if(getIsQuestSystemActived() == true)
		{
			mQuestController.updateCurrentQuests();
		}
		
		// show bubble over the service facility to show user that the money has added.
		if(facilityUser.getFacility() != null)
			facilityUser.getFacility().showRewardLabel(facilityUser.getProfit(), facilityUser.getScore(), facilityUser.getFinishedExp());
		
		return;
	}
	
	public void facilityUserOnTimeout(PrettyFacilityUser facilityUser) 
	{
		super.facilityUserOnTimeout(facilityUser);
	}
	
	public void obstacleOnClick(PrettyObstacle obstacle)
	{
		// Only reacts during the prepare phase, and only to obstacles that are showing an upgrade
		// bubble. The obstacle becomes selectedObject, which purchaseOKCallBack later uses to
		// count equipment.
		if(stageState == STAGE_STATE.STAGE_PREPARE && obstacle != null)
		{ 
			switch (obstacle.getObstacleState()) 
			{
				case OBSTACLE_SHOWING_FACILITY_UPGRADE:
				{
					selectedObject = obstacle;
					// Reads the DNA entry of the facility this obstacle upgrades into; its level-1
					// image, name, description and prices fill the purchase view.
					NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d", obstacle.getUpgradeToFacilityDNAID()));
					
					// Only one purchase view exists at a time; an open one is removed before the
					// new one is built.
					if(purchaseView != null) 
					{
						purchaseView.removeView();
					}
					
					purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
					purchaseView.setStageViewController(stageViewController);
					purchaseView.withDimBackGroundShown(true);
					
					purchaseView.setPurchaseViewTitle(GameSetting.getContext().getString(R.string.purchase_purchase),
							(String)dnaDict.getData("level/1/upgradePic"),
							String.format("%s Lv1", dnaDict.getData("name")), 
							(String)dnaDict.getData("level/1/upgrade/desc"), 
							dnaDict.getNSNumber("level/1/upgrade/money").intValue(), 
							dnaDict.getNSNumber("level/1/upgrade/gamePoint").intValue());
					purchaseView.showView();
				}
				break;
			}
		}
	}
	
	/**
	 * Runs each tick while the day is started or ending. For every generator that may spawn, it
	 * creates a user with a VIP or normal DNA ID and either walks it in from the generator's entry
	 * coordinate or places it straight into a target facility.
	 */
	public void updateGenerators()
	{
		int iFacilityUserID;
		PrettyFacilityUser facilityUser = null;
		PrettyFacility facility = null;
		for(PrettyFacilityUserGenerator generator : mFacilityUserGeneratorArray) 
		{			
			// Once the day is ending, only generators flagged to ignore day end keep spawning.
			if(stageState == STAGE_STATE.STAGE_ENDING) 
			{
				if(!generator.getIgnoreDayEnd())
				{
					continue;
				}
			}
			if(!generator.canGenerateFacilityUser(stageTime, mScore, mFacilityUserArray.size(), mIsEntryBlocked))
			{
				continue;
			}
			if(mIsVIPDay)
			{
				iFacilityUserID = generator.generateVIPFacilityUser(stageTime);
			}
			else
			{
				iFacilityUserID = generator.generateFacilityUser(stageTime);
			}
			System.out.println(String.format("facility User Generator spawnTimer = %f User: %d", generator.getSpawnTimer(), iFacilityUserID));
			// No entry facility by ID or by DNA ID means the user appears at the entry coordinate
			// and walks in.
			if(generator.getEnterFacilityID() == 0 && generator.getEnterFacilityDNAID() == 0)
			{
				facilityUser = addFacilityUser(iFacilityUserID, generator.getEnterCoordinate());
				// A failed creation stops the whole pass, so generators after this one wait until
				// the next tick.
				if(facilityUser == null){
					System.out.println(String.format("[Generate Facility User Error] FacilityUserDNAID = %d",iFacilityUserID));
					return;
				}
				facilityUser.sprite().setPosition(GameUnit.pixelFromUnit(generator.getEnterCoordinate()));
				// With two or more users already counted at the DNA-9 facility, the newcomer
				// leaves at once and this generator pauses until 10 time units from now. For
				// example, at stageTime 40 the next spawn is no earlier than 50.
				if(((FruitPrettyFacility)findFacilityByDNAID(9)).waitingUser >= 2)
				{
					facilityUserExit(facilityUser);	
					generator.resetSpawnTimer(stageTime + 10);
				}
				else
				{
					facilityUserPrepareForNextFacility(facilityUser);
				}
			}
			else
			{
				// An entry facility ID takes precedence over a DNA ID. A user is placed there only
				// while the facility has fewer users than its maximum.
				if(generator.getEnterFacilityID() > 0)
				{
					facility = findFacilityByID(generator.getEnterFacilityID());
				}
				else if(generator.getEnterFacilityDNAID() > 0)
				{
					facility = findFacilityByDNAID(generator.getEnterFacilityDNAID());
				}
				
				if(facility != null && facility.getMaxUserCount() > facility.getFacilityUserArray().size())
				{
					facilityUser = addFacilityUser(iFacilityUserID, CGPoint.make(0,0));
					if(facilityUser == null){
						System.out.println(String.format("[Generate Facility User Error] FacilityUserDNAID = %d",iFacilityUserID));
						return;
					}
					facilityUserEnterFacility(facilityUser, facility);
				}
			}
			
			// Users spawned while the wild card item is active are marked as wild cards.
			if(isWildCardActive && facilityUser!= null){
				facilityUser.isWildCard = true;
			}
		}
	}
	
	/**
	 * Sets up the prepare phase between days. It starts the prepare music, applies a pending
	 * level-up, saves, resets the day and shows staff upgrade bubbles. When no "prepare" dialogue
	 * exists, it also resets facility counters, staff and the door, and grants the update gift
	 * once.
	 */
	public void stagePrepare()
	{
		// play music
		SoundEngine.sharedManager().playMusicTrack("prepare.mp3");
		SoundEngine.sharedManager().setVolumeMusicTrack(0.8f);
		SoundEngine.sharedManager().setMusicTrackLoop(true);
		
		// Level-up is applied before the save and day reset, so the saved data and the reset use
		// the new level.
		boolean isLevelUp = checkLevelUp();
		if(isLevelUp)
		{
			stageLevelUp();
			setupStage();
		}
		saveStageGameDataToProfile();
		stageResetDay();
		stageState = STAGE_STATE.STAGE_PREPARE;
		
		showStaffUpgradeBubble();
		
		if(stageViewController != null)
		{
			// Pausing is disabled while preparing. The prepare view's map button calls
			// quitGame(Object) on this stage.
			topMenuBar.setPauseEnable(false);
			((FruitStageViewController)stageViewController).setPrepareViewButton(STAGEVIEW_BTN_TYPE.STAGEVIEW_BTN_MAP, this, "quitGame");
		}
		
		
		// When a "prepare" dialogue exists, the per-day resets in the else branch are skipped on
		// this call.
		if(hasDialogue("prepare"))
		{
			showDialogue("prepare", "stagePrepare");
		}
		else
		{
			hideDialogue();
		
			for(int i=0;i<mFacilityArray.size();i++)
			{
				PrettyFacility facility = mFacilityArray.elementAt(i);
				
				if(facility.getSpecialFacilityType().equals("MusicPlayer")){
					// The music player gets its uses per day from the level's "maxUserCount" entry
					// in its DNA data, or falls back to its level when that entry is absent; for
					// example a level-3 player without the entry gets 3.
					NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d", facility.getDnaID()));
					if(dnaDict.getData(String.format("level/%d/maxUserCount", facility.getLevel())) != null)
					{
						facility.setMaxUserCount(((NSNumber)dnaDict.getData(String.format("level/%d/maxUserCount", facility.getLevel()))).intValue());
					}
					else
					{
						facility.setMaxUserCount(facility.getLevel());
					}
					mMusicPlayerUsedCount = 0;
					UsedMusicPlayer = false;
					// reset player count label
					if(facility.sprite().getChildByTag(1) != null){
						// The label at tag 1 shows the uses as two digits, so 3 becomes "03".
						CCLabel_iPhone MusicPlayerCount = (CCLabel_iPhone)facility.sprite().getChildByTag(1);
						MusicPlayerCount.setString(String.format("%02d", facility.getMaxUserCount()));
					}
				}
				
				if(facility.getSpecialFacilityType().equals("Blocker")){
					if (facility.sprite().getChildByTag(1) != null){
						CCLabel blockerCount = (CCLabel)facility.sprite().getChildByTag(1);
						blockerCount.setString(String.format("%02d", facility.getMaxUserCount()));
					}
				}
				
				// Each new day starts with nobody counted as waiting at the DNA-9 facility, so
				// updateGenerators stops turning users away.
				if(facility.getDnaID()== 9){
					((FruitPrettyFacility)facility).waitingUser = 0;
				}
			}
			for(int i = 0 ; i< mStaffArray.size(); i++){
				PrettyStaff staff = mStaffArray.elementAt(i);
				
				if(staff!= null){
					staff.resetPosition();
				}
			}
			
			for(int i= 0 ; i<mObstacleArray.size(); i++){
				PrettyObstacle obstacle = mObstacleArray.elementAt(i);
				// The door returns to its closed unit position (16, 6), the same point
				// handleUpdateObstacle measures from.
				if(obstacle.getDnaID() == 5){					//door DNA id is 5
					obstacle.sprite().setPosition(GameUnit.pixelFromUnit(CGPoint.ccp(16, 6)));
				}
			}
			
			// add gift
			DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
			
			// The update gift is given once per system profile; the key is set before this
			// method returns.
			if( sysProfile.dict().getData(V1_1_2_UPDATE_GIFT_KEY) == null )
			{
				
				// This runs on the thread that called this method, since it touches views and
				// saves profiles.
				new Thread(new Runnable()
				{	
					// The gift is shown, its marker is stored, one each of three items is added
					// and the menu bar counts are refreshed, and everything is saved at the end so
					// the marker and items persist together.
					public void run()
					{
						showGameUpdateStageView(); // get a staff
						
						DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
						sysProfile.dict().setObject(NSNumber.numberWithBoolean(true), V1_1_2_UPDATE_GIFT_KEY);
				        PrettyConsumableItemController.sharedManager().addItemCountForKey("WildCardFacility", 1); // add a wild card
				        PrettyConsumableItemController.sharedManager().addItemCountForKey("StaffBoostCountKey", 1); // add a staff boost
				        PrettyConsumableItemController.sharedManager().addItemCountForKey("SpawnBoost", 1); // add a spawn boost
				        		
				        ((FruitCCStageMenuBar)topMenuBar).mSpawnBoostBtn.updateItemCountLable();
						((FruitCCStageMenuBar)topMenuBar).mStaffBoostBtn.updateItemCountLable();
						((FruitCCStageMenuBar)topMenuBar).mWildCardBtn.updateItemCountLable();
				    
						DCProfileManager.sharedManager().saveAllProfiles();
					}
				}).run();
			}
		}
	}
	
	/**
	 * Cancels upgrade bubbles on every staff member, facility and obstacle. Both show methods call
	 * it first, so only one kind of bubble is visible at a time.
	 */
	public void hideAllUpgradeBubble()
	{
		for (int i = 0 ; i < mStaffArray.size(); i++) 
		{
			PrettyStaff tStaff = mStaffArray.elementAt(i);
			tStaff.cancelUpgrade();
		}
		for (int i = 0 ; i < mFacilityArray.size(); i++) 
		{
			PrettyFacility tFacility = mFacilityArray.elementAt(i);
			tFacility.cancelFacilityUpgrade();
		}
		for (int i = 0 ; i < mObstacleArray.size(); i++) 
		{
			PrettyObstacle tObstacle = mObstacleArray.elementAt(i);
			tObstacle.cancelFacilityUpgrade();
		}
	}

	/**
	 * Obstacles offer an upgrade once the stage level reaches their prerequisite. Facilities offer
	 * one only when both the money and game-point costs are non-negative.
	 */
	public void showFacilityUpgradeBubble()
	{
		PrettyFacility facility = null;
		PrettyObstacle obstacle = null;
		hideAllUpgradeBubble();
		
		for (int i=0; i<mObstacleArray.size();i++) 
		{
			obstacle = mObstacleArray.elementAt(i);
			if(obstacle != null && mLevel >= obstacle.getUpgradeLevelPrerequisite())
			{
				obstacle.showFacilityUpgrade();
			}
		}
		for (int i=0; i<mFacilityArray.size();i++) 
		{
			facility = mFacilityArray.elementAt(i);
			if(facility != null && facility.getUpgradeMoney() >= 0 && facility.getUpgradeGamePoint() >=0)
			{
				facility.showFacilityUpgrade();
			}
		}
	}
	
	/**
	 * Each staff member is moved back to its home position, and gets a bubble when both of its
	 * upgrade costs are non-negative.
	 */
	public void showStaffUpgradeBubble()
	{
		PrettyStaff staff = null;
		hideAllUpgradeBubble();
		for (int i=0; i<mStaffArray.size();i++) 
		{
			
			staff = mStaffArray.elementAt(i);
			if(staff != null)
			{
				staff.resetPosition();
				if (staff.getUpgradeMoney() >= 0 && staff.getUpgradeGamePoint()>=0) {
					staff.showUpgrade();
				}
			}
		}
	}
	
	/**
	 * The animated flag is not used. Pausing here only opens the report for the first active
	 * quest, and does nothing when there are no active quests.
	 */
	public void pauseGameWithAnimation(boolean animated)
	{
		QuestItem q;		
		
		if (mQuestController.getActiveQuests().size() > 0)
		{
			q = mQuestController.getActiveQuests().elementAt(0);
			showQuestReportView(q);
		}
		return;
	}
	/**
	 * One-argument form so it can serve as the button callback set in stagePrepare.
	 */
	public void quitGame(Object sender)
	{
		quitGame();
	}
	public void quitGame()
	{
		// The item events are stopped and the manager released before the signals are removed and
		// the stage is saved. Sprite frames are cleared only after the view controller has left
		// for the main menu.
		PrettyConsumableItemController.sharedManager().stopAndRemoveAllEvent();
		PrettyConsumableItemController.releaseManager();
		removeAllSignal();
		saveStageAllDataToProfile();
		if(stageViewController != null)
		{
			stageViewController.dismissAndBackToProgramState(PROGRAM_STATE.PROGRAM_MAINMENU_STATE);
		}
		CCSpriteFrameCache. sharedSpriteFrameCache().removeAllSpriteFrames();
		return;	
	}
	
	public PrettyFacility facilityUpgrade(PrettyFacility facility)
	{
		return super.facilityUpgrade(facility);
	}
	
	/**
	 * Tries to move a user on to its next facility and returns whether it started moving. The user
	 * leaves its current facility first. It joins the queue when one already exists, so it doesn't
	 * pass users in line; it walks straight in when entry is allowed; otherwise it queues if the
	 * facility allows queueing.
	 */
	public boolean facilityUserTrytoWalkToNextFacility(PrettyFacilityUser facilityUser)
	{
		PrettyFacility facility = null;
		facility = findAvailableFacilityByDNAID(facilityUser.getNextFacilityDNAID());
		if(facility != null)
		{			
			if(facilityUser.getFacility() != null)
			{
				facilityUser.getFacility().facilityUserLeft(facilityUser);
			}
			
			if((facility.getFacilityUserQueueAble() == true) && facility.getFacilityUserQueueArray().size() > 0)
			{
				facilityUserWalkToNextFacilityQueue(facilityUser);
				return true;
			}
			else if(facility.canFacilityUserEnter(facilityUser) == true)
			{
				facilityUserWalkToNextFacility(facilityUser);
				return true;
			}
			else if(facility.getFacilityUserQueueAble() == true)
			{
				facilityUserWalkToNextFacilityQueue(facilityUser);
				return true;
			}
		}
		// Also reached when a target exists but can neither be entered nor queued; in that case
		// the user has already been removed from its old facility.
		return false;
	}


	/**
	 * Returns the closest staff member who is available, unassigned and able to serve the
	 * facility, or null. It only searches when the facility has no staff and has a sprite.
	 */
	public PrettyStaff findNearestStaffFromFacility(PrettyFacility facility) 
	{
		PrettyStaff ret,staff;
		float fDistance,fNearestDistance;
		
		ret = null;
		fNearestDistance = 0;
		if(facility != null && facility.getStaff() == null && facility.sprite() != null)
		{
			for (Iterator<PrettyStaff> i = mStaffArray.iterator(); i.hasNext();)
			{
				staff = i.next();
				if(staff.isAvailable() && staff.getFacility() == null && staff.canServeFacility(facility))
				{
					// Facilities with ID 11 or 13 subtract the x offset. For a facility at (100,
					// 50) with offset (20, 10), the target is (80, 60) for those IDs and (120, 60)
					// for the others.
					if(facility.getId() == 11 || facility.getId() == 13)
					{
						fDistance = CGPoint.ccpDistance(staff.sprite().getPosition(), CGPoint.make(facility.sprite().getPosition().x - facility.getStaffPosOffset().x,facility.sprite().getPosition().y + facility.getStaffPosOffset().y));
					}
					else
					{
						fDistance = CGPoint.ccpDistance(staff.sprite().getPosition(), CGPoint.make(facility.sprite().getPosition().x + facility.getStaffPosOffset().x,facility.sprite().getPosition().y + facility.getStaffPosOffset().y));
					}
					// A strict < keeps the first staff member found when two are equally close.
					if(ret == null || fDistance < fNearestDistance)
					{
						fNearestDistance = fDistance;
						ret = staff;
					}
				}
			}	
		}
		return ret;
	}

	public void handleUpdateFacilityUser(PrettyFacilityUser facilityUser)
	{
		super.handleUpdateFacilityUser(facilityUser);
		// On day 1 the user's state timer is never left below the current stageTime; a timer of 30
		// at stageTime 45 becomes 45.
		if(mDay == 1){
			facilityUser.setStateTimer(Math.max(facilityUser.getStateTimer(), stageTime));
		}
	}
	
	public void handleUpdateStaff(PrettyStaff staff)
	{
		// Does not call the parent. A staff member with DNA ID 6 is attached to the DNA-2 facility
		// on every update while available, and service starts there as soon as users are present.
		if(staff.getDnaID() == 6 && staff.getStaffState() == STAFF_STATE.STAFF_AVAILABLE){
			PrettyFacility tFacility = findFacilityByDNAID(2) ; 
			if(tFacility != null){
				tFacility.setStaff(staff);
				if(tFacility.getFacilityUserArray().size()> 0){
					facilityTryToStartService(tFacility);
				}
			}
		}
		
	}
	
	/**
	 * Opens the door (obstacle ID 27) while any user stands within 9 units of the door's closed
	 * position (16, 6) on both axes, and closes it again after the area has been clear for more
	 * than 1 * mGameSpeed. The trigger runs on the obstacle with DNA ID 5.
	 */
	public void handleUpdateObstacle(PrettyObstacle obstacle)
	{
		if(obstacle.getDnaID() == 5){					//door DNA id is 5
			boolean shouldDoorOpen =false;
			// The open position is 80 SD pixels to the left, scaled by image width. Each tick
			// nudges the door 0.3 units first, then a move action finishes the slide.
			float doorMove = GameUnit.pixelWidthFromSDScale(80 * GameUnit.getImageScale().width);
			float duration = .7f;
			float moveOffset = .3f;
			CGPoint doorOrginalPos = GameUnit.pixelFromUnit(CGPoint.ccp(16, 6)); 
			for(int i = 0 ; i < mFacilityUserArray.size(); i++){
				PrettyFacilityUser facilityUser = mFacilityUserArray.elementAt(i);
				if(Math.abs(facilityUser.sprite().getPosition().x - doorOrginalPos.x)<= GameUnit.pixelLengthFromUnitLength(9)&&
					Math.abs(facilityUser.sprite().getPosition().y - doorOrginalPos.y)<= GameUnit.pixelLengthFromUnitLength(9)){
					shouldDoorOpen = true;
				}
			}
			
			PrettyObstacle Door = this.findObstacleByID(27);
			if(shouldDoorOpen){
				if(Door.sprite().getPosition().x - GameUnit.pixelLengthFromUnitLength(moveOffset) >= doorOrginalPos.x - doorMove){
					
					Door.sprite().setPosition(CGPoint.ccp(Door.sprite().getPosition().x-GameUnit.pixelLengthFromUnitLength(moveOffset), Door.sprite().getPosition().y));
				}
				
				if(Door.sprite().getPosition().x > doorOrginalPos.x - doorMove){
					Door.sprite().stopAllActions();
					// The slide lasts 0.7 / mGameSpeed², so at speed 2 it takes 0.175. Stopping
					// other actions first keeps an opening and a closing move from running
					// together.
					Door.sprite().runAction(CCMoveTo.action(duration/ (float)Math.pow(mGameSpeed,2) ,CGPoint.ccp(doorOrginalPos.x - doorMove, Door.sprite().getPosition().y)));
					lastDoorOpenTime = stageTime;
				}
				
			}
			else if(shouldDoorOpen == false && stageTime-lastDoorOpenTime >1*mGameSpeed ){
				
				if(Door.sprite().getPosition().x + GameUnit.pixelLengthFromUnitLength(moveOffset) <= doorOrginalPos.x){
					Door.sprite().setPosition(CGPoint.ccp(Door.sprite().getPosition().x+GameUnit.pixelLengthFromUnitLength(moveOffset), Door.sprite().getPosition().y));
				}
				
				if(Door.sprite().getPosition().x<= doorOrginalPos.x){
					Door.sprite().stopAllActions();
					Door.sprite().runAction(CCMoveTo.action(duration/ (float)Math.pow(mGameSpeed,2) ,CGPoint.ccp(doorOrginalPos.x , Door.sprite().getPosition().y)));
				}
				
			}
			
			
		}		
	}
	
	public void facilityUserOnRemove(PrettyFacilityUser facilityUser)
	{
		// Taken out of the outdoor list before the parent removes the user, while the reference is
		// still valid.
		mWaitingOutdoorArray.remove(facilityUser);
		super.facilityUserOnRemove(facilityUser);	
	}
	
	public PrettyFacilityUser addFacilityUser(int pDNAID, CGPoint pPosition)
	{
		// The parent creates and places the user, which then joins the outdoor list. It can't be
		// touched until facilityUserArrivedFacility enables interaction, and its facility order
		// comes from generateFacilityCycle2.
		PrettyFacilityUser newFacilityUser = super.addFacilityUser(pDNAID, pPosition);
		mWaitingOutdoorArray.add(newFacilityUser);
		newFacilityUser.sprite().setUserInteractionEnabled(false);
		newFacilityUser.setFacilityCycle(generateFacilityCycle2());
		return newFacilityUser;
	}
	
	public void facilityUserArrivedFacility(PrettyFacilityUser facilityUser) 
	{	
		// Touch is turned back on as the user reaches its first facility, undoing the lock set in
		// addFacilityUser.
		facilityUser.sprite().setUserInteractionEnabled(true);
		super.facilityUserArrivedFacility(facilityUser);
	}
	
	/**
	 * Adds effects and label updates for special facilities outside the prepare phase, then always
	 * lets the parent handle the click.
	 */
	public void facilityOnClick(PrettyFacility facility)
	{
		if(facility.getSpecialFacilityType().equals("MusicPlayer") && facility.getFacilityState() == FACILITY_STATE.FACILITY_AVAILABLE && stageState != STAGE_STATE.STAGE_PREPARE)
		{
				// With uses left, the music player plays its effect and mutes the music track;
				// facilityOnFinishedServingFacilityUser fades it back. The label shows one less
				// than the stored count, for example "02" for 3; the count itself isn't changed
				// here.
				if (facility.getMaxUserCount()>0) {
					SoundEngine.sharedManager().playSoundEffect("musicbox.ogg");
					SoundEngine.sharedManager().setVolumeMusicTrack(0.0f); 
					UsedMusicPlayer = true;
					if (facility.sprite().getChildByTag(1)!= null){
						CCLabel_iPhone MusicPlayerCount = (CCLabel_iPhone)facility.sprite().getChildByTag(1);
						MusicPlayerCount.setString(String.format("%02d", facility.getMaxUserCount()-1));
					}
				}		
		}
		if(facility.getSpecialFacilityType().equals("Blocker") && stageState != STAGE_STATE.STAGE_PREPARE){
				SoundEngine.sharedManager().playSoundEffect("click.ogg");
				// The blocker label counts down only while entry isn't blocked yet and uses
				// remain, using the same "%02d" display as in stagePrepare.
				if (!mIsEntryBlocked)
				{
					if(facility.getMaxUserCount() > 0)
					{
						if (facility.sprite().getChildByTag(1) != null) 
						{
							CCLabel blockerCount = (CCLabel)facility.sprite().getChildByTag(1);
							blockerCount.setString(String.format("%02d", facility.getMaxUserCount()-1));
						}
					}
				}
		}
		super.facilityOnClick(facility);	
	}

	public void showFacilityPurchaseView(PrettyFacility facility)
	{
		// No purchase view opens while the unlock-card banner is shown. The title reads, for
		// example, "Name Lv 2 -> Lv 3".
		if(mUnlockCardBG == null)
		{
			selectedObject = facility;
			
			if(purchaseView != null)
			{
				purchaseView.removeView();
			}
			
			purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
			purchaseView.setStageViewController(stageViewController);
			purchaseView.withDimBackGroundShown(true);
			
			purchaseView.setPurchaseViewTitle(GameSetting.getContext().getString(R.string.purchase_upgrade), 
			facility.getUpgradePic(),
			String.format("%s Lv %d -> Lv %d", facility.getName(), facility.getLevel(), facility.getLevel()+1), 
			facility.getUpgradeDesc(), 
			Math.round(facility.getUpgradeMoney()),
			Math.round(facility.getUpgradeGamePoint()));
			purchaseView.showView();
		}
	}
	
	public void staffOnClick(PrettyStaff staff)
	{
		// Opens only when the engine isn't paused, the staff member is showing its upgrade bubble,
		// and no unlock card is shown.
		if((DCGraphicEngine.sharedManager().isPausing() == false) && (staff.getStaffState() == STAFF_STATE.STAFF_SHOWING_UPGRADE) && mUnlockCardBG == null)
		{
			selectedObject = staff;
			
			if(purchaseView != null)
			{
				purchaseView.removeView();
			}
			
			purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
			purchaseView.setStageViewController(stageViewController);
			purchaseView.withDimBackGroundShown(true);
			// Level 0 means not hired yet, so the view offers hiring at level 1. For DNA ID 1,
			// while no new staff can be gained, a localized text replaces the usual description.
			if(staff.getLevel() == 0)
			{
				purchaseView.setPurchaseViewTitle(GameSetting.getContext().getString(com.bririfen.google.GarfieldsDiner.R.string.purchase_hire), 
				staff.getUpgradePic(),
				String.format("%s Lv %d", staff.getName(), 1), 
				(staff.getDnaID() == 1 && !FruitPrettyManager.getCanGetNewStaff())? Localization.localizingLabel("IRMA_DESCRIPTION"): staff.getUpgradeDesc(),
				Math.round(staff.getUpgradeMoney()),
				Math.round(staff.getUpgradeGamePoint()));
			}
			else
			{
				purchaseView.setPurchaseViewTitle(GameSetting.getContext().getString(R.string.purchase_upgrade), 
				staff.getUpgradePic(),
				String.format("%s Lv %d -> Lv %d", staff.getName(), staff.getLevel(), staff.getLevel()+1), 
				staff.getUpgradeDesc(), 
				Math.round(staff.getUpgradeMoney()),
				Math.round(staff.getUpgradeGamePoint()));
			}
			purchaseView.showView();
		}
	}
	
	/**
	 * The day can end only when every facility is available, no DNA-2 facility has a sibling
	 * tagged 2856, no users remain, and every hired staff member (level above 0) is available.
	 * Unhired staff are ignored, and the checks stop at the first group that fails.
	 */
	public boolean isStageEndable()
	{
		int i;
		PrettyStaff staff = null;
		PrettyFacility facility = null;
		boolean ret = true;
		for(i=0;i<mFacilityArray.size();i++)
		{
			facility = mFacilityArray.elementAt(i);
			if((facility != null) && (facility.getFacilityState() != FACILITY_STATE.FACILITY_AVAILABLE))
			{
				ret = false;
			}
			
			else if(facility != null && facility.getDnaID() == 2 && facility.sprite().getParent().getChildByTag(2856) != null){
				ret = false;
			}
		}
		
		if(ret == false)
		{
			return ret;
		}
		
		if(mFacilityUserArray.size() > 0)
		{		
			ret = false;
		}
		
		if(ret == false)
		{
			return ret;
		}
		
		for(i=0;i<mStaffArray.size();i++)
		{
			staff = mStaffArray.elementAt(i);
			if((staff != null) && (staff.getLevel() > 0) && (staff.getStaffState() != STAFF_STATE.STAFF_AVAILABLE))
			{
				ret = false;
			}
		}
		
		return ret;	
	}
	
	/* Add/Set money/score to stage menu bar */
	public int addMoney(int pMoney)
	{
		// Positive amounts show as "+5" with the up style, zero as "0" with the up style, and
		// negative amounts as "-3" with the down style. The parent then applies the change and
		// gives the result.
		topMenuBar.showChangeMoney((pMoney>0)?String.format("+%d", pMoney):String.format("%d", pMoney), (pMoney>=0) ? CHANGE_STYLE.CHANGE_STYLE_UP : CHANGE_STYLE.CHANGE_STYLE_DOWN);
		return super.addMoney(pMoney);
	}
	
	protected int addMoneyWithoutAnimate(int pMoney)
	{
		// Same change as addMoney, but without the menu bar animation.
		return super.addMoney(pMoney);
	}
	
	public int addBonusMoney(int pMoney)
	{
		// Bonus money is turned off on this stage: nothing is added and 0 is returned.
		return 0;
	}
	
	public float addScore(float pScore)
	{
		// Zero or more shows with a plus sign and one decimal, so 0 becomes "+0.0" and 2.25
		// becomes "+2.3" or "+2.2" depending on rounding.
		topMenuBar.showChangeScore((pScore>=0)?String.format("+%.1f", pScore):String.format("%.1f", pScore), (pScore>=0) ? CHANGE_STYLE.CHANGE_STYLE_UP : CHANGE_STYLE.CHANGE_STYLE_DOWN);
		return super.addScore(pScore);
	}
	
	public float addBonusScore(float pScore)
	{
		// Bonus score is turned off just like bonus money.
		return 0;
	}
	
	public void displayResult()
	{
		super.displayResult();
		
		DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
		if(sysProfile != null)
		{
            boolean update = false;
            // The "stats" dictionary is created when absent and stored back afterwards.
            // "total_score" keeps the best mScore seen, while "money_earned" adds up across days;
            // 120 stored plus 35 today becomes 155.
            NSMutableDictionary statsDict = (NSMutableDictionary)sysProfile.dict().getData("stats");
            if(statsDict == null)
            {
            	statsDict = new NSMutableDictionary();
            }            
            float total_score = 0;
            if(statsDict.getData("total_score") != null)
            {
            	total_score = ((NSNumber)statsDict.getData("total_score")).floatValue();
            }
            if(mScore > total_score)
            {
            	statsDict.setObject(new NSNumber(mScore), "total_score");
            	update = true;
            }
            int money_earned = 0;
            if(statsDict.getData("money_earned") != null)
            {
            	money_earned = ((NSNumber)statsDict.getData("money_earned")).intValue();
            }
            money_earned += todayMoney;
            statsDict.setObject(new NSNumber(money_earned), "money_earned");
            update = true;
            if(update)
            {
    			sysProfile.dict().setObject(statsDict, "stats");
    			DCProfileManager.sharedManager().saveAllProfiles();
            }
		}
	}
	
	/**
	 * Freezes the scene for a VIP arrival. Every layer child is paused, including the menu bar;
	 * then a banner slides in from the right edge, stays for 2 seconds and fades, and its callback
	 * removeVIP undoes the freeze.
	 */
	public void displayVIP(PrettyFacilityUser facilityUser) 
	{
		//pause all scheduler and action
		for(int i =0 ; i < DCGraphicEngine.sharedManager().layer().getChildren().size(); i++)
		{
			CCNode node  = DCGraphicEngine.sharedManager().layer().getChildren().get(i);
			node.pauseSchedulerAndActions();
		}
		// Tag 102 holds the banner; an earlier one is stopped and removed so only one shows.
		if(DCGraphicEngine.sharedManager().layer().getChildByTag(102) != null){
			DCGraphicEngine.sharedManager().layer().getChildByTag(102).stopAllActions();
			DCGraphicEngine.sharedManager().layer().removeChildByTag(102, true);
		}
		
		DCSprite VIPSprite = new DCSprite(facilityUser.getVIP_pic());
		// The banner starts at x = screen width, just off the right edge, and moves in 0.1 s until
		// its right side meets the screen edge. It is added after the pause loop, so its own
		// actions still run.
		VIPSprite.setPosition(CGPoint.make(GameUnit.getDeviceScreenSize().width, GameUnit.getImageScale().height* VIPSprite.getContentSize().height/2));
		DCGraphicEngine.sharedManager().layer().addChild(VIPSprite, 9999999, 102);
		CCFadeOut fadeOutAction = CCFadeOut.action(0.1f);
		CCCallFuncN fadeCallAction = CCCallFuncN.action(this, "removeVIP");
		CCSequence fadeActions = CCSequence.actions(fadeOutAction,fadeCallAction);
		CCDelayTime delayAction = CCDelayTime.action(2f);
		CCSequence moveAction = CCSequence.actions(delayAction, fadeActions);
		CCMoveTo pos = CCMoveTo.action(0.1f, CGPoint.make(GameUnit.getDeviceScreenSize().width - GameUnit.getImageScale().width*VIPSprite.getContentSize().width/2, GameUnit.getImageScale().height*VIPSprite.getContentSize().height/2));
		VIPSprite.runAction(CCSequence.actions(pos, moveAction));
		// User ID 101 gets its own sound; every other VIP plays the generic one.
		if(facilityUser.getId() == 101){
			SoundEngine.sharedManager().playSoundEffect("PetSalon_Obama_v1.ogg");
		}
		else {
			SoundEngine.sharedManager().playSoundEffect("PetSalon_VIP_generic.ogg");
		}
		//fade Music to 0
		SoundEngine.sharedManager().setVolumeMusicTrack(0.0f);
		// The flag makes updateUserInfo return at once, so stageTime doesn't advance while the
		// banner plays.
		isPlayingAnimation = true;
		topMenuBar.setMenuBarEnable(false);
	}
	
	public void removeVIP()
	{
		super.removeVIP();
		//resume all scheduler and action
		for(int i =0 ; i < DCGraphicEngine.sharedManager().layer().getChildren().size(); i++)
		{
			CCNode node  = DCGraphicEngine.sharedManager().layer().getChildren().get(i);
			node.resumeSchedulerAndActions();
		}
		SoundEngine.sharedManager().fadeToVolumeMusicTrack(0.8f, 1);
		isPlayingAnimation = false;
		topMenuBar.setMenuBarEnable(true);
	}	
	
	public void hideDialogue()
	{
		if(dialogueView != null) 
		{
			dialogueView.hideDialogueView();
		}
		// After a dialogue in the prepare phase, the level-up view takes priority. Unlock cards
		// are handled only when no level-up is pending.
		if (stageState == STAGE_STATE.STAGE_PREPARE) 
		{
			if (hasLevelUp) 
			{
				FruitCCStageLevelUpView levelUpView = (FruitCCStageLevelUpView)AutoClass.newInstance("com.dalmevia.GarfieldDiner.FruitCCStageLevelUpView");
				levelUpView.setStageViewController(stageViewController);
				levelUpView.withDimBackGroundShown(true);
				
				levelUpView.showView();
			}
			else
			{
				handleUnlockCard(); // check and handle the unlock card
			}
		}
		// The engine resumes whether or not a dialogue view was open.
		DCGraphicEngine.sharedManager().resume();
	}
	
	public void stageNextDay()
	{		
		super.stageNextDay();
		// Featured apps show on every fifth day: 5, 10, 15 and so on.
		if(mDay %5 == 0){
			((RootActivity)NSObject.sharedActivity).showFeaturedApps();
		}
		
		DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
		if(sysProfile != null)
		{
            boolean update = false;
            
            // "total_shopdays" keeps the highest day reached and is saved only when mDay exceeds
            // it.
            NSMutableDictionary statsDict =(NSMutableDictionary) sysProfile.dict().getData("stats");
            if(statsDict == null)
            {
            	statsDict = new NSMutableDictionary();
            }           
            int shopdays = 0;
            if(statsDict.getData("total_shopdays") != null)
            {
            	shopdays = ((NSNumber)statsDict.getData("total_shopdays")).intValue();
            }
            if(mDay > shopdays)
            {
            	statsDict.setObject(new NSNumber(mDay), "total_shopdays");
            	update = true;
            }
            if(update)
            {
    			sysProfile.dict().setObject(statsDict, "stats");
    			DCProfileManager.sharedManager().saveAllProfiles();
            }
		}
	}
	
	public String getBGM()
	{
		// The track cycles with the day: day 1 plays gameplay2, day 2 gameplay3, day 3 gameplay1,
		// then it repeats.
		if(mDay %3 == 0)
			return "gameplay1.mp3";
		else if(mDay %3 == 1)
			return "gameplay2.mp3";
		else
			return "gameplay3.mp3";
	}
	
	
	// for tracking purchased equipment amount
	public void purchaseOKCallBack()
	{
		// Only obstacle purchases (obstacles upgrading into facilities) raise the equipment total.
		// The count is saved before the parent handles the purchase.
		if(selectedObject instanceof PrettyObstacle){
			int totalEquipmentPurchased = 0;
			DCProfile curProfile = DCProfileManager.sharedManager().getCurrentProfile();
			
			if(curProfile.dict()!=null){
				if(curProfile.dict().getData(TotalPurchaseEquipmentKey)!=null)
					totalEquipmentPurchased = ((NSNumber)curProfile.dict().getData(TotalPurchaseEquipmentKey)).intValue(); 
						
				totalEquipmentPurchased++;
				curProfile.dict().setObject(new NSNumber(totalEquipmentPurchased), TotalPurchaseEquipmentKey);
				DCProfileManager.sharedManager().saveAllProfiles();
			}

		}		
		super.purchaseOKCallBack();
	}
	
	/**
	 * Wraps up a finished service. Users currently being served get the facility's profit, score
	 * and experience and move on to their next facility. Music players and blockers are reset, a
	 * per-facility dialogue may show, and a waiting queue is kicked off again. The parent is
	 * called only when the system profile is missing.
	 */
	public void facilityOnFinishedServingFacilityUser(PrettyFacility facility)
	{	
		boolean hasQueueingFacilityUser = false;
		
		if (facility.getDnaID() == 2 ){
	        DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
	        if(sysProfile == null)
	        {
	        	System.out.println("impossible sys profile = null");
	        	super.facilityOnFinishedServingFacilityUser(facility);
	        	return;
	        }
	        NSMutableDictionary statsDict = (NSMutableDictionary)sysProfile.dict().getData("stats");
	        if(statsDict == null)
	        {
	        	statsDict = new NSMutableDictionary();
	        }
		}
		
		if(facility.getSpecialFacilityType().equals("MusicPlayer"))
		{
			// Every music note is removed from the layer and the list emptied; the music track
			// then fades back to 0.8 over 2, undoing the mute set by facilityOnClick.
			Iterator<PrettyObject> iterator = mMusicNoteArray.iterator();
			GameObject musicNote;
			while(iterator.hasNext())
			{
				musicNote = iterator.next();
				DCGraphicEngine.sharedManager().layer().removeChild(musicNote.sprite(), true);
			}
			mMusicNoteArray.removeAllElements();
			SoundEngine.sharedManager().fadeToVolumeMusicTrack(0.8f, 2);
		}
		if(facility.getSpecialFacilityType().equals("Blocker"))
		{
			// Entry reopens and the blocker takes its level-1 image again; startBlockerAction sets
			// the level-2 image.
			mIsEntryBlocked = false;
			removeBlockerAction(facility);
		}
		
		// The dialogue key is built from the DNA ID, for example "servedFacility2".
		if (hasDialogue(String.format("%s%d", "servedFacility",facility.getDnaID()))) 
		{
			showDialogue(String.format("%s%d", "servedFacility",facility.getDnaID()), "hideDialogue");
		}
		
		// Queue state is read before the users below move on, because
		// facilityUserPrepareForNextFacility can change the facility's lists.
		if((facility.getFacilityUserQueueAble() == true) && facility.getFacilityUserQueueArray().size() > 0)
		{
			hasQueueingFacilityUser = true;
		}
		// Iterates over a copy, because finishing a service and preparing the next facility can
		// remove users from the facility's own list during the loop.
		Vector<PrettyFacilityUser> userArray = new Vector<PrettyFacilityUser>(facility.getFacilityUserArray());
		PrettyFacilityUser facilityUser;
		for(int i=0;i<userArray.size();i++)
		{
			facilityUser = userArray.elementAt(i);
			if(facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_USING_SERVICE)
			{
				// Profit grows by the facility's profit after getSpeedUpProfit, times
				// itemMoneyFactor. Score grows by getSpeedUpScore, which leaves it unchanged.
				facilityUser.setProfit(facilityUser.getProfit() + getSpeedUpProfit(facility.getServiceProfit())*itemMoneyFactor);
				facilityUser.setScore(facilityUser.getScore() + getSpeedUpScore(facility.getServiceScore()));
				facilityUser.finishedServiceAtFacility(facility);
				// The money effect shows only while the spawn boost is active and this facility
				// pays a positive profit.
				if (isSpawnBoostActive && facility.getServiceProfit()>0) 
					((FruitPrettyFacilityUser)facilityUser).showMoneyItemEffect();
				setExp(Math.round(mExp+facility.getServiceFinishedExp()));
				todayExp += (Math.round(facility.getServiceFinishedExp()));
				facilityUserPrepareForNextFacility(facilityUser);
				if (facility.getDnaID() == 2){
					facility.showRewardLabel(facilityUser.getProfit()*facilityUser.getMoneyFactor(), facilityUser.getScore()*facilityUser.getScoreFactor(), 0);
				}
			}
		}
		
		if(hasQueueingFacilityUser)
		{
			// Re-enters the click handler for this facility so the next queued user is handled.
			facilityOnClick(facility);
		}
	}
	
	
	public void facilityUserOnDrag(PrettyFacilityUser facilityUser)
	{
		// Users whose next facility has DNA ID 2 can't be dragged; their drag moves are ignored.
		if (facilityUser.getNextFacilityDNAID() != 2) {
			super.facilityUserOnDrag(facilityUser);
		}
	}
	
	/**
	 * Per-frame tick from the graphics engine. Nothing happens while isPlayingAnimation is set or
	 * when the stage is in any state other than started or ending.
	 */
	public void updateUserInfo(Object sender, NSDictionary userInfo)
	{
		if(isPlayingAnimation == true)
		{
			return;
		}
		// Frame time is scaled by game speed, so 0.016 at speed 2 advances stageTime by 0.032.
		float deltaTime = ((NSNumber)userInfo.objectForKey("DCGraphicEngine_UserInfo_DeltaTime")).floatValue();
		deltaTime *= mGameSpeed;
		switch(stageState)
		{
			case STAGE_STARTED:
				stageTime += deltaTime;
				updateStageObjects();
				if(stageViewController != null)
				{
					stageViewController.setTime(stageTime);
				}
				setTime(stageTime);
				// At the day's length the stage switches to ending and returns before generators
				// and item timers run that frame.
				if(stageTime >= GameSetting.TIME_OF_ONE_DAY)
				{
					stageState = STAGE_STATE.STAGE_ENDING;
					SoundEngine.sharedManager().setVolumeMusicTrack(0.8f);
					SoundEngine.sharedManager().playSoundEffect("dayEnd.ogg");
					return;
				}
				else
				{
					updateGenerators();
				}
				PrettyConsumableItemController.sharedManager().update(stageTime);
				break;
			case STAGE_ENDING:
				stageTime += deltaTime;
				updateStageObjects();
				if(stageViewController != null)
				{
					stageViewController.setTime(stageTime);
				}
				setTime(stageTime);
				updateGenerators();
				PrettyConsumableItemController.sharedManager().update(stageTime);
				// While ending, time, objects, restricted generators and items keep running until
				// isStageEndable allows stageEnd.
				if(isStageEndable() == true)
				{
					stageEnd();
				}
				break;
		}
	}
	
	/**
	 * Logs the current speed, re-sorts facilities by ascending ID, and starts the stage through
	 * the parent. It then grants the initial money once and reports the two-day action from day 2
	 * onwards.
	 */
	public void stageStart()
	{		
		HashMap<String, String> para = new HashMap<String, String>();
		para.put("SpeedChangedTo", "level " + stageViewController.mStage.mGameSpeed);
		Muneris.logEvent("SpeedChanged", para);
	
		
		// sort facilities by ascending ID
		Vector<PrettyFacility> mFacilityArraySort = new Vector<PrettyFacility>();
		// Selection sort: each pass moves the lowest remaining ID to the new list. IDs [7, 3, 5]
		// become [3, 5, 7]. When every remaining ID is 9999 or more, index 0 is taken, so those
		// keep their order. The sort runs before the parent's stageStart so the parent sees
		// facilities in ID order.
		int j,min_id,min_index;
		
		while(mFacilityArray.size() > 0)
		{
			min_id = 9999;
			min_index = 0;
			for(j=0;j<mFacilityArray.size();j++)
			{
				if(mFacilityArray.elementAt(j).getId() < min_id)
				{
					min_index = j;
					min_id = mFacilityArray.elementAt(j).getId();
				}
			}
			mFacilityArraySort.add(mFacilityArray.elementAt(min_index));
			mFacilityArray.remove(min_index);
		}
		mFacilityArray = (Vector<PrettyFacility>) mFacilityArraySort.clone();
		
		super.stageStart();
		
		// Granted only at the very start of day 1 (stageTime below 0.1) and only once, since
		// setInitMoneyAmountEarned makes hasEarnedInitMoneyAmount true from then on.
		if(mDay == 1 && stageTime < 0.1 && !FruitPrettyManager.hasEarnedInitMoneyAmount())
		{
			setMoney(mMoney + FruitPrettyManager.getInitMoneyAmount());
			FruitPrettyManager.setInitMoneyAmountEarned();
		}

		
		if(mDay >= 2 )
		{
			// Tapjoy Offer complete action
			TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_PLAY_2_DAY_ACTION_ID");
			
			// Muneris Action Complete
			Muneris.actionComplete("TJ_PLAY_2_DAY");
		}
	}
	
	public void loadStageFromProfile()
	{
		// After the parent rebuilds the stage from the profile, music player and blocker labels
		// show their full counts, and the door is reset to its closed position (16, 6).
		super.loadStageFromProfile();
		for (PrettyFacility facility : mFacilityArray) {
			if(facility.getSpecialFacilityType().equals("MusicPlayer"))
			{
				if (facility.sprite().getChildByTag(1)!= null){
					CCLabel_iPhone MusicPlayerCount = (CCLabel_iPhone)facility.sprite().getChildByTag(1);
					MusicPlayerCount.setString(String.format("%02d", facility.getMaxUserCount()));
				}
			}
			if(facility.getSpecialFacilityType().equals("Blocker"))
			{
				if (facility.sprite().getChildByTag(1) != null) 
				{
					CCLabel BlockerCount = (CCLabel)facility.sprite().getChildByTag(1);
					BlockerCount.setString(String.format("%02d", facility.getMaxUserCount()));
				}
			}
					
		}
		
		for(int i = 0; i < mObstacleArray.size(); i++){
			PrettyObstacle obstacle = mObstacleArray.elementAt(i);
			if(obstacle.getDnaID() == 5){					//door DNA id is 5
				obstacle.sprite().setPosition(GameUnit.pixelFromUnit(CGPoint.ccp(16, 6)));
			}
		}
	}
	
	public void applyChangesToStage(NSDictionary pDict)
	{
		super.applyChangesToStage(pDict);
		// The scale is the larger of the width and height ratios, so the background covers the
		// screen. An 800 x 480 screen over a 480 x 320 image gives max(1.667, 1.5) = 1.667.
		DCSprite bg = new DCSprite(getBGImg());
		float bgScale = Math.max(GameUnit.getDeviceScreenSize().width/bg.getContentSize().width, GameUnit.getDeviceScreenSize().height/bg.getContentSize().height);
		Log.i("StageDebug", mObstacleArray.size()+ " obs array size bg scale "+ bgScale);
		// Only the first door (DNA ID 5) and the first wall (ID 26) get this vertical scale; each
		// loop stops at its match.
		for(int i = 0; i < mObstacleArray.size(); i++){
			PrettyObstacle obstacle = mObstacleArray.elementAt(i);
			if(obstacle.getDnaID() == 5){					//door DNA id is 5
				Log.i("StageDebug",  "Door scale" + obstacle.sprite().getScale() + "Door scale x " + obstacle.sprite().getScaleX() + "Door scale y " + obstacle.sprite().getScaleY());
				obstacle.sprite().setScaleY(bgScale);
				Log.i("StageDebug",  "position " + obstacle.sprite().getPosition() + "scale X" + obstacle.sprite().getScaleX() + "scale Y" + obstacle.sprite().getScaleY());
				break;
			}
		}
		for(int i = 0; i < mObstacleArray.size(); i++){
			PrettyObstacle obstacle = mObstacleArray.elementAt(i);
			if(obstacle.getId() == 26){					//wall ID is 26
				Log.i("StageDebug",  "Wall scale" + obstacle.sprite().getScale() + "Wall scale x " + obstacle.sprite().getScaleX() + "Wall scale y " + obstacle.sprite().getScaleY());
				obstacle.sprite().setScaleY(bgScale);
				break;
			}
		}
	}
	
	public void stageEnd()
	{
		// After the parent ends the stage, the menu bar's normal speed is restored.
		super.stageEnd();
		
		((FruitCCStageMenuBar)topMenuBar).restoreNormalGameSpeed();
		
		int totalEquipmentPurchased = 0;;
		int StaffCount = 0 ;
		
		// Reads the equipment total and counts hired staff (level 1 or more) for this day's end.
		DCProfile curProfile = DCProfileManager.sharedManager().getCurrentProfile();
		if(curProfile != null){
			if(curProfile.dict().getData(TotalPurchaseEquipmentKey)!=null){
				totalEquipmentPurchased = ((NSNumber)curProfile.dict().getData(TotalPurchaseEquipmentKey)).intValue();
			}
		}
		
		for(int i = 0 ; i< mStaffArray.size(); i++){
			PrettyStaff tStaff = mStaffArray.elementAt(i);
			if(tStaff!= null){
				if(tStaff.getLevel() >= 1)
					StaffCount++;
			}
		}
		
		if(curProfile != null){
			
			int total_customer_count = 0;
			int total_money_earned = 0;
			
			if (curProfile.dict().getData(TotalCustomersKey)!=null) {
				total_customer_count = ((NSNumber)curProfile.dict().getData(TotalCustomersKey)).intValue();
			}
			if (curProfile.dict().getData(TotalMoneyKey) != null) {
				total_money_earned = ((NSNumber)curProfile.dict().getData(TotalMoneyKey)).intValue();
			}
			// Lifetime totals add today's money and both kinds of served customers. For example 40
			// stored plus 3 normal and 2 perfect gives 45, which passes the threshold below.
			total_money_earned += todayMoney;
			total_customer_count += todayNormalFacilityUser + todayPerfectFacilityUser;
			
			if(total_customer_count >= 5){
				
				// Tap Joy Offer complete action
		        TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_SERVE_5_ACTION_ID");
		        
		        // Muneris Action Complete
		        Muneris.actionComplete("TJ_SERVE_5_PPL");
			
			}
			curProfile.dict().setObject(new NSNumber(total_customer_count), TotalCustomersKey);
			curProfile.dict().setObject(new NSNumber(total_money_earned), TotalMoneyKey);
			DCProfileManager.sharedManager().saveAllProfiles();
		}
		
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		NSMutableDictionary VIPProfile;
		// The VIP-shown flag is reset to 0 at each day's end inside the "vipData" dictionary, and
		// the profiles are saved.
		if(profile.dict().getData("vipData") != null)
			VIPProfile = (NSMutableDictionary)profile.dict().getData("vipData");
		else{
			VIPProfile = new NSMutableDictionary();
		}
		if(VIPProfile != null){
			
			VIPProfile.setObjectForKey(NSNumber.numberWithInt(0L), VIP_SHOWN_KEY);
			DCProfileManager.sharedManager().saveAllProfiles();
		}
		
	}

	public float setScore(float pScore)
	{
		// Overrides the parent setter to show the score with one decimal; 12.345 shows as "12.3".
		mScore = pScore;
		if(topMenuBar != null)
		{
			topMenuBar.setScoreDisplay(String.format("%.1f", mScore));
		}
		return mScore;
	}
	
	public void stageLevelUp()
	{
		// Raises the level by one, resets experience to zero, applies the new level's stage
		// changes, and sets hasLevelUp so hideDialogue shows the level-up view.
		setLevel(mLevel+1);
		setExp(0);
		applyChangesToStage(mLevel);
		SoundEngine.sharedManager().playSoundEffect("levelUp.ogg");
		
		hasLevelUp = true;
		
		// prepare the hash map for Event Log
		int iLevel = mLevel;
		int iDnaID = mDnaID;
		Map<String, String> para = new HashMap<String, String>();
		para.put("level", String.format("%d", iLevel));
		para.put("stage", String.format("%d", iDnaID));

        // Log Event
		Muneris.logEvent("stage_level_up", para);
		
		// The thresholds use >=, so each later level-up reports every milestone already passed
		// again; reaching level 5 reports 2, 3 and 5.
		if(mLevel >= 2){
			
			// Tapjoy Offer complete action
	        TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_REACH_LV_2_ACTION_ID");
	     
	     // Muneris Action Complete
        Muneris.actionComplete("TJ_REACH_LV_2");
		}
		if(mLevel >= 3)
		{
			// Tapjoy Offer complete action
			TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_REACH_LV_3_ACTION_ID");
			
			 // Muneris Action Complete
	        Muneris.actionComplete("TJ_REACH_LV_3");
		}
		if (mLevel >=5)
		{
			// Tapjoy Offer complete action
			TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_REACH_LV_5_ACTION_ID");
			
			// Muneris Action Complete
	        Muneris.actionComplete("TJ_REACH_LV_5");
		}
		if (mLevel >= 9)
		{
			// Tapjoy Offer complete action
			TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_REACH_LV_9_ACTION_ID");
			
			// Muneris Action Complete
			Muneris.actionComplete("TJ_REACH_LV_9");
		}
		setupStage();

	}
	
	/* Helper */
	public int setLevel(int pLevel)
	{
		// Stores the level and, when the menu bar exists, shows it as a plain integer.
		mLevel = pLevel;
		if(topMenuBar != null)
		{
			topMenuBar.setLevelDisplay(String.format("%d", mLevel));
		}
		return mLevel;
	}
	
	public void removeBlockerAction(PrettyFacility facility)
	{
		// These two image swaps are the blocker's visual states: level-1 image when entry is open,
		// level-2 image while blocking.
		facility.setSpriteWithFile("dv_09_lv1.png");
	}
	
	public void startBlockerAction(PrettyFacility facility)
	{
		facility.setSpriteWithFile("dv_09_lv2.png");
	}

	/* Add Facility with Blocker Sorting */
	public PrettyFacility addFacility(int pDNAID, int pID, int pLevel, CGPoint pPosition)
	{
		// Blockers get a z order from their height on screen: lower sprites draw in front, plus an
		// extra lift.
		PrettyFacility facility = super.addFacility(pDNAID, pID, pLevel, pPosition);
		if(facility.getSpecialFacilityType().equals("Blocker"))
		{
			// Reorder Layering order
			int nZPos = Math.round(DCGraphicEngine.screenSize().getHeight()*10f -facility.sprite().getPosition().y*10f);
    		// For a 480-high screen, y 100 and image scale 1, the value is 4800 - 1000 = 3800,
    		// plus 40, giving 3840. That is 4 scaled pixels ahead of objects at the same height.
    		nZPos += 4 * GameUnit.getImageScale().height * 10f;
			facility.sprite().getParent().reorderChild(facility.sprite(), nZPos);
					
		}
		
		
		
		return facility;
	}

	/**
	 * Any open collection view is removed and a new one shown. isPlayingAnimation is set, which
	 * freezes updateUserInfo, and it stays set until other code clears it.
	 */
	public void showCardCollectionView(){
		
		// destroy the view (if required)
		if (mCardView!=null){
			mCardView.removeView();
			mCardView = null;
		}
			
		mCardView = (PrettyCardCollectionView)AutoClass.newInstance("com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionView");
		mCardView.showView();
		isPlayingAnimation = true;
	}
	
	/**
	 * Patches stage 1's saved staff list when a profile moves to "1.3.0". The three blocks are
	 * checked one after another, so an old "1.0.0" profile goes through all three. Each block
	 * removes the first entry matching its ID and DNA ID, then appends a level-0 entry at new
	 * coordinates, whether or not a match was found. Each block also stores the new version string
	 * and saves.
	 */
	public void updateStageProfile(NSMutableDictionary pStageDict, String pOldVersion, String pNewVersion)
	{	
		/*====================================== update profile 1.0.0 to 1.3.0 =====================================*/
		if(pOldVersion.equals("1.0.0") && pNewVersion.equals("1.3.0"))
		{
			// Re-places staff ID 39 (DNA 4) of stage 1 at (24, 15)
			
			NSMutableDictionary tStageDNADict = (NSMutableDictionary)pStageDict.getData("1");
			if(tStageDNADict !=  null)
			{
				// got the stage 1's changes
				NSMutableDictionary changes = (NSMutableDictionary)tStageDNADict.objectForKey("changes");
				if(changes != null)
				{
					NSMutableDictionary itemDict;
					NSMutableArray staffArray = (NSMutableArray)changes.objectForKey("addStaffs");
					int index;
					
					itemDict = new NSMutableDictionary();
				
					// find the right staff and remove it from the staff array
					for(index=0;index<staffArray.count();index++)
					{
						itemDict = (NSMutableDictionary)staffArray.objectAtIndex(index);
						if(itemDict.getNSNumber("ID").intValue() == 39 && itemDict.getNSNumber("dnaID").intValue() == 4)
						{
							staffArray.removeObjectAtIndex(index);
							break;
						}
					}
					
					// add the staff at new location
					itemDict = new NSMutableDictionary();
					itemDict.setObject(NSNumber.numberWithInt(4), "dnaID");					
					itemDict.setObject(NSNumber.numberWithInt(39), "ID");
					itemDict.setObject(NSNumber.numberWithInt(24), "x");
					itemDict.setObject(NSNumber.numberWithInt(0), "level");
					itemDict.setObject(NSNumber.numberWithInt(15), "y");
					staffArray.addObject(itemDict);
					
					
					// update version number
					pStageDict.setObject(pNewVersion, "version");		
					
					// save the profile
					DCProfileManager.sharedManager().saveAllProfiles();
					Log.d("version update", String.format("profile updated from %s to %s", pOldVersion, pNewVersion));
				}
			}
			
		}
		/*============================================================================================================*/
		
		
		
		/*====================================== update profile 1.0.0 or 1.1.0 to 1.3.0 =====================================*/
		if( (pOldVersion.equals("1.0.0") || pOldVersion.equals("1.1.0")) && pNewVersion.equals("1.3.0") )
		{
			// Re-places staff ID 40 (DNA 1) of stage 1 at (29, 24)
			
			NSMutableDictionary tStageDNADict = (NSMutableDictionary)pStageDict.getData("1");
			if(tStageDNADict !=  null)
			{
				// got the stage 1's changes
				NSMutableDictionary changes = (NSMutableDictionary)tStageDNADict.objectForKey("changes");
				if(changes != null)
				{
					NSMutableDictionary itemDict;
					NSMutableArray staffArray = (NSMutableArray)changes.objectForKey("addStaffs");
					int index;
					
					itemDict = new NSMutableDictionary();
				
					// find the right staff and remove it from the staff array
					for(index=0;index<staffArray.count();index++)
					{
						itemDict = (NSMutableDictionary)staffArray.objectAtIndex(index);
						if(itemDict.getNSNumber("ID").intValue() == 40 && itemDict.getNSNumber("dnaID").intValue() == 1)
						{
							staffArray.removeObjectAtIndex(index);
							break;
						}
					}
					
					// add the staff at new location
					itemDict = new NSMutableDictionary();
					itemDict.setObject(NSNumber.numberWithInt(1), "dnaID");					
					itemDict.setObject(NSNumber.numberWithInt(40), "ID");
					itemDict.setObject(NSNumber.numberWithInt(29), "x");
					itemDict.setObject(NSNumber.numberWithInt(0), "level");
					itemDict.setObject(NSNumber.numberWithInt(24), "y");
					staffArray.addObject(itemDict);
					
					
					// update version number
					pStageDict.setObject(pNewVersion, "version");		
					
					// save the profile
					DCProfileManager.sharedManager().saveAllProfiles();
					Log.d("version update", String.format("profile updated from %s to %s", pOldVersion, pNewVersion));
				}
			}
			
		}
		/*=======================================================================================================================*/
		
		
		
		/*====================================== update profile 1.0.0 or 1.1.0 or 1.2.0 to 1.3.0 =====================================*/
		if( (pOldVersion.equals("1.0.0") || pOldVersion.equals("1.1.0") || pOldVersion.equals("1.2.0")) && pNewVersion.equals("1.3.0") )
		{
			// Re-places staff ID 41 (DNA 9) of stage 1 at (36, 24)
			
			NSMutableDictionary tStageDNADict = (NSMutableDictionary)pStageDict.getData("1");
			
			if(tStageDNADict !=  null)
			{
				// got the stage 1's changes
				NSMutableDictionary changes = (NSMutableDictionary)tStageDNADict.objectForKey("changes");
				if(changes != null)
				{
					NSMutableDictionary itemDict;
					NSMutableArray staffArray = (NSMutableArray)changes.objectForKey("addStaffs");
					int index;
					
					itemDict = new NSMutableDictionary();
				
					// find the right staff and remove it from the staff array
					for(index=0;index<staffArray.count();index++)
					{
						itemDict = (NSMutableDictionary)staffArray.objectAtIndex(index);
						if(itemDict.getNSNumber("ID").intValue() == 41 && itemDict.getNSNumber("dnaID").intValue() == 9)
						{
							staffArray.removeObjectAtIndex(index);
							break;
						}
					}
					
					// add the staff at new location
					itemDict = new NSMutableDictionary();
					itemDict.setObject(NSNumber.numberWithInt(9), "dnaID");					
					itemDict.setObject(NSNumber.numberWithInt(41), "ID");
					itemDict.setObject(NSNumber.numberWithInt(36), "x");
					itemDict.setObject(NSNumber.numberWithInt(0), "level");
					itemDict.setObject(NSNumber.numberWithInt(24), "y");
					staffArray.addObject(itemDict);
					
					
					// update version number
					pStageDict.setObject(pNewVersion, "version");		
					
					// save the profile
					DCProfileManager.sharedManager().saveAllProfiles();
					Log.d("version update", String.format("profile updated from %s to %s", pOldVersion, pNewVersion));
				}
			}
			
		}
		/*=======================================================================================================================*/		
		
	}
	// not affected by spawn boost
	public float getSpeedUpScore(float originalScore){
		// Score is passed through unchanged, so speed-ups affect profit but never score.
		return originalScore ;
	}
	
	public void parseReward(String command, NSNumber qty)
	{
		// Maps reward commands to consumable item keys and refreshes the matching menu bar button.
		// Unknown commands are handled by the parent.
		if (command.equals("staffboost")) 
		{
			PrettyConsumableItemController.sharedManager().addItemCountForKey("StaffBoostCountKey", qty.intValue());		
			((FruitCCStageMenuBar)topMenuBar).mStaffBoostBtn.updateItemCountLable();
		}
		else if (command.equals("wildcard")) 
		{
			PrettyConsumableItemController.sharedManager().addItemCountForKey("WildCardFacilityCountKey", qty.intValue());
			((FruitCCStageMenuBar)topMenuBar).mWildCardBtn.updateItemCountLable();
		}
		else if (command.equals("spawn")) 
		{
			PrettyConsumableItemController.sharedManager().addItemCountForKey("SpawnBoostCountKey", qty.intValue());
			((FruitCCStageMenuBar)topMenuBar).mSpawnBoostBtn.updateItemCountLable();
		}	
		else
		{
			super.parseReward(command, qty);
		}				
	}
	
	/**
	 * Shows the unlock-card banner. Any previous banner nodes are removed first, then the
	 * background slides in from the left and the character from the right. After 0.2 s delay and a
	 * 0.2 s slide both are centred, and 2 s later the background's sequence calls
	 * hideUnlockCardAnim.
	 */
	public void showUnlockCardAnim()
	{
		isPlayingAnimation = true;
		SoundEngine.sharedManager().playSoundEffect("card_unlocked.ogg");
		
		if(mUnlockCardText != null)
		{
			mUnlockCardText.stopAllActions();
			mUnlockCardText.removeFromParentAndCleanup(true);
			mUnlockCardText = null;
		}	
		
		if(mUnlockCardBG != null)
		{
			mUnlockCardBG.stopAllActions();
			mUnlockCardBG.removeFromParentAndCleanup(true);
			mUnlockCardBG = null;
		}	
		
		if(mUnlockCardChar != null)
		{
			mUnlockCardChar.stopAllActions();
			mUnlockCardChar.removeFromParentAndCleanup(true);
			mUnlockCardChar = null;
		}	
		
		mUnlockCardBG = new DCSprite("gd_got_card_bg.png");
		mUnlockCardBG.setAnchorPoint(0.5f, 0.5f);
		// The background starts centred at -width/2, fully off the left edge, one third up the
		// screen. The character starts at 1.5 × width, fully off the right edge.
		mUnlockCardBG.setPosition(-GameUnit.getDeviceScreenSize().width/2, GameUnit.getDeviceScreenSize().height/3);
		DCGraphicEngine.sharedManager().layer().addChild(mUnlockCardBG, 10000000);
		
		mUnlockCardChar = new DCSprite("gd_got_card_odie.png");
		mUnlockCardChar.setAnchorPoint(0.5f, 0.5f);
		mUnlockCardChar.setPosition(GameUnit.getDeviceScreenSize().width*3/2, GameUnit.getDeviceScreenSize().height/2);
		DCGraphicEngine.sharedManager().layer().addChild(mUnlockCardChar, 10000001);
		
		mUnlockCardText = new CCLabel_iPhone("New Card Unlocked", TextFormatManager.sharedManager().getTextFormat("card_unlock_text"));
		mUnlockCardText.setAnchorPoint(0.5f, 0.5f);
		// The text is a child of the character sprite, placed from layout coordinates (96, 126)
		// through posFromXIBInParent, so it moves with the character.
		mUnlockCardText.setPosition(posFromXIBInParent(96,126,mUnlockCardChar));
		mUnlockCardChar.addChild(mUnlockCardText);
		
		
		CCSequence bgMoveActions = CCSequence.actions(
				CCDelayTime.action(0.2f), 
				CCMoveTo.action(0.2f, CGPoint.ccp(GameUnit.getDeviceScreenSize().width/2, mUnlockCardBG.getPosition().y)), 
				CCDelayTime.action(2.0f),
				CCCallFuncN.action(this, "hideUnlockCardAnim"));
		mUnlockCardBG.runAction(bgMoveActions);
		
		
		CCSequence charMoveActions = CCSequence.actions(
				CCDelayTime.action(0.2f), 
				CCMoveTo.action(0.2f, CGPoint.ccp(GameUnit.getDeviceScreenSize().width/2, GameUnit.getDeviceScreenSize().height/2)));
		mUnlockCardChar.runAction(charMoveActions);
	}
	
	public void hideUnlockCardAnim(Object sender)
	{
		// Both sprites slide back out the way they came. Cleanup waits for the character's move,
		// whose sequence calls releaseUnlockCardAnim.
		mUnlockCardBG.stopAllActions();
		mUnlockCardBG.runAction(CCMoveTo.action(0.2f, CGPoint.ccp(-GameUnit.getDeviceScreenSize().width/2, GameUnit.getDeviceScreenSize().height/3)));
		
		
		mUnlockCardChar.stopAllActions();
		mUnlockCardChar.runAction(CCSequence.actions(
						CCMoveTo.action(0.2f, CGPoint.ccp(GameUnit.getDeviceScreenSize().width*3/2, GameUnit.getDeviceScreenSize().height/2)), 
						CCCallFuncN.action(this, "releaseUnlockCardAnim")));
	}
	
	public void releaseUnlockCardAnim(Object sender)
	{
		
		// Clears the animation flag and drops all three nodes. With mUnlockCardBG null again,
		// purchase views can open.
		isPlayingAnimation = false;
		
		mUnlockCardBG.stopAllActions();
		mUnlockCardBG.removeFromParentAndCleanup(true);
		mUnlockCardBG = null;
		
		mUnlockCardText.stopAllActions();
		mUnlockCardText.removeFromParentAndCleanup(true);
		mUnlockCardText = null;
	
		mUnlockCardChar.stopAllActions();
		mUnlockCardChar.removeFromParentAndCleanup(true);
		mUnlockCardChar = null;
	}
	
	/**
	 * Converts a point from a 480 x 320, top-left based layout into the parent's coordinates. It
	 * scales to 1024 x 768 on HD or 320 x 240 on LD, then flips y against the parent's height. On
	 * HD, (96, 126) in a 600-high parent becomes x 204.8, y 600 - 302.4 = 297.6.
	 */
	public CGPoint posFromXIBInParent(float xibX, float xibY, CCNode parent)
	{
	    
		if (GameSetting.DETECT_HD && GameUnit.isUsingHD()) 
		{
			xibX = xibX * 1024/480;
			xibY = xibY * 768/320;
		}
		if (GameSetting.DETECT_LD && GameUnit.isUsingLD()) 
		{
			xibX = xibX * 320/480;
			xibY = xibY * 240/320;
		}
		
		float pixelX = xibX;
		float pixelY = parent.getContentSize().height  - xibY;
		
	    return CGPoint .ccp(pixelX, pixelY);
	}
	
	public void showGameUpdateStageView()
	{
		// Any update message view already shown is removed before a new one is created.
		if(mGameUpdateMsgView != null){
			mGameUpdateMsgView.removeView();
			mGameUpdateMsgView = null;
		}
        mGameUpdateMsgView = new FruitCCGameUpdateMsgView();
        mGameUpdateMsgView.showView();
	}



}
