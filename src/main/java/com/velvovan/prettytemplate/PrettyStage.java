/*
 * Runs one stage of a service game: it builds the stage's obstacles, facilities, staff and
 * customer generators from DNA plist data and the saved profile, drives the per-frame loop, and
 * writes progress back to the profile. Control follows a day cycle: loadStage restores state,
 * stagePrepare offers upgrades, stagePrepareEnd and stageStart open the day, updateUserInfo
 * advances stageTime each frame until the day ends, stageEnd shows results, and stageNextDay loops
 * back to preparation. Stage objects report touches, drags, finished services and timeouts through
 * signals. The listeners for those signals are public methods of this class, found by name with
 * reflection, so renaming one or changing its parameter type silently unwires it. Shared state
 * lives in the public object vectors, in the money, score, level, exp and day fields that the
 * setters mirror to the top menu bar, and in the daily counters read by results, quests and card
 * unlocks.
 */
package com.velvovan.prettytemplate;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import com.tapjoy.TapjoyConnect;
import com.velvovan.PathFindingSystem.PathFindingManager;
import com.velvovan.PathFindingSystem.PathMap;
import com.velvovan.PathFindingSystem.Waypoint;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCLayer;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.R;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.STAGEVIEW_BTN_TYPE;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameObject;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.newday.CCNewDay;
import com.velvovan.dcgt.stage.CCStageDialogueView;
import com.velvovan.dcgt.stage.CCStageMenuBar;
import com.velvovan.dcgt.stage.CCStagePauseView;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.dcgt.stage.CCStageReportView;
import com.velvovan.dcgt.stage.CCStageUpgradeView;
import com.velvovan.dcgt.stage.CCStageVIPPopUpView;
import com.velvovan.dcgt.stage.SHOP_STATE;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionContainer;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionManager;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestController;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestReport;
import com.velvovan.prettytemplate.QuestSystem.QuestConditionState;
import com.velvovan.prettytemplate.QuestSystem.QuestItem;
import com.velvovan.prettytemplate.QuestSystem.QuestItemProtocol;
import com.velvovan.sound.SoundEngine;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import junit.framework.Assert;
import muneris.android.core.Muneris;
import muneris.android.core.plugin.Listeners.TakeoverListener;
import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.ease.CCEaseBackOut;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

/**
 * Also serves as the quest delegate: the quest controller calls back into
 * checkQuestConditionState, questConditionFinished, questConditionState and markQuestComplete, so
 * quest conditions and rewards are evaluated against this stage's live counters.
 */
public class PrettyStage implements QuestItemProtocol{
	public static final boolean DRAW_MAP = false;
	public static final String STAGE_DNA_FILE = "StageDNA.plist";	
	/**
	 * Matches the "1.3.0" literal that initStageInProfile writes and updateStageProfile compares,
	 * so a change here has to be made at those places too.
	 */
	public static final String STAGE_PROFILE_VERSION = "1.3.0";
	public static final int DEBUG_MAX_LEVEL = 14;
	public static final boolean DEBUG_SKIP = false;
	/**
	 * Same text as the literal prefix displayVIP builds its per-picture counter keys from, so
	 * renaming one without the other resets every shown count.
	 */
	public static final String VIP_SHOWN_COUNT_KEY = "VIPShowncountKey";
	public static final String preStartDialogue = "preStart";
	public static final String preparationDialogue = "prepare";
	public static final String startedDialogue = "started";
	/**
	 * Host controller for every stage view; most UI calls check it for null, so the stage logic
	 * still runs without one.
	 */
	public StageViewController stageViewController = null;
	/**
	 * Maximum number of times displayVIP shows the banner for one VIP picture per profile; the
	 * third and later calls return before any sprite is made.
	 */
	public static final int VIP_SHOWN_TIMES = 2;
	/**
	 * Set by stageLevelUp and cleared in stagePrepareEnd, so it is true only between a level-up
	 * and the end of the following preparation phase.
	 */
	public boolean hasLevelUp = false;
	/**
	 * Decided in stageNextDay before the day advances; while true, stagePrepare skips the
	 * featured-app takeover, then resets it so the skip lasts one day.
	 */
	public boolean willShowRateApp = false;
	
	/**
	 * Grid used for every path search; setupStage replaces it with the current level's map file,
	 * so paths always match the level's layout.
	 */
	public PathMap map = null;
	public boolean mBPause = false;
	/**
	 * On a VIP day every generated user comes from the VIP list and no per-user VIP banner
	 * appears; saved as isVIPDayKey 1 or 0 and cleared in stageEnd.
	 */
	public boolean mIsVIPDay = false;
	/**
	 * Counts music-player uses; it is saved and subtracted from the player's allowed uses on
	 * reload, so a resumed day cannot restore spent uses.
	 */
	public int mMusicPlayerUsedCount = 0;
	public int mBlockerUsedCount = 0;		// number of blockers used
	public boolean mIsEntryBlocked = false;	// Entry Blocker for block the entrance at stage
	public Vector<PrettyFacility> mFacilityArray; // container for places
	public Vector<PrettyFacilityUser> mFacilityUserArray;
	public Vector<PrettyFacilityUser> mFacilityUserPool;
	/**
	 * Rebuilt from the level dict by setupStage; updateGenerators walks this list each frame to
	 * spawn users.
	 */
	public Vector<PrettyFacilityUserGenerator> mFacilityUserGeneratorArray;
	public Vector<PrettyStaff> mStaffArray;	// container for staffs
	public Vector<PrettyObstacle> mObstacleArray;
///////////// run time variables that will be saved as data
	public int mLevel = 1;       // Current level
	/**
	 * mExp, mMoney, mDay and mScore are written to the profile by saveStageGameDataToProfile;
	 * change them through the set methods so the menu bar stays in step.
	 */
	public int mExp = 0;
	public int mMoney = 0;
	public int mDay = 0;         // Current day
	public float mScore = 0;     //Current score
	
	/**
	 * Multiplies the per-frame delta in updateUserInfo, so at 2.0 all timers and movement run
	 * twice as fast; it also feeds getSpeedUpBonusRatio.
	 */
	public float mGameSpeed = 1.0f;
	/**
	 * Music note sprites spawned while a music player serves; the array is emptied when the
	 * service finishes, and isMusicPlayerActive reports whether it holds any.
	 */
	public Vector<PrettyObject> mMusicNoteArray;
	/**
	 * stageTime of the last spawned note; handleUpdateFacility spaces notes at least 0.5 seconds
	 * apart by comparing against it.
	 */
	public float mMusicNoteTimer;
	// stage state
	public STAGE_STATE stageState = STAGE_STATE.STAGE_LOADING;
	// stage time
	//stage start timer
	public float stageTime;			// time of STARTED phase 
	
	/**
	 * When true, facilities summon users themselves, any staff can be auto-assigned, and timed-out
	 * or waiting non-character users are moved by simulated drags.
	 */
	public boolean isAutoPlay = false;
	//Public Variable
	public boolean isPlayingAnimation = false;        // Is an animation playing ?
	
	/**
	 * Key into StageDNA.plist ("DNADict/<id>") and into the profile ("stage/<id>"); almost every
	 * lookup in the class is built from it together with mLevel.
	 */
	public int mDnaID;
	
	/**
	 * Every object here also sits in one typed vector; add and remove paths update both, and
	 * updateStageObjects walks only this one.
	 */
	public Vector<PrettyObject> mStageObjectArray; // including mFacilityArray & mStaffArray...
	
	public float startTimeOffSet;
	/**
	 * Cache for getDayLengthValue; a value of 0 or below makes the next call read the level's
	 * dayLength from the DNA.
	 */
	public float dayLength;
	
	public PrettyQuestController mQuestController;
	/**
	 * Read from the stage DNA in loadStage; quest features run only when this and
	 * isQuestSystemEnabled are both true, as getIsQuestSystemActived checks.
	 */
	protected boolean isUsingQuestSystem;
	public boolean isUsingCardSystem;
	
	//stats variable (each day)
	// today data
	public int todayMoney;
	/**
	 * The today counters are cleared by stageResetDay, saved with the game data, and read by the
	 * result screen, the perfect-day bonus and quest conditions.
	 */
	public int todayExp;
	public int todayNormalFacilityUser;		// number of user served by normal facilities
	public int todayPerfectFacilityUser;		// number of user served by perfect facilities
	/**
	 * Counted in facilityUserOnTimeout; together with todayNormalFacilityUser it must be 0 at day
	 * end for the perfect-day bonus in stageEnd.
	 */
	public int todayWastedFacilityUser;		// number of user left by slow facilities
	/**
	 * Counts VIPs spawned today; updateGenerators rerolls a VIP once this reaches PrettyManager's
	 * per-day maximum.
	 */
	public int todayVIPFacilityUser;			// number of VIPs served
	public float todayScore;					// today stage score
	
	/**
	 * Object whose purchase view is open; purchaseOKCallBack reads its type to decide what to buy
	 * and then clears it.
	 */
	public GameObject selectedObject;
	public CCNewDay newDayView;				// the Day, Money and Love view in top of stage
	public PrettyQuestReport questReportView;
	public CCStageVIPPopUpView vipPopUpView;
	public CCStageReportView reportView;
	public CCStagePauseView pauseView;
	public CCStageUpgradeView UpgradeView;
	public CCStagePurchaseView purchaseView;
	public CCStageDialogueView dialogueView;
	public CCStageMenuBar topMenuBar;

	/**
	 * Gate for updateUserInfo: stageStart sets it false while starting and true once the day is
	 * running, so frames that arrive during start-up do nothing.
	 */
	protected boolean isStagePrepareToStart = true;
	
	// CARD GAME 
	public boolean isUsingConsumableItem = false;
	/**
	 * When true, each user a generator creates gets isWildCard set.
	 */
	public boolean isWildCardActive = false;
	public boolean isSpawnBoostActive = false;
	/**
	 * Extra multiplier on service profit in facilityOnFinishedServingFacilityUser, applied after
	 * the speed-up bonus.
	 */
	public float itemMoneyFactor = 1.0f;
	
	// Quest system
	protected boolean isQuestSystemEnabled = true;
	
	/**
	 * The engine singleton is fetched for its side effect of being created, and the consumable
	 * item controller gets this stage as its target before any stage data loads.
	 */
	public PrettyStage() {
		DCGraphicEngine.sharedManager();
		PrettyConsumableItemController.sharedManager().setStage(this);
	}
	
	// remove the update listeners of the stage and of its objects
	public void removeAllSignal(){
        // Only this stage's frame listener is removed here; each object's own signals are cleared
        // by its removeAllSignal, and mStageObjectArray must not be null.
        DCGraphicEngine.sharedManager().updateSignal().removeListener(this);
        
        Iterator<PrettyObject> it = mStageObjectArray.iterator();
        while( it.hasNext()){
        	PrettyObject aObj = it.next();
        	aObj.removeAllSignal();
        }
	}
	
 	public void setAutoPlay(boolean pValue) {
	}
    
 	/**
     * Set the game speed of the staffs and facility users
     * @param gameSpeed game speed
     */
    public void setGameSpeed(float gameSpeed) {
    	// Users created later take mGameSpeed in addFacilityUser and addStaff, so this loop only
    	// needs to update the objects that already exist.
    	mGameSpeed = gameSpeed;
    	// go through the staff and facility user array and set the speed
    	if (mStaffArray != null) {
    		for (PrettyStaff aStaff : mStaffArray)
	    		aStaff.setGameSpeed(mGameSpeed);			
    	}
		if (mFacilityUserArray != null) {
			for (PrettyFacilityUser aUser : mFacilityUserArray)
				aUser.setGameSpeed(mGameSpeed);
		}
    }
    
    /**
     * Get the profit and score bonus ratio according to the game speed
     * The formula is 1 + gameSpeed * 0.1, if the speed > 1
     * @return profit and score bonus ratio
     */
    public float getSpeedUpBonusRatio() {

    	// Speeds above 1 earn 10% of the speed as bonus, others return the speed itself: speed 2
    	// gives 1 + 0.2 = 1.2, speed 1 gives 1.0, and speed 0.5 gives 0.5, which lowers rewards.
    	float ratio = (mGameSpeed > 1) ? 1.0f + (mGameSpeed * 0.1f) : mGameSpeed;
    	return ratio;
    }
    
     /**
      * Get the profit scaled by the speed-up bonus ratio
      * @param originalProfit original profit
      * @return scaled profit
      */
    public float getSpeedUpProfit(float originalProfit) {
    	// Used by facilityOnFinishedServingFacilityUser, which further multiplies the result by
    	// itemMoneyFactor.
    	float profit = getSpeedUpBonusRatio() *originalProfit;
    	return profit;
    }
    
    /**
     * Get the score scaled by the speed-up bonus ratio
     * @param originalScore original score
     * @return scaled score
     */
    public float getSpeedUpScore(float originalScore) {
    	float score = getSpeedUpBonusRatio() * originalScore;
    	return score;
    }
    
    public void setDNAID(int dnaID){
    	// loadStage overwrites this value from the profile's currentStageDNAID whenever a profile
    	// exists, so this setting matters only when there is none.
    	mDnaID = dnaID;
    }
    
    /**
     * Load the stage whose DNA ID is stored in the current profile
     * @param pDNAID stage DNA ID
     */
    public void loadStage(int pDNAID) {
    	
    	DCProfile aProfile = DCProfileManager.sharedManager().getCurrentProfile();
    	// Default of 1 applies when the profile lacks the key; with no profile at all, mDnaID
    	// keeps whatever setDNAID stored.
    	if (aProfile != null)
    		mDnaID = ((NSNumber)aProfile.dict().objectForKey("currentStageDNAID",NSNumber.numberWithInt(1))).intValue();
        
        // clean and initialize
        cleanArrays();
        // Old objects are torn down before new vectors are made; the menu bar must exist before
        // loading because the setters only update the display when topMenuBar is non-null.
        initArrays();
        initMenuBar();
        	
        // load from profile according to stage DNA ID.
        loadStageFromProfile();

        // The stage's top-level DNA entry supplies three feature flags; a missing key counts as
        // false.
        NSDictionary iDict = (NSDictionary) PrettyManager.sharedManager().getDNADict(STAGE_DNA_FILE).getData(String.format("DNADict/%d", mDnaID));
        
        isUsingConsumableItem = ((NSNumber)iDict.objectForKey("usingConsumableItem" ,NSNumber.numberWithBoolean(false))).boolValue();
        isUsingQuestSystem = ((NSNumber)iDict.objectForKey("usingQuestSystem", NSNumber.numberWithBoolean(false))).boolValue();
        isUsingCardSystem = ((NSNumber)iDict.objectForKey("usingCardSystem", NSNumber.numberWithBoolean(false))).boolValue();
        // The quest controller is created once, lazily, through reflection with a no-argument
        // constructor; later loads reuse it.
        if(mQuestController == null && getIsQuestSystemActived()) {
	        Class<?> parameterTypes[] = new Class[] { };
	         try {
	        	Class<?> tmpClass = GameSetting.getClassByName("PrettyQuestController", "com.velvovan.prettytemplate.QuestSystem.PrettyQuestController"); 
	        	Constructor<?> ctr = tmpClass.getConstructor(parameterTypes);
	        	mQuestController = (PrettyQuestController)ctr.newInstance();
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
        	// The delegate is this stage, so quest condition checks and rewards run against its
        	// counters.
        	mQuestController.loadQuestListName("QuestDNADict.plist");
        	mQuestController.setQuestDelegate(this);
        	
     
        }
        if(getIsQuestSystemActived()) 
        {
	     	// The quest button is visible only mid-day (stageTime above 0); during preparation it
	     	// stays hidden until stageStart.
	     	mQuestController.loadActiveQuests();
        
	     	if (topMenuBar.mQuestButton != null)
	     	{	     		
		     	if (stageTime > 0)
		     		topMenuBar.mQuestButton.setVisible(true);
		     	else
		     		topMenuBar.mQuestButton.setVisible(false);
	     	}
        }	
        
        // Preparation runs only for a fresh day that does not auto-start; a day resumed mid-way,
        // or day 1 of a stage whose DNA sets day1autoStart, skips straight to stageStart.
        if (!(stageTime > 0) &&
        		!(mDay == 1 &&  ((NSNumber)PrettyManager. sharedManager().getDNADict(STAGE_DNA_FILE). getData(String.format("DNADict/%d/day1autoStart", mDnaID))).boolValue()))
        {
        	// Here stagePrepare runs before setupStage, so the preparation view appears before the
        	// map and generators are loaded.
        	stagePrepare();
            setupStage();        	
        }
        else 
        {
        	// setupStage must run before stageStart because the start resets the spawn timers of
        	// the generators that setupStage creates.
        	setupStage();
            stageStart();
        }
        
        //remove loading screen
		if (((RootActivity)NSObject.sharedActivity).ccloadingview != null) 
		{
			// The loading view is removed from the scene and its process callback unscheduled so
			// it stops updating once the stage is ready.
			DCGraphicEngine.sharedManager().scene().removeChild(((RootActivity)NSObject.sharedActivity).ccloadingview, true);
			((RootActivity)NSObject.sharedActivity).ccloadingview.unschedule("process");
			
			if (((RootActivity)NSObject.sharedActivity).mCCMenuView.getParent() != null) {
				((RootActivity)NSObject.sharedActivity).mCCMenuView.hideView();
			}
		}
		((RootActivity)NSObject.sharedActivity).setPassedLoadingScreen(true);
		
        // Logged after the loading screen is gone, marking the end of stage loading.
        Log.d("PrettyStage","loadStage finished");
    }

    /**
     * The bar is created by class name and added to the engine layer.
     */
    public void initMenuBar() {
        // init menu bar
    	topMenuBar = (CCStageMenuBar)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageMenuBar");
        topMenuBar.setPosition(0.0f, 0.0f);
        topMenuBar.setStageViewController(stageViewController);
        
        // Z 0x3fffffff (1073741823) is far above the depth that updateObjectZ gives objects, so
        // the bar always draws over the stage.
        DCGraphicEngine.sharedManager().layer().addChild(topMenuBar, 0x3fffffff);
    }
    
    /**
     * Tears down in dependency order: menu bar, facility user links, users, generators, music
     * notes and finally the sprites of all stage objects; each vector is then set to null for
     * initArrays to replace.
     */
    public void cleanArrays() {
        
        if (topMenuBar != null) {
        	if (topMenuBar.getParent() != null)
        		topMenuBar.getParent().removeChild(topMenuBar, true);
            topMenuBar = null;
        }

        if (mFacilityArray != null) {
        	for(int i = 0; i < mFacilityArray.size(); i++) {
        		PrettyFacility facility = mFacilityArray.elementAt(i);
        		if (facility != null) {
        			// Each facility's own user list is emptied first so no facility keeps
        			// references to users about to disappear.
        			facility.getFacilityUserArray().removeAllElements();
        		}
        	}
        	mFacilityArray = null;
        }
        
        if (mFacilityUserArray != null) {
            // This loop ends only when disappear() leads to the user's removal from
            // mFacilityUserArray, as facilityUserOnRemove does when the remove signal fires.
            while (mFacilityUserArray.size() > 0) {
                PrettyFacilityUser tUser = mFacilityUserArray.elementAt(0);
                tUser.disappear();
            }
        	mFacilityUserArray = null;
        }
        
        if (mFacilityUserPool != null) {
        	mFacilityUserPool = null;
        }
        
        if (mFacilityUserGeneratorArray != null) {
            mFacilityUserGeneratorArray.removeAllElements();
        	mFacilityUserGeneratorArray = null;
        }
        if (mStaffArray != null)
        	mStaffArray = null;
        
        if (mObstacleArray != null)
        	mObstacleArray = null;

        // Clean music note...
        if (mMusicNoteArray != null) {
        	// Each note sprite is detached from its parent before the array is dropped, otherwise
        	// the notes would stay on screen.
        	for(PrettyObject musicNote : mMusicNoteArray) {
                musicNote.sprite().getParent().removeChild(musicNote.sprite(), true);
        	}
        	mMusicNoteArray.removeAllElements();
        	mMusicNoteArray = null;
        }
        
        // hide and release the stage objects
        if (mStageObjectArray != null) {
        	for(int i = 0; i < mStageObjectArray.size(); i++) {
        		GameObject gameObject = mStageObjectArray.elementAt(i);
        		// Every object is hidden and unwired, so no signal can reach the stage after it is
        		// rebuilt.
        		hideStageObject(gameObject);
                gameObject.removeAllSignal();
                // Uses exact class equality, not instanceof, so only plain PrettyObject instances
                // get remove(); subclasses are only hidden and unwired here.
                if (gameObject.getClass() == PrettyObject.class)
                	((PrettyObject)gameObject).remove();
        	}
        	mStageObjectArray = null;
        }
    }
    
    /**
     * Must run before any add method, because those all append to these vectors.
     */
    public void initArrays() {
        mStageObjectArray = new Vector<PrettyObject>();
        mFacilityArray = new Vector<PrettyFacility>();
        mFacilityUserArray = new Vector<PrettyFacilityUser>();
        mFacilityUserPool = new Vector<PrettyFacilityUser>();
        mFacilityUserGeneratorArray = new Vector<PrettyFacilityUserGenerator>();
        mStaffArray = new Vector<PrettyStaff>();
        mObstacleArray = new Vector<PrettyObstacle>();
        mMusicNoteArray = new Vector<PrettyObject>();
    }

    /**
     * Applies the level's "changes" dict and then snapshots the resulting objects to the profile,
     * so the next load replays that snapshot instead of the level data.
     */
    public void applyChangesToStage(int pLevel) {
        // get the changes dict
        NSDictionary iChangesDict = (NSDictionary)PrettyManager.sharedManager().getDNADict(STAGE_DNA_FILE).getData(
                    String.format("DNADict/%d/level/%d/changes", mDnaID, pLevel));
        applyChangesToStage(iChangesDict);
        saveStageObjectsToProfile();   
    }
    
    public void applyChangesToStage(NSDictionary pDict) {
        // The background depends on mLevel, so it is redrawn first even when pDict is null.
        displayBG(); 
    	if(pDict != null) {
    		NSArray iArray;
    		// remove the obstacle if obstacle exist
    		if ((iArray = (NSArray)pDict.objectForKey("removeObstacles")) != null) {

    			// Obstacle entries with x are removed by exact position, others by ID; an entry
    			// with neither key is ignored.
    			NSDictionary obstacleDict;
    			
    			for( int i = 0; i < iArray.count(); i++ )
    			{
    				obstacleDict = (NSDictionary) iArray.objectAtIndex(i);
    				// dict has x, y Key
    				if ( obstacleDict.objectForKey("x") != null ) {
    					removeObstacleAtPosition(
    							CGPoint.make( obstacleDict.getNSNumber("x").floatValue(),
    								obstacleDict.getNSNumber("y").floatValue() ));
    				}
    				// dict has obstacle ID.
    				else if ( obstacleDict.objectForKey("ID") != null ) {
    					removeObstacleByID(((NSNumber)obstacleDict.objectForKey("ID")).intValue());
    				}
    			}
    		}

    		// if obstacle exist, display that.
    		if ((iArray = (NSArray)pDict.objectForKey("addObstacles")) != null) {
    			// Removal runs before addition, so one changes dict can replace an obstacle at the
    			// same position or ID.
    			for( int i = 0; i < iArray.count(); i++ )
    			{
    				NSDictionary obstacleDict = (NSDictionary) iArray.objectAtIndex(i);
    				// isStoreView for Store View
    				NSNumber isStore = (NSNumber) PrettyManager.sharedManager().getDNADict(STAGE_DNA_FILE).getData("DNADict/"+mDnaID+"/isStoreView");							
    				if (isStore != null && isStore.boolValue() == true && obstacleDict.objectForKey("spriteFileName") != null) {
        				addObstacle(((NSNumber)obstacleDict.objectForKey("dnaID")).intValue(), ((NSNumber)obstacleDict.objectForKey("ID")).intValue(), 
        						((NSNumber)obstacleDict.objectForKey("upgradeToFacilityDNAID")).intValue(), ((NSNumber)obstacleDict.objectForKey("upgradeLevelPrerequisite")).intValue(), 
        						CGPoint.make(((NSNumber)obstacleDict.objectForKey("x")).floatValue(), ((NSNumber)obstacleDict.objectForKey("y")).floatValue()), 
        						(String)obstacleDict.objectForKey("spriteFileName"));
    				} else {
	    				addObstacle(((NSNumber)obstacleDict.objectForKey("dnaID")).intValue(), ((NSNumber)obstacleDict.objectForKey("ID")).intValue(), 
	    						((NSNumber)obstacleDict.objectForKey("upgradeToFacilityDNAID")).intValue(), ((NSNumber)obstacleDict.objectForKey("upgradeLevelPrerequisite")).intValue(), 
	    						CGPoint.make(((NSNumber)obstacleDict.objectForKey("x")).floatValue(), ((NSNumber)obstacleDict.objectForKey("y")).floatValue()));
    				}
    			}
    		}
    		
    		// if there are obstacles want to be replaced by facility, do it
    		if ((iArray = (NSArray)pDict.objectForKey("obstaclesToFacilities")) != null) {
    			// Runs after addObstacles, so an obstacleID can refer to an obstacle added by this
    			// same dict; IDs not found are skipped.
    			for( int i = 0; i < iArray.count(); i++ )
    			{
    				NSDictionary obstacleDict = (NSDictionary) iArray.objectAtIndex(i);
    				
    				PrettyObstacle iObstacle = findObstacleByID(((NSNumber)obstacleDict.objectForKey("obstacleID")).intValue());
    				
    				if (iObstacle != null) {
    					 obstacleUpgradeToFacility(iObstacle);
    				}
    			}
    		}
    		
    		// add the facility if needed
    		if ((iArray = (NSArray)pDict.objectForKey("addFacilities")) != null) 
    		{
    			// Same store-view rule as obstacles: with the flag set, the saved sprite file name
    			// is passed so a reskinned facility keeps its skin.
    			for( int i = 0; i < iArray.count(); i ++ ) 
    			{
    				NSDictionary iFacilityDict = (NSDictionary) iArray.objectAtIndex(i);
    				// isStoreView condition for Store View
    				NSNumber isStore = (NSNumber) PrettyManager.sharedManager().getDNADict(STAGE_DNA_FILE).getData("DNADict/"+mDnaID+"/isStoreView");							
    				if (isStore != null	 && isStore.boolValue() == true) {
    					addFacility(((NSNumber)iFacilityDict.objectForKey("dnaID")).intValue(), ((NSNumber)iFacilityDict.objectForKey("ID")).intValue(),  
    							((NSNumber)iFacilityDict.objectForKey("level")).intValue(), CGPoint.make(((NSNumber)iFacilityDict.objectForKey("x")).floatValue(), 
    									((NSNumber)iFacilityDict.objectForKey("y")).floatValue()), (String)iFacilityDict.objectForKey("spriteFileName"));
    				} else {
	    				addFacility(((NSNumber)iFacilityDict.objectForKey("dnaID")).intValue(), ((NSNumber)iFacilityDict.objectForKey("ID")).intValue(),  
	    							((NSNumber)iFacilityDict.objectForKey("level")).intValue(), CGPoint.make(((NSNumber)iFacilityDict.objectForKey("x")).floatValue(), 
	    									((NSNumber)iFacilityDict.objectForKey("y")).floatValue()));
    				}
    			}
    		}
    		
    		// add the staff if needed
    		if ((iArray = (NSArray)pDict.objectForKey("addStaffs")) != null) 
    		{
    			for( int i = 0; i < iArray.count(); i ++ ) 
    			{
    				NSDictionary iStaffDict = (NSDictionary) iArray.objectAtIndex(i);
    				// Staff entries need dnaID, ID, level, x and y; addStaff raises the level to
    				// the shared level when that is higher.
    				addStaff(((NSNumber)iStaffDict.objectForKey("dnaID")).intValue(), ((NSNumber)iStaffDict.objectForKey("ID")).intValue(), ((NSNumber)iStaffDict.objectForKey("level")).intValue(), 
    						CGPoint.make(((NSNumber)iStaffDict.objectForKey("x")).floatValue(), ((NSNumber)iStaffDict.objectForKey("y")).floatValue()));
    			}	
    		}
    	}
    }
    
    /**
     * Rebuilds the per-level runtime setup: path map and customer generators for mLevel.
     */
    public void setupStage() {
    	// add the users generator according to the 
        // level dict, then user generator will create user automatically
    	mFacilityUserGeneratorArray.removeAllElements();
    	// Cleared first so calling setupStage again after a level-up does not stack generators.
    	loadMap(getMapFile());
        NSDictionary iStageDict = (NSDictionary)PrettyManager.sharedManager().getDNADict(STAGE_DNA_FILE).getData( 
                String.format("DNADict/%d/level/%d", mDnaID, mLevel));
        // The level dict must contain facilityUserGenerator; each entry becomes one generator
        // through addFacilityUserGenerator.
        NSArray iFacilityUserGeneratorArray = (NSArray)iStageDict.objectForKey("facilityUserGenerator");
	    for (int i = 0 ; i < iFacilityUserGeneratorArray.count(); i++ ){
	        // add the generator
	        NSDictionary iDict = (NSDictionary) iFacilityUserGeneratorArray.objectAtIndex(i);
	        addFacilityUserGenerator(iDict);
	    }
    }
    
    /**
     * Returns the level saved for this staff DNA across stages, or 0 when StaffDNA does not mark
     * it shareable or the profile has no value.
     */
    public int sharedStaffLevel(int pDNAID) {

    	int sharedLevel = 0;
    	
    	//if shareLevelBetweenStages for pDNAID is true, read the shared level from the profile
    	if (PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData( 
                String.format("DNADict/%d/shareLevelBetweenStages", pDNAID)) == null ) {
    		sharedLevel = 0;
    	} else if (((NSNumber)PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData( 
                String.format("DNADict/%d/shareLevelBetweenStages", pDNAID))).boolValue() == true) {
    		DCProfile aProfile = DCProfileManager.sharedManager().getCurrentProfile();
    		if ((aProfile != null) && (aProfile.dict().getData(String.format("sharedStaff/%d", pDNAID)) != null)) {
    			Object storedLevel = aProfile.dict().getData(String.format("sharedStaff/%d", pDNAID));
    			// saveStageObjectsToProfile stores shared levels as Strings, but NSNumber values
    			// are accepted too.
    			if (storedLevel instanceof String) {
    				sharedLevel = Integer.parseInt((String)storedLevel);
    			} else if (storedLevel instanceof NSNumber) {
    				sharedLevel = ((NSNumber)storedLevel).intValue();
    			}
    		} else {
    			sharedLevel = 0;
    		}
    	} else { //if shareLevelBetweenStages for pDNAID is not true return 0.
    		sharedLevel = 0;
    	}
    	
    	return sharedLevel;    	
    }

	/**
	 * Creates staff by reflection so GameSetting can resolve another class under the name
	 * "PrettyStaff".
	 */
	public PrettyStaff addStaff(int pDNAID, int pID, int pLevel,
			CGPoint pPosition) {
		int sharedLevel = sharedStaffLevel(pDNAID);
		// The level used is the higher of the requested and shared levels: requested 1 with shared
		// 3 gives 3, requested 4 with shared 3 gives 4.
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
		// A failed reflective construction is only printed above, so this assertion is where that
		// failure stops execution.
		Assert.assertNotNull(staff);
	
		//slot sign
		Class<?>[] params2 = {GameObject.class};
		try {
			// Listener methods are found with getMethod, which sees only public methods;
			// updateObjectZ must stay public with a GameObject parameter.
			staff.updateZSignal().addListener(this, getClass().getMethod("updateObjectZ", params2));
		} catch (SecurityException e2) {
			e2.printStackTrace();
		} catch (NoSuchMethodException e2) {
			e2.printStackTrace();
		}
		staff.resetPosition();
		// The same array is reused, changed to PrettyStaff for staffOnClick's parameter type.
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
		// Added to both vectors before display, because displayStageObject depends on nothing else
		// and updateStageObjects reads mStageObjectArray.
		mStaffArray.add(staff);
		
		this.displayStageObject(staff);
		staff.setGameSpeed(mGameSpeed);
		return staff;
	}
	

	/**
	 * Matches by exact float equality of x and y, so positions must be given exactly as stored.
	 */
	public boolean removeObstacleAtPosition(CGPoint pPosition) {
		boolean success = false;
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


	/**
	 * Removal path shared with removeObstacleAtPosition: hide the sprite, let the obstacle clean
	 * up, then drop it from both vectors; returns false when no obstacle has this ID.
	 */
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


	/**
	 * The constructor takes position before the two upgrade values, a different order from this
	 * method's parameters.
	 */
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
			
			// Dispatching before the sprite is on the layer does nothing, because updateObjectZ
			// needs a parent; displayStageObject applies the depth afterwards.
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
	 * Store-view variant: identical wiring, with the sprite file name passed to the constructor.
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


	/**
	 * Reads the level shared across stages for this facility DNA; any missing flag, missing
	 * profile, missing value, or value of 0 or below gives 0.
	 */
	public int sharedFacilityLevel(int pDNAID) {
		int sharedLevel = 0;
		
		// check if is a share level type facility among stages
		if (PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d/shareLevelBetweenStages", pDNAID)) == null)
			return 0;
		if (((NSNumber) PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d/shareLevelBetweenStages", pDNAID)))
				.boolValue() == false)
			return 0;
		
		// read the shared level stored in the current profile
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		if (profile == null)
			return 0;
		if (profile.dict().getData(String.format("sharedFacility/%d", pDNAID)) == null)
			return 0;
		// The stored value must be a String of digits, as saveStageObjectsToProfile writes it;
		// e.g. "3" makes addFacility build at level 3 instead of 1.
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
		// Takes the higher of the requested and shared levels, the same rule as addStaff.
		int preferLevel = (pLevel < sharedLevel) ? sharedLevel : pLevel;
		
		Class<?>[] params = {int.class, int.class, 
				int.class, CGPoint.class};		
		
		// AutoClass builds the facility from a class name, parameter types and arguments.
		PrettyFacility facility = (PrettyFacility) AutoClass.newInstance(
				"com.velvovan.prettytemplate.PrettyFacility", params, new Object[]{pDNAID, pID, preferLevel, pPosition});
		assert (facility != null) : "PrettyFacility class failed to load";
		
		Assert.assertNotNull(facility);
		// With autoplay on, each new facility summons users without player input.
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
			// finishedServingFacilityUser drives rewards and moving users on; without this
			// listener a served user would never advance.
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
	 * Store-view variant of addFacility that passes a sprite file name; upgrade and obstacle
	 * conversion call it with the upgrade picture or null.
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


	/**
	 * Creates one customer (or pet) of the given DNA at a unit position, wires its signals,
	 * displays it, and may recursively add a pet for it.
	 */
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
			
			params2[0] = PrettyFacilityUser.class;
			// The handler methods are looked up on the class that GameSetting resolves for the
			// name "PrettyStage", not on getClass(), so the handlers must exist on that class.
			String classNameWithPackageName = "com.velvovan.prettytemplate.PrettyStage";
			String[] classNameSplitted = classNameWithPackageName.split("\\.");
			if (classNameSplitted.length > 0) {
				tmpClass = GameSetting.getClassByName(classNameSplitted[classNameSplitted.length - 1], classNameWithPackageName);
			} else {
				tmpClass = GameSetting.getClassByName(classNameWithPackageName);
			}
			// Six handlers cover the user's life: click, drag, drag end, removal, timeout and
			// finishing every service; each must stay public and take PrettyFacilityUser.
			facilityUser.touchBeganSignal().addListener(this, tmpClass.getMethod("facilityUserOnClick", params2));
			facilityUser.dragMoveSignal().addListener(this, tmpClass.getMethod("facilityUserOnDrag", params2));
			facilityUser.dragEndSignal().addListener(this, tmpClass.getMethod("facilityUserOnDragEnd", params2));
			facilityUser.removeSignal().addListener(this, tmpClass.getMethod("facilityUserOnRemove", params2));
			facilityUser.timeoutSignal().addListener(this, tmpClass.getMethod("facilityUserOnTimeout", params2));
			facilityUser.finishedAllServiceSignal().addListener(this, tmpClass.getMethod("facilityUserOnFinishedAllService", params2));
			
			// onSpriteChange takes PrettyObject, so the parameter type is changed before that
			// lookup.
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
		
		if (facilityUser == null)
		{
			Log.e("PrettyStage", "FacilityUser failed to load with DNAID:" + Integer.toString(pDNAID));
		}
		// Any exception above only prints, leaving facilityUser null; the log names the DNA ID
		// before the assertion stops execution.
		Assert.assertNotNull(facilityUser);
		
		//add
		mStageObjectArray.add(facilityUser);
		mFacilityUserArray.add(facilityUser);
		
		// show facilityUser
		this.displayStageObject(facilityUser);
		
		// Users whose DNA lists PetDNAIDArray get a random pet that follows them.
		NSDictionary dnaDict = (NSDictionary) PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData(String.format("DNADict/%d", pDNAID));
		if (dnaDict.getData("PetDNAIDArray")!=null)
		{
			NSArray petDNAIDArray=(NSArray)dnaDict.getData("PetDNAIDArray");
			Log.d("store","PetDNAIDArray    "+petDNAIDArray.count());
			// The index is round(random*100) modulo the array size; e.g. with 3 pet IDs and random
			// 0.57, 57 % 3 gives index 0.
			int rand=(int)(Math.round(Math.random()*100)%petDNAIDArray.count());
			
			Log.d("store","rand    "+rand);
			// The pet goes through this same method, so it joins both vectors, gets every
			// listener, and would get its own pet if its DNA lists one.
			facilityUser.setPet(addFacilityUser(((NSNumber)petDNAIDArray.objectAtIndex(rand)).intValue(), pPosition));
			facilityUser.getPet().setMaster(facilityUser);
			// The pet is made untouchable and set to follow its master, so the player only ever
			// drags the master.
			facilityUser.getPet().sprite().setUserInteractionEnabled(false);
			
			facilityUser.getPet().setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_FOLLOW_MASTER);
		}
		
		// if this is a VIP, display VIP logo
		if ((mIsVIPDay == false) && facilityUser.isVIP())
			displayVIP(facilityUser);
		
		// turn on tips for users arriving early on the first day of the first stage
		if ((mDnaID == 1) && (mDay == 1) && (stageTime < 3))
		{
			// Tips are on only for users arriving in the first 3 seconds of day 1 of stage 1, and
			// they refresh through facilityUserOnUpdateTip.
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
		
		// Speed is set last so a pet added above also gets its own speed from its own call.
		facilityUser.setGameSpeed(mGameSpeed);
		return facilityUser;
	}


	/**
	 * Builds a generator from one dict of the level's facilityUserGenerator list; spawnInterval is
	 * required, the other keys only override defaults when present.
	 */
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
			// Both enterFacilityID and enterFacilityDNAID left at 0 make updateGenerators spawn at
			// enterCoordinate instead of inside a facility.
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
			// dnaIDArray takes priority; setting dnaIDDict to null keeps the generator from using
			// both selection modes.
			facilityUserGenerator.setDnaIDArray((NSArray)pGenerator.objectForKey("dnaIDArray"));
			facilityUserGenerator.setDnaIDDict(null);
		}
		else if (pGenerator.objectForKey("dnaIDDict") != null)
		{
			// dnaIDDict, weight dictionary
			facilityUserGenerator.setDnaIDDict((NSDictionary)pGenerator.objectForKey("dnaIDDict"));
			facilityUserGenerator.setDnaIDArray(null);
			// maxWeight is reset and then summed over every weight so random picks cover the full
			// range; e.g. {"4":3, "7":1} gives 4.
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
			// A generator with neither DNA list is rejected: null is returned and nothing is added
			// to mFacilityUserGeneratorArray.
			System.out.println("[Customer Generator Error] dnaIDArray and dnaIDDict not found!");
			return null;
		}
		
		// VIPdnaIDArray
		if (pGenerator.objectForKey("VIPdnaIDArray") != null)
			facilityUserGenerator.setVIPdnaIDArray((NSArray) pGenerator.objectForKey("VIPdnaIDArray"));
		
		// add
		mFacilityUserGeneratorArray.add(facilityUserGenerator);
		// Only generators that reached this point are in the array that updateGenerators walks.
		return facilityUserGenerator;
	}


	public void loadMap(String map)
	{
		if (this.map != null)
			this.map = null;
		
		// Each call replaces the map with one loaded from the given file name; path searches
		// started afterwards use the new grid.
		this.map = new PathMap(map);
	}


/**
 * Debug overlay: puts a label with each cell's path type at its pixel position, above everything
 * at z 10000000.
 */
public void drawMapPath() {
	if (map != null) {
		for (int y = 0; y < map.getHeight(); y++) {
			for (int x = 0; x < map.getWidth(); x++) {
				CCLabel pLabel = null;
				pLabel = CCLabel.makeLabel(
						map.pathTypeDesc(map.getPathTypeAtPoint(x, y)),
						"arial", 16);
				pLabel.setPosition(GameUnit.pixelFromUnit(CGPoint.make(x, y)));
				pLabel.setColor(ccColor3B.ccBLACK);
				DCGraphicEngine.sharedManager().layer().addChild(pLabel,	10000000);
			}
		}
	}
}

/**
 * Replaces the background sprite under tag 99, so repeated calls never stack backgrounds.
 */
public void displayBG()
{
	if(DCGraphicEngine.sharedManager().layer().getChildByTag(99) != null){
		DCGraphicEngine.sharedManager().layer().removeChildByTag(99, true);
	}
	
	DCSprite bg = new DCSprite(getBGImg());
	bg.setPosition(CGPoint.make(GameUnit.getDeviceScreenSize().width/2f, GameUnit.getDeviceScreenSize().height/2f));
	// The scale is the larger of the width and height ratios, so the image covers the screen and
	// overflows on one axis; e.g. 800x480 screen and 400x300 image give max(2, 1.6) = 2.
	bg.setScale((float)Math.max(GameUnit.getDeviceScreenSize().width/bg.getContentSize().width, GameUnit.getDeviceScreenSize().height/bg.getContentSize().height));
	bg.setTag(99);
	DCGraphicEngine.sharedManager().layer().addChild(bg, 0);

}

/**
 * Uses tag 101 on the scene at z 9998 so the dim sits under views placed higher and can be found
 * again to remove it.
 */
public void showDimBG(boolean display)
{
	if (display && DCGraphicEngine.sharedManager().scene().getChildByTag(101) == null) 
	{
		
		CCColorLayer dimLayer = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 127));
        GameUnit.scale(dimLayer, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
        
		dimLayer.setPosition(DCGraphicEngine.sharedManager().layer().getPosition());
		DCGraphicEngine.sharedManager().scene().addChild(dimLayer, 9998, 101);
		
		dimLayer.setOpacity(0);
        // Starts fully transparent, waits 0.2 seconds, then fades to alpha 127 of 255 (about half
        // dark) over 0.5 seconds.
        CCAction action = CCSequence.actions(CCDelayTime.action(0.2f), CCFadeTo.action(0.5f,127));
		dimLayer.runAction(action);
		
	} 
	else if(DCGraphicEngine.sharedManager().scene().getChildByTag(101)!=null) 
	{
		// With display false, an existing dim layer is removed at once with no fade.
		DCGraphicEngine.sharedManager().scene().removeChild(101, true);
	}
	return;
}

/**
 * Shows a VIP banner sliding in from the right edge, at most VIP_SHOWN_TIMES times per VIP picture
 * per profile.
 */
public void displayVIP(PrettyFacilityUser facilityUser)
{
	
	DCProfile curProfile = DCProfileManager.sharedManager().getCurrentProfile();
	if(curProfile!=null && curProfile.dict()!=null)
	{
		int VIPShownCount = 0;
		NSMutableDictionary VIPProfile = (NSMutableDictionary)curProfile.dict().getData("vipData");
		// The counter key combines the fixed prefix and the VIP picture name, so each distinct VIP
		// picture is counted on its own.
		String VIPKey = String.format("%s_%s", "VIPShowncountKey", facilityUser.getVIP_pic());
		if(VIPProfile!=null)
		{
			if(VIPProfile.getData(VIPKey)!=null)
				VIPShownCount = ((NSNumber)VIPProfile.getData(VIPKey)).intValue();
		}
		else
			VIPProfile = new NSMutableDictionary();
		// After two showings the method returns before drawing; the new count is saved at once so
		// the limit holds across sessions.
		if(VIPShownCount>=VIP_SHOWN_TIMES) return;
		VIPShownCount ++ ;
		VIPProfile.setObject(new NSNumber(VIPShownCount), VIPKey);
		curProfile.dict().setObject(VIPProfile, "vipData");
		DCProfileManager.sharedManager().saveAllProfiles();
	}
		
	
	// Tag 102 holds at most one banner; an existing one is stopped and removed so two never
	// overlap.
	if(DCGraphicEngine.sharedManager().layer().getChildByTag(102) != null)
	{
		DCGraphicEngine.sharedManager().layer().getChildByTag(102).stopAllActions();
		DCGraphicEngine.sharedManager().layer().removeChildByTag(102, true);
	}
	
	
	DCSprite VIPSprite = new DCSprite(facilityUser.getVIP_pic());
	
	// The sprite starts at the right screen edge, half off screen, with its vertical center half
	// its scaled height above the bottom.
	VIPSprite.setPosition(CGPoint.make(GameUnit.getDeviceScreenSize().width, GameUnit.getImageScale().height*VIPSprite.getContentSize().height/2));
	DCGraphicEngine.sharedManager().layer().addChild(VIPSprite, 9999999,102);

	
	CCSequence action2 = CCSequence.actions(CCFadeOut.action(0.1f), CCCallFuncN.action(this, "removeVIP") );
	CCSequence action1 = CCSequence.actions(CCDelayTime.action(2.0f), action2 );
	// Slides fully on screen in 0.1 seconds, stays 2 seconds, fades in 0.1 seconds, then
	// removeVIP(Object) removes it.
	CCSequence action = CCSequence.actions(
			CCMoveTo.action(0.1f, CGPoint.make(GameUnit.getDeviceScreenSize().width-GameUnit.getImageScale().width*VIPSprite.getContentSize().width/2,GameUnit.getImageScale().height*VIPSprite.getContentSize().height/2) ),
			action1 
			 
		);
	VIPSprite.runAction(action);
    
	SoundEngine.sharedManager().playSoundEffect("PetSalon_Obama_v1.wav");
	
}

/**
 * Target of CCCallFuncN, which passes the node as the argument; this is why a one-argument variant
 * is needed.
 */
public void removeVIP(Object sender)
{
	removeVIP();
}

/**
 * Safe to call when no banner exists; actions are stopped before removal so no running callback
 * touches the removed sprite.
 */
public void removeVIP()
{
	if(DCGraphicEngine.sharedManager().layer().getChildByTag(102) != null)
	{
		DCGraphicEngine.sharedManager().layer().getChildByTag(102).stopAllActions();
		DCGraphicEngine.sharedManager().layer().removeChildByTag(102, true);	
	}
}
/**
 * The sprite must be added before updateObjectZ, which changes depth only for sprites that already
 * have a parent.
 */
public void displayStageObject(GameObject gameObject)
{
	DCLayer pLayer = DCGraphicEngine.sharedManager().layer();
	pLayer.addChild(gameObject.sprite());
	updateObjectZ(gameObject);
}

public void hideStageObject(GameObject gameObject)
{
	DCLayer pLayer = DCGraphicEngine.sharedManager().layer();
	pLayer.removeChild(gameObject.sprite(),true);
}

/**
 * Re-adds every stage object's sprite; meant for sprites that are not on the layer yet.
 */
public void displayStageObjects()
{
	DCLayer pLayer = DCGraphicEngine.sharedManager().layer();
	for (PrettyObject object : mStageObjectArray)
	{
		pLayer.addChild(object.sprite());
		updateObjectZ(object);
	}
}	

/**
 * Any previous report view is removed first so only one result screen exists.
 */
public void displayResult()
{
	if(reportView!=null)
		reportView.removeView();
	reportView = (CCStageReportView) AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageReportView");
	reportView.setStageViewController(stageViewController);
	reportView.showView();
}

public void closeResult()
{
    // Closing the result advances the day; redirects and preparation follow from stageNextDay.
    stageNextDay();
}


/**
 * Replaces any earlier new-day banner; stageStart calls this only when the day begins at stageTime
 * 0.
 */
public void showNewDayView()
{
	if(newDayView!=null)
		newDayView.removeView();
	newDayView = (CCNewDay)AutoClass.newInstance("com.velvovan.dcgt.newday.CCNewDay");
	newDayView.setStageViewController(stageViewController);
	newDayView.showView();
}

public void hideNewDayCallBack()
{
	newDayView.removeView();
	// After the new-day banner, a daily quest is offered when the quest system is active.
	if(getIsQuestSystemActived())
		prepareDailyChallenge();
	
}

/**
 * Pushes the saved fields to the menu bar again and restores the view that matches stageState.
 */
public void reloadInterface(){
	setDay(mDay);
	setLevel(mLevel);
	setExp(mExp);
	setMoney(mMoney);
	setScore(mScore);
	if(stageState == STAGE_STATE.STAGE_PREPARE){
        if(stageViewController!=null){
            stageViewController.setPauseButtonEnabled(false);
            topMenuBar.setPauseEnable(false);
            stageViewController.showPrepareView();
            stageViewController.setPrepareViewButton(STAGEVIEW_BTN_TYPE.STAGEVIEW_BTN_OK, this, "stagePrepareEnd");
        }
	}else if(stageState == STAGE_STATE.STAGE_RESULT){
        this.displayResult();
	}
	if(isUsingQuestSystem)
	{
		// The quest button shows only while the day is running or ending, never in preparation or
		// results.
		if((stageState==STAGE_STATE.STAGE_STARTED||stageState==STAGE_STATE.STAGE_ENDING) && getIsQuestSystemActived())
		{
			topMenuBar.mQuestButton.setVisible(true);
		}
		else
		{
			topMenuBar.mQuestButton.setVisible(false);
		}
	}
}


/**
 * Raises the level, resets exp to 0, applies and saves the new level's changes, then reloads the
 * level's map and generators.
 */
public void stageLevelUp()
{
	setLevel(mLevel+1);

    setExp(0);
	// This call also saves the objects to the profile, so the new layout survives a quit before
	// the next day.
	applyChangesToStage(mLevel);
	SoundEngine.sharedManager().playSoundEffect("levelUp.ogg");
	//show the new level stage
	setupStage();
	Map<String, String> para = new HashMap<String, String>();
    para.put("level", String.format("%d", mLevel)); 
    para.put("stage", String.format("%d", mDnaID));
	hasLevelUp = true;
}


/**
 * Selector target for views that close with "stageNextDay" and pass a sender.
 */
public void stageNextDay(Object sender){
	stageNextDay();
	return;
}


public void stageNextDay()
{
    // Must run before the day changes, because stagePrepare reads willShowRateApp to skip that
    // day's takeover.
    willShowRateApp = showRateApp();
    setDay(mDay+1);
    stageResetDay();

    
	// A level with a redirect stage sends the player there once; the report view is released and
	// no preparation follows.
	if(checkRedirect())
	{
		stageViewController.releaseReportView();
		stageRedirect();
		return;
	}
	if(stageViewController!=null)
    {
        // The report is hidden now, and preparation is posted 600 ms later on the controller.
        stageViewController.hideReportView();
    }
	//show the prepare view after a short delay
	stageViewController.postDelayed(new Runnable(){public void run(){stagePrepare();}}, 600);
	return;
}


/**
 * Points the profile's current stage at the level's redirect target, marks this level as
 * redirected so checkRedirect is false next time, saves, and leaves through the loading state.
 */
public void stageRedirect()
{
	DCProfile profile =  DCProfileManager.sharedManager().getCurrentProfile();
	if(profile!=null){
        PrettyManager pManager =  PrettyManager.sharedManager();
        NSDictionary stageDNA = pManager.getDNADict("StageDNA.plist");
        
		
		profile.dict().setObject(stageDNA.getData(String.format("DNADict/%d/level/%d/redirectStageDNAID",mDnaID,mLevel)), "currentStageDNAID");
		
		NSMutableDictionary stageDict =  (NSMutableDictionary) profile.dict().getData(String.format("stage/%d",mDnaID));
		stageDict.setObject("1",String.format("level%dredirected",mLevel));
		
		saveStageAllDataToProfile();
		
        if(stageViewController!=null){
	        stageViewController.dismissAndBackToProgramState(PROGRAM_STATE.PROGRAM_LOADING_STATE);
	    }
    }
    
}


/**
 * Clears the clock and every today counter; the day number itself is changed only by setDay.
 */
public void stageResetDay()
{
	stageTime = 0;
	
	todayMoney=0;
	todayScore=0;
	todayExp = 0;
	todayPerfectFacilityUser=0;
	todayNormalFacilityUser=0;
	todayWastedFacilityUser=0;
	todayVIPFacilityUser=0;
}

public void stagePrepare(){
	// The takeover is requested on every third day (3, 6, 9 ...) unless the rate-app prompt was
	// chosen for this day; shouldShowTakeover below drops it if preparation has already ended.
	Log.d("stagestate","before call "+stageState+"mday " + mDay + "  willShowRateApp   "+willShowRateApp);
	// call take over
	if((!willShowRateApp)&&((mDay % 3 == 0) &&mDay!=0)){
		((RootActivity) NSObject.sharedActivity).showMunerisFeaturedApp("stagePrepare", new TakeoverListener(){
					@Override
					public void didFailedToLoadTakeover() {
						((RootActivity) NSObject.sharedActivity).showingTakeOver.set(false);

					}
		
					@Override
					public void didFinishedLoadingTakeover() {
						
						((RootActivity) NSObject.sharedActivity).showingTakeOver.set(false);
					}
		
					@Override
					public void onDismissTakeover() {
						 ((RootActivity) NSObject.sharedActivity).showingTakeOver.set(false);
				
		
					}
		
					@Override
					public boolean shouldShowTakeover() {
						Log.d("stagestate","shouldShowTakeover");
						 ((RootActivity) NSObject.sharedActivity).showingTakeOver.set(false);
						// The takeover may show only while the stage is still in preparation.
						return (stageState != STAGE_STATE.STAGE_PREPARE ? false : true);
		
		
					}
		
		        
		    });
		
		
	}
	// Reset after use so the skip applies to one preparation only.
	willShowRateApp = false; //reset show rate_app	
	//level up?
	boolean isLevelUp = checkLevelUp();
	// checkLevelUp passes only in STAGE_RESULT, and stageState is not yet PREPARE here, so a
	// level-up happens only when preparation follows a result screen, never on a fresh load.
	if(isLevelUp)
	{
		stageLevelUp();
	}	
	// Progress is saved before the state changes, keeping any level-up just applied.
	saveStageGameDataToProfile();
	stageResetDay();
	// From here on handleAutoStaffForFacility does nothing and clicks open purchase views instead
	// of serving.
	stageState = STAGE_STATE.STAGE_PREPARE;
	int i = 0;
	PrettyFacility facility;
	for(i=0;i<mFacilityArray.size();i++)
	{
		facility = mFacilityArray.elementAt(i);
		// A music player's uses are refilled each day: maxUserCount from the DNA for its level, or
		// the level number itself when that key is missing.
		if(facility.getSpecialFacilityType().equals("MusicPlayer"))
		{
			NSDictionary DNADict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d", facility.getDnaID()));
			if(DNADict.getData(String.format("level/%d/maxUserCount",facility.getLevel()))!=null)
				facility.setMaxUserCount(((NSNumber)DNADict.getData(String.format("level/%d/maxUserCount",facility.getLevel()))).intValue());
			else
				facility.setMaxUserCount(facility.getLevel());
		
			mMusicPlayerUsedCount = 0;
			restoreMusicBoxImage(facility);
		}
        
		// Blockers have no fallback, so their DNA level entry must define maxUserCount; the block
		// is lifted for the new day.
		if(facility.getSpecialFacilityType().equals("Blocker")){
			NSDictionary DNADict = (NSDictionary) PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d", facility.getDnaID()));
            facility.setMaxUserCount(DNADict.getNSNumber(String.format("level/%d/maxUserCount", facility.getLevel())).intValue());
			mBlockerUsedCount = 0;
			mIsEntryBlocked = false;
			removeBlockerAction(facility);
		}
	}
	PrettyStaff staff;
	for(i = 0;i<mStaffArray.size();i++)
	{
		staff =	mStaffArray.elementAt(i);
		// Staff return to their starting positions before the preparation view appears.
		if(staff!=null)
			staff.resetPosition();
	}
	if(stageViewController!=null){
        stageViewController.setPauseButtonEnabled(false);
        topMenuBar.setPauseEnable(false);
        stageViewController.showPrepareView();
        // The OK button calls stagePrepareEnd(Object) on this stage.
        stageViewController.setPrepareViewButton(STAGEVIEW_BTN_TYPE.STAGEVIEW_BTN_OK, this, "stagePrepareEnd");
    }
	if(hasDialogue("prepare"))
	{
		// The dialogue's OK runs stagePrepare again; showDialogue marks the dialogue as seen, so
		// the second pass goes to the else branch.
		showDialogue("prepare", "stagePrepare");
	}
	else
	{
		hideDialogue();
		NSNumber isStoreView = (NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/"+mDnaID+"/isStoreView");
	
		// Store-view stages open the upgrade shop instead of showing upgrade bubbles on objects;
		// it is created only once while UpgradeView is null.
		if(isStoreView!=null && isStoreView.boolValue())
		{
			if(UpgradeView==null)
			{
				UpgradeView = (CCStageUpgradeView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageUpgradeView");
				UpgradeView.setPosition(0,0);
				UpgradeView.setStageViewController(stageViewController);
				UpgradeView.showView();
				UpgradeView.staffOnClick();
			}
		}
		else
		{
			for(i=0;i<mObstacleArray.size();i++)
			{
				PrettyObstacle obstacle = mObstacleArray.elementAt(i);
				// Obstacles offer conversion only once mLevel reaches their prerequisite.
				if(obstacle!=null&&mLevel>=obstacle.getUpgradeLevelPrerequisite())
					obstacle.showFacilityUpgrade();
			}
		
			for(i = 0;i<mFacilityArray.size();i++)
			{
				facility = mFacilityArray.elementAt(i);
				// A negative upgrade cost means no further upgrade, so the bubble is shown only
				// when both costs are 0 or more.
				if((facility!=null) && (facility.getUpgradeMoney()>=0) && (facility.getUpgradeGamePoint()>=0) )
				{
					facility.showFacilityUpgrade();
				}
			}
			for(i = 0;i<mStaffArray.size();i++)
			{
				staff =	mStaffArray.elementAt(i);
				if(staff!=null)
				{
					staff.resetPosition();
					if((staff.getUpgradeMoney()>=0) && (staff.getUpgradeGamePoint()>=0))
						staff.showUpgrade();
				}
			}
		}
		if(getIsQuestSystemActived())
		{
			topMenuBar.mQuestButton.setVisible(false);
		}	
	}
}

/**
 * Empty hooks: restoreMusicBoxImage runs when a music player is refilled in stagePrepare,
 * restoreMusicBoxCount after its uses are restored from the profile.
 */
protected void restoreMusicBoxImage(PrettyFacility facility){}

protected void restoreMusicBoxCount(PrettyFacility facility){}

/**
 * Debug dialog: "Yes" sets day 210, money 9000000, adds game points, levels up, sets the score to
 * the level's levelUpScore, then redirects or prepares.
 */
protected void showDebugPopUp() {

    try
    {
	    AlertDialog.Builder builder = new AlertDialog.Builder(GameSetting.getContext());
	    builder.setMessage("Lv UP")
	    		.setCancelable(false)
	    		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	PrettyStage.this.setDay(210);
				    	
				    	PrettyStage.this.setMoney(9000000);
				    	GamePointManager.sharedManager().addGamePoint(10000);
				    	
				    	PrettyStage.this.stageLevelUp();
				    	List<Float> lv_score_array =  new ArrayList<Float>();
				    	// levelUpScore values are collected by level index; missing entries become
				    	// 0, and mLevel-1 indexes the list.
				    	NSDictionary stageDNADict = (NSDictionary)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level", mDnaID));
				    	for(int i=0;i<=stageDNADict.count();i++){
				    		if(stageDNADict.getData(String.format("%d/levelUpScore", i))==null){
				    			lv_score_array.add(0.0f);
				    		}else{
						    	float levelUpScore = (stageDNADict.getNSNumber(String.format("%d/levelUpScore",i)).floatValue());
						    	lv_score_array.add(levelUpScore);
				    		}	
				    	}
				    	if(mLevel<=lv_score_array.size()){
				    		
				    		PrettyStage.this.setScore(lv_score_array.get(mLevel-1));  
				    	}
				    		
				    	else{
				    		PrettyStage.this.setScore(lv_score_array.get(lv_score_array.size()-1));
				    	}
				    	dialog.dismiss();
						if(PrettyStage.this.checkRedirect())
						{
							PrettyStage.this.stageViewController.releaseReportView();
							PrettyStage.this.stageRedirect();
						}
						else
						{
							PrettyStage.this.stagePrepare();
						}
				    }
				})
	    		.setNegativeButton("No", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				        dialog.cancel();
				    }
				});
	    AlertDialog alertDialog = builder.create();
		alertDialog.show();
    }
    catch(Exception e)
    {
    	e.printStackTrace();
    }
}

/**
 * Selector target for the preparation view's OK button.
 */
public void stagePrepareEnd(Object sender){
	stagePrepareEnd();
}

/*
 * Stage controller: stage preparation and start, stage end, the per-frame
 * update loop, music note creation, facility user generation, and
 * pause/resume handling.
 */

	public void stagePrepareEnd()
	{
		// Closes the store-view shop if one is open, putting back any previewed skin and closing
		// its subviews, before leaving preparation.
		NSNumber isStoreViewNSNumber = (NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/isStoreView", mDnaID));
		if (isStoreViewNSNumber != null)
		{
			boolean isStoreView = isStoreViewNSNumber.boolValue();
			if (isStoreView && UpgradeView != null)
			{
				if (UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
				{
					UpgradeView.restoreSkin();
					if (UpgradeView.mSkinDetailInventoryView != null)
					{
						UpgradeView.mSkinDetailInventoryView.hideView();
					
						UpgradeView.mSkinDetailInventoryView = null;
					}
					
					if (UpgradeView.mSkinDetailPriceView != null)
					{
						UpgradeView.mSkinDetailPriceView.hideView();
						UpgradeView.mSkinDetailPriceView = null;
					}
				}
				else if (UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_FACILITY || UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_WALL_FLOOR)
				{
					if (UpgradeView.mShopView != null)
					{
						UpgradeView.mShopView.hideView();
						UpgradeView.mShopView = null;
					}
				}
				
				// Staff hidden while browsing facility upgrades are shown again before the shop
				// closes.
				showStaff();
				UpgradeView.hideView();
				UpgradeView = null;
			}
		}
		
		// Every pending upgrade bubble on obstacles, facilities and staff is cancelled so none
		// stays visible during the day.
		for (int i=0; i<mObstacleArray.size(); i++)
		{
			PrettyObstacle obstacle = mObstacleArray.elementAt(i);
			if (obstacle != null)
			{
				obstacle.cancelFacilityUpgrade();
			}
		}
		
		for (int i=0; i<mFacilityArray.size(); i++)
		{
			PrettyFacility facility = mFacilityArray.elementAt(i);
			if (facility != null)
			{
				facility.cancelFacilityUpgrade();
			}
		}
		
		for (int i=0; i<mStaffArray.size(); i++)
		{
			PrettyStaff staff = mStaffArray.elementAt(i);
			if (staff != null)
			{
				staff.cancelUpgrade();
			}
		}
		
		if (stageViewController != null)
		{
			stageViewController.hidePrepareView();
		}
		
		// Clears the level-up flag set by stageLevelUp now that preparation is over.
		hasLevelUp = false;
		
		// Show the VIP popup on VIP days, otherwise start the stage directly
		int VIPDayInterval = -1;
		// VIPDayInterval is optional; without it the value stays -1 and no day is a VIP day.
		if (PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/VIPDayInterval", mDnaID)) != null) 
		{
			VIPDayInterval = ((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/VIPDayInterval", mDnaID))).intValue();
		}
		// A VIP day falls on multiples of the interval: with interval 5, day 10 opens the VIP
		// popup, day 11 starts at once.
		if (VIPDayInterval >= 0 && mDay % VIPDayInterval == 0)
		{
			if (vipPopUpView != null)
			{
				vipPopUpView.removeView();
			}
			
			vipPopUpView = (CCStageVIPPopUpView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageVIPPopUpView");
			vipPopUpView.setStageViewController(stageViewController);
			vipPopUpView.showView();
		}
		else 
		{
			// Without a popup the day starts directly; on VIP days the popup is left to continue
			// the flow.
			stageStart();
		}
	}
	
	public void stageStart()
	{
		// State switches first so callbacks triggered below already see a running day.
		stageState = STAGE_STATE.STAGE_STARTED;
		
		// Closes the updateUserInfo gate until start-up is complete.
		isStagePrepareToStart = false;
		
		// Re-setting the values refreshes the menu bar after preparation.
		setDay(mDay);
		setScore(mScore);
		setLevel(mLevel);
		setExp(mExp);
		setMoney(mMoney);
		
		if (hasDialogue("preStart"))
		{
			// The OK of the preStart dialogue calls stageStart again; showDialogue has marked it
			// seen, so the second call takes the else branch.
			showDialogue("preStart", "stageStart");
		}
		else
		{
			hideDialogue(); // remove dialogue window anyway

			for (Iterator<PrettyFacilityUserGenerator> i = mFacilityUserGeneratorArray.iterator(); i.hasNext(); ) 
			{
				PrettyFacilityUserGenerator facilityUserGenerator = i.next();
				// Each generator's spawn timer is reset with a very negative time before the day's
				// clock runs.
				facilityUserGenerator.resetSpawnTimer(-9999.f);
			}
			
			// stage time at start
			float stageTime = this.stageTime;
			
			// records system time for timer
			startTimeOffSet = DCGraphicEngine.sharedManager().getTime();
			
			// The level's background music loops at volume 0.8.
			SoundEngine.sharedManager().playMusicTrack(getBGM());
			SoundEngine.sharedManager().setVolumeMusicTrack(0.8f);
			SoundEngine.sharedManager().setMusicTrackLoop(true);
			
			if (stageViewController != null)
			{
				Log.d("Quest System",  String.format("stageTime = %f", stageTime));
				// The new-day banner shows only for a day starting from 0, not for one resumed
				// mid-way.
				if (stageTime == 0)
				{
					showNewDayView();
				}
				topMenuBar.setPauseEnable(true);
			}
				
			// Removing before adding keeps the stage from being registered twice when stageStart
			// runs more than once.
			DCGraphicEngine.sharedManager().updateSignal().removeListener(this);
			Class[] parameterTypes = new Class[2];
			parameterTypes[0] = Object.class;
			parameterTypes[1] = NSDictionary.class;
			try {
				// updateUserInfo must stay public with (Object, NSDictionary) parameters, or the
				// lookup fails and no frame ever advances the day.
				DCGraphicEngine.sharedManager().updateSignal().addListener(this, this.getClass().getMethod("updateUserInfo", parameterTypes) );
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
			if (hasDialogue("started"))
			{
				// The started dialogue, if any, closes with hideDialogue, which also resumes the
				// engine.
				showDialogue("started", "hideDialogue");
			}
			
			Log.d("StageProfileVersion", String.format("Current Profile Version: %s", "1.3.0"));
			
			if (getIsQuestSystemActived())
			{
				topMenuBar.mQuestButton.setVisible(true);
			}
			
			Log.d("stagestate", "STAGE_STATE.STAGE_STARTED");
			
			// Opens the gate; frames from now on advance the day.
			isStagePrepareToStart = true;
			
			// Views from preparation are dropped so later code creates fresh ones.
			purchaseView = null;
			dialogueView = null;
		}
	}
	
	/**
	 * Ends the day: removes the remaining users, stops consumable events, hides the quest button,
	 * applies the perfect-day bonus and shows the results.
	 */
	public void stageEnd()
	{
		for (int i=0; i<mFacilityUserArray.size(); i++)
		{
			PrettyFacilityUser pFacilityUser = mFacilityUserArray.elementAt(i);
			pFacilityUser.disappear();
		}
		
		if (isUsingConsumableItem)
		{
			PrettyConsumableItemController.sharedManager().stopAndRemoveAllEvent();
		}
		
		if (getIsQuestSystemActived())
		{
			topMenuBar.mQuestButton.setVisible(false);
		}
		
		mIsVIPDay = false;
		
		stageState = STAGE_STATE.STAGE_RESULT;
		
		// Perfect day means no normal and no wasted users, so every served user was perfect; e.g.
		// with a bonus of 20% and 250 earned, 50 is added to money and todayMoney.
		if (todayNormalFacilityUser + todayWastedFacilityUser == 0)
		{
			int pMoney = Math.round((todayMoney * PrettyManager.PERFECT_DAY_BONUS_PERCENTAGE) / 100.0f);
			addBonusMoney(pMoney);
			todayMoney += pMoney;
			pMoney = Math.round((todayScore * PrettyManager.PERFECT_DAY_BONUS_PERCENTAGE) / 100.0f);
			addBonusScore((float)pMoney);
			todayScore += pMoney;
		}
				
		// stageState is already STAGE_RESULT here, which the takeover check below and checkLevelUp
		// rely on.
		displayResult();
		
		
		((RootActivity) NSObject.sharedActivity).showMunerisFeaturedApp("stageEnd", 
				new TakeoverListener() {
					@Override
					public boolean shouldShowTakeover() {
						// The takeover may show only after the day is over and outside loading.
						return stageState != STAGE_STATE.STAGE_STARTED && stageState != STAGE_STATE.STAGE_LOADING;
					}
					
					@Override
					public void onDismissTakeover() {
						((RootActivity) NSObject.sharedActivity).showingTakeOver.set(false);
					}
					
					@Override
					public void didFinishedLoadingTakeover() {
						((RootActivity) NSObject.sharedActivity).showingTakeOver.set(false);
					}
					
					@Override
					public void didFailedToLoadTakeover() {
						((RootActivity) NSObject.sharedActivity).showingTakeOver.set(false);
					}
				});
	}
	
	/**
	 * Per-frame listener from the engine; advances the day clock and all stage objects while the
	 * day runs or ends.
	 */
	public void updateUserInfo(Object sender, NSDictionary user_info)
	{
		// Skipped while a quest report or other animation plays, or before stageStart has
		// finished.
		if (isPlayingAnimation || isStagePrepareToStart == false)
		{
			return;
		}
		
	    // time elapsed since the last frame, scaled by game speed
	    float deltaTime = ((NSNumber)user_info.objectForKey("DCGraphicEngine_UserInfo_DeltaTime")).floatValue() * mGameSpeed;
	    
		// The delta is scaled by speed first, e.g. 0.016 seconds at speed 2 adds 0.032 to
		// stageTime.
		switch (stageState)
		{
			case STAGE_STARTED:
			{
				this.stageTime += deltaTime;
				
				// update stage's objects
				updateStageObjects();
				
				if(stageViewController != null){
					stageViewController.setTime(this.stageTime);
				}
				setTime(this.stageTime);
				
				// Reaching dayLength switches to ending: the music is silenced, then faded back to
				// 0.8 over 3 seconds, and the end-of-day sound plays; in that frame no generator
				// runs.
				if (this.stageTime >= getDayLengthValue())
				{
					stageState = STAGE_STATE.STAGE_ENDING;
					SoundEngine.sharedManager().setVolumeMusicTrack(0.0f);
					SoundEngine.sharedManager().fadeToVolumeMusicTrack(0.8f, 3.0f);
					SoundEngine.sharedManager().playSoundEffect("dayEnd.wav");
				}
				else 
				{
					// Generators and consumable items run only while the day is still before its
					// end.
					updateGenerators();
					
					if (isUsingConsumableItem)
					{
						PrettyConsumableItemController.sharedManager().update(this.stageTime);
					}
				}
				
				break;
			}
			case STAGE_ENDING:
			{
				this.stageTime += deltaTime;
				
				// update stage's objects
				updateStageObjects();
				
				if(stageViewController != null)
				{
					stageViewController.setTime(this.stageTime);
				}
				setTime(this.stageTime);
				
				// During ending only generators marked ignoreDayEnd still spawn, as
				// updateGenerators checks.
				updateGenerators();
				
				if (isUsingConsumableItem)
				{
					PrettyConsumableItemController.sharedManager().update(this.stageTime);
				}
				
				// The result screen waits until every facility is idle, every user gone and every
				// hired staff free.
				if (isStageEndable() == true)
				{
					stageEnd();
				}
				
				break;
			}
			default:
				break;
		}
	}
	
	/**
	 * Updates each object with the current stageTime, then runs the handler for its type.
	 */
	public void updateStageObjects()
	{
		for (Iterator<PrettyObject> i = mStageObjectArray.iterator(); i.hasNext(); ) 
		{
			PrettyObject pObj = i.next();
			
			pObj.update(stageTime);
			
			if (pObj instanceof PrettyFacilityUser)
			{
				handleUpdateFacilityUser((PrettyFacilityUser)pObj);
			} 
			else if (pObj instanceof PrettyFacility)
			{
				handleUpdateFacility((PrettyFacility)pObj);
				// Facilities also get the automatic staff check each frame.
				handleAutoStaffForFacility((PrettyFacility)pObj);
			} 
			else if (pObj instanceof PrettyObstacle)
			{
				handleUpdateObstacle((PrettyObstacle)pObj);
			} 
			else if (pObj instanceof PrettyStaff)
			{
				handleUpdateStaff((PrettyStaff)pObj);
			}
		}
	}
	
	/**
	 * Moves waiting users on by themselves when they are characters or autoplay is on, but only if
	 * the next facility of the needed DNA summons users.
	 */
	public void handleUpdateFacilityUser(PrettyFacilityUser facilityUser)
	{
		if ((facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY || facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY) && 
				(facilityUser.isCharacter() || isAutoPlay) == true)
		{
			PrettyFacility targetFacility = findFacilityByDNAID(facilityUser.getNextFacilityDNAID());
			if (targetFacility != null && targetFacility.autoSummonUser == true) // auto summon user for characters
			{
				facilityUserTrytoWalkToNextFacility(facilityUser);
			}
		}
	}
	
	/**
	 * While a music player serves, spawns music notes and holds back the patience of every waiting
	 * user.
	 */
	public void handleUpdateFacility(PrettyFacility facility)
	{
		if (facility.specialFacilityType.equals("MusicPlayer"))
		{
			if (facility.facilityState == FACILITY_STATE.FACILITY_SERVICE_STARTED)
			{
				// Notes spawn at most every 0.5 seconds and only during the first 11 seconds of
				// service; a start at 20 gives notes until 31.
				if (mMusicNoteTimer + 0.5f < stageTime &&
					facility.serviceStartedTimer + 11.0f > stageTime)
				{
					mMusicNoteTimer = stageTime;
					
					PrettyObject pMusicNote = createMusicNote();
					DCGraphicEngine.sharedManager().layer().addChild(pMusicNote.sprite(), 500000);
					mMusicNoteArray.add(pMusicNote);
				}
				
				// Keep waiting users from losing patience while the music player runs
				for (Iterator<PrettyFacilityUser> i = mFacilityUserArray.iterator(); i.hasNext(); ) 
				{
					PrettyFacilityUser pFacilityUser = i.next();
					
					if (pFacilityUser != null)
					{
						if (pFacilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY)
						{
							// Calm waiting users have their state timer held at stageTime or
							// later, so their waiting time does not grow while the music plays.
							pFacilityUser.setStateTimer(Math.max(pFacilityUser.getStateTimer(), stageTime));
						} 
						else if (pFacilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY)
						{
							// Hurried users restart their waiting at stageTime, returning to the
							// calm state.
							pFacilityUser.startWaitingForNextFacility(stageTime);
						} 
						else if (pFacilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE)
						{
							pFacilityUser.setStateTimer(Math.max(pFacilityUser.getStateTimer(), stageTime));
						}
						else if (pFacilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY)
						{
							pFacilityUser.startWaitingForService(stageTime);
						}
					}
				}
			}
		}
	}
	
	public void handleUpdateObstacle(PrettyObstacle obstacle)
	{
	}
	
	public void handleUpdateStaff(PrettyStaff staff)
	{
	}
	
	/**
	 * Builds one floating note sprite that drifts from the right edge to off screen on the left.
	 */
	public PrettyObject createMusicNote()
	{
		PrettyObject pResultDot = new PrettyObject();
		
		Random rand = new Random();
		int nRand = rand.nextInt(100);
		if (nRand > 50)
		{
			pResultDot.initSpriteWithFile("music_dot01.png");
		}
		else 
		{
			pResultDot.initSpriteWithFile("music_dot02.png");
		}
		
		// The vertical offset is a signed random integer modulo a quarter of the screen height, so
		// notes start within plus or minus a quarter height of the screen's middle.
		pResultDot.sprite().setPosition(CGPoint.make(GameUnit.getDeviceScreenSize().width, GameUnit.getDeviceScreenSize().height / 2.f + (Math.round(rand.nextInt()) % Math.round(GameUnit.getDeviceScreenSize().height / 4.f))));
		pResultDot.sprite().setOpacityModifyRGB(false);
		// Notes start invisible and ignore touches.
		pResultDot.sprite().setOpacity(0);
		pResultDot.sprite().setRotation(-30.f);
		pResultDot.sprite().setUserInteractionEnabled(false);
		
		CCRotateBy rotateBy1 = CCRotateBy.action(0.6f, 60.f);
		CCRotateBy rotateBy2 = CCRotateBy.action(0.6f, -60.f);
		CCSequence actionSequence0 = CCSequence.actions(rotateBy1, rotateBy2);
		
		CCDelayTime delayTime = CCDelayTime.action(3.f);
		CCFadeTo fadeTo = CCFadeTo.action(0.5f, 0);
		CCSequence actionSequence1 = CCSequence.actions(delayTime, fadeTo);
		CCFadeTo fadeTo2 = CCFadeTo.action(0.5f, 128);
		// Fades in to alpha 128 over 0.5 seconds, holds 3 seconds, then fades out over 0.5
		// seconds.
		CCSequence actionSequence2 = CCSequence.actions(fadeTo2, actionSequence1);
		
		// Rocks between -30 and +30 degrees: two 0.6 second turns repeated four times, 4.8 seconds
		// in all.
		CCRepeat repeat = CCRepeat.action(actionSequence0, 4);
		CCSpawn actionSpawn = CCSpawn.actions(actionSequence2, repeat);
		
		// Moves to x = -20 over 4 seconds at a constant height, so the note leaves the screen
		// while still rocking.
		CCMoveTo moveTo = CCMoveTo.action(4.f, CGPoint.make(-20.f, pResultDot.sprite().getPosition().y));
		
		CCSpawn actions1 = CCSpawn.actions(moveTo, actionSpawn);
		pResultDot.sprite().runAction(actions1);
		
		return pResultDot;
	}
	
	/**
	 * Asks each generator whether it may spawn now and, if so, creates a user either at its entry
	 * coordinate or directly inside its entry facility.
	 */
	public void updateGenerators()
	{
		PrettyFacilityUser pFacilityUser = null;
		PrettyFacility pFacility = null;
		for (Iterator<PrettyFacilityUserGenerator> i = mFacilityUserGeneratorArray.iterator(); i.hasNext(); ) 
		{
			PrettyFacilityUserGenerator facilityUserGenerator = i.next();
			
			// During the ending phase only generators marked ignoreDayEnd keep spawning.
			if (stageState == STAGE_STATE.STAGE_ENDING && !facilityUserGenerator.getIgnoreDayEnd())
			{
				continue;
			}
			
			int dnaID = -1;
			// The generator decides using the clock, the total score and the current user count.
			if (facilityUserGenerator.canGenerateFacilityUser(stageTime, mScore, mFacilityUserArray.size()))
			{
				if (mIsVIPDay) 
				{
					dnaID = facilityUserGenerator.generateVIPFacilityUser(stageTime);
				}
				else 
				{
					// On normal days VIP results are rerolled once todayVIPFacilityUser reaches
					// PrettyManager's maximum; below it, the VIP counter goes up by one.
					while (dnaID == -1)
					{
						dnaID = facilityUserGenerator.generateFacilityUser(stageTime);
						NSNumber isVIPNSNumber = (NSNumber)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData(String.format("DNADict/%d/isVIP", dnaID));
						if (isVIPNSNumber != null && isVIPNSNumber.boolValue() == true)
						{
							if (todayVIPFacilityUser < PrettyManager.sharedManager().getMaxVipPerDay())
							{
								todayVIPFacilityUser++;
							}
							else
							{
								dnaID = -1;
							}
						}
					}
				}

				// Create specified facility user through facility user generator
				if(dnaID >= 0)
				{
					// With neither entry facility set, the user appears at enterCoordinate and
					// chooses its first facility at once.
					if (facilityUserGenerator.getEnterFacilityID() == 0 && facilityUserGenerator.getEnterFacilityDNAID() == 0)
					{
						pFacilityUser = addFacilityUser(dnaID, facilityUserGenerator.enterCoordinate);

						if (pFacilityUser != null)
						{
							// The sprite is repositioned in pixels, because addFacilityUser got
							// the coordinate in units.
							pFacilityUser.sprite().setPosition(GameUnit.pixelFromUnit(facilityUserGenerator.enterCoordinate));
							facilityUserPrepareForNextFacility(pFacilityUser);
						}
						else
						{
							System.out.println(String.format("[Generate Facility User Error] FacilityUserDNAID = %d", dnaID));
							return;
						}
					} 
					else 
					{
						// An entry facility ID takes priority over a DNA ID; a lookup that finds
						// nothing skips creation for this generator.
						if (facilityUserGenerator.enterFacilityID > 0)
						{
							pFacility = findFacilityByID(facilityUserGenerator.enterFacilityID);
						} 
						else if (facilityUserGenerator.enterFacilityDNAID > 0)
						{
							pFacility = findFacilityByDNAID(facilityUserGenerator.enterFacilityDNAID);
						}
						
						if (pFacility != null)
						{
							// Users are placed inside only while the facility has room; when it is
							// full, no user is made this frame.
							if (pFacility.getMaxUserCount() > pFacility.facilityUserArray.size())
							{
								pFacilityUser = addFacilityUser(dnaID, CGPoint.make(0, 0));

								if (pFacilityUser != null)
								{
									facilityUserEnterFacility(pFacilityUser, pFacility);
								}
								else
								{
									System.out.println(String.format("[Generate Facility User Error] FacilityUserDNAID = %d", dnaID));
									return;
								}
							}
						}
					}
					
					// Wild-card mode tags the created user; pFacilityUser keeps its value across
					// loop passes, so this reads the latest one created.
					if (isWildCardActive == true && pFacilityUser != null)
					{
						pFacilityUser.isWildCard = true;
					}
				}
				else
				{
					// A negative DNA ID ends the whole update, so later generators do not spawn
					// this frame.
					return;
				}
			}
		}
	}
	
	public boolean isPausingGame()
	{
		return mBPause;
	}
	
	/**
	 * Pauses the whole engine and sets the flag.
	 */
	public void pauseGame()
	{
		DCGraphicEngine.sharedManager().pause();
		mBPause = true;
				
	}
	
	/**
	 * Shows the pause view only while the day runs or ends; it sets mBPause but does not pause the
	 * engine itself.
	 */
	public void pauseGameWithAnimation(boolean animated)
	{
		if (stageState == STAGE_STATE.STAGE_STARTED || stageState == STAGE_STATE.STAGE_ENDING)
		{
			mBPause = true;
					
			if(pauseView != null){
				pauseView.removeView();
			}
			pauseView = (CCStagePauseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePauseView");
			pauseView.setStageViewController(stageViewController);
			pauseView.showView();
		}
	}
	
	/**
	 * Resumes the engine and clears the flag set by pauseGame or pauseGameWithAnimation.
	 */
	public void resumeGame()
	{
		DCGraphicEngine.sharedManager().resume();
		mBPause = false;
		
	
	}
	
	/**
	 * Selector target for the quit button; a skin still being previewed is put back before
	 * quitting.
	 */
	public void quitGame(Object sender)
	{
		if (UpgradeView != null && UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
		{
			UpgradeView.restoreSkin();
		}
		quitGame();
	}

    /**
     * Leaves the stage for the map: drops the quest controller, stops consumable events, unwires
     * signals, saves everything and clears the activity's view list.
     */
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

        if (this.isUsingConsumableItem)
        {
            PrettyConsumableItemController.sharedManager().stopAndRemoveAllEvent();
            PrettyConsumableItemController.releaseManager();
        }

        // Signals are removed before saving so no frame or touch changes state during the save.
        this.removeAllSignal();

        this.saveStageAllDataToProfile();

        ((RootActivity)NSObject.sharedActivity).activeViewList.removeAll(((RootActivity)NSObject.sharedActivity).activeViewList);
        ((RootActivity)NSObject.sharedActivity).activeViewListIndex = 0;

        if (this.stageViewController != null) {
            // The view list is cleared before the controller switches to the map state.
            this.stageViewController.dismissAndBackToProgramState(PROGRAM_STATE.PROGRAM_MAP_STATE);
        }

        ((RootActivity)NSObject.sharedActivity).showMunerisFeaturedApp("quitStage");
    }

    /* Set Money */
    public int addMoney(int pMoney)
    {
        // Adds to money through setMoney so the menu bar updates; a negative amount spends money,
        // as purchaseOKCallBack uses it.
        return this.setMoney(this.mMoney + pMoney);
    }

    public int addBonusMoney(int pMoney)
    {
        // Same effect as addMoney; stageEnd uses it for the perfect-day bonus.
        return this.setMoney(this.mMoney + pMoney);
    }

    public int setMoney(int pMoney)
    {
        this.mMoney = pMoney;
        if(this.topMenuBar != null)
        {
            // The money display shows the full integer.
            String displayedMoney = Integer.toString(mMoney);
            this.topMenuBar.setMoneyDisplay(displayedMoney);
        }
        return this.mMoney;
    }
    /* Set Money - End */

    /* Set Score */
    public float addScore(float pSocre)
    {
        // Adds to score through setScore so the menu bar updates; negative amounts lower it, as
        // timeouts do.
        return this.setScore(this.mScore + pSocre);
    }

    public float addBonusScore(float pScore)
    {
        // Same effect as addScore; stageEnd uses it for the perfect-day bonus.
        return this.setScore(this.mScore + pScore);
    }

    public float setScore(float pScore)
    {
        this.mScore = pScore;
        if(this.topMenuBar != null)
        {
            String displayedScore;
            // Scores of 1000 or more show in whole thousands, dropping the rest: 1500 shows "1K",
            // 999 shows "999".
            if(mScore >= 1000)
            {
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
        // mLevel changes through here so the bar reads "Lv" plus the level.
        this.mLevel = pLevel;
        if(this.topMenuBar != null)
        {
            this.topMenuBar.setLevelDisplay("Lv " + Integer.toString(this.mLevel));
        }
        return this.mLevel;
    }

    public int setExp(int pExp)
    {
        // The bar reads "EXP" plus the value.
        this.mExp = pExp;
        if(this.topMenuBar != null)
        {
            this.topMenuBar.setExpDisplay("EXP" + Integer.toString(this.mExp));
        }
        return this.mExp;
    }

    public int setDay(int pDay)
    {
        // The bar shows the day number.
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
        // Turns the day fraction into a clock between the working hours: with hours 9 to 21 and
        // 30% of the day gone, rawTimeValue is 3.6, giving 12:36.
        float timePercentage = stageTime/getDayLengthValue();
        float rawTimeValue = timePercentage * (GameSetting.WORKINGHOUR_END - GameSetting.WORKINGHOUR_START);
        int hour = ((int)rawTimeValue + GameSetting.WORKINGHOUR_START);
        // The minute is 60 times the fractional part of rawTimeValue, because the subtraction
        // removes the whole hours.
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
            // This test reads the field stageTime, not the parameter; once the day is over the bar
            // shows the localized closed text instead of a time.
            if (this.stageTime >= getDayLengthValue()) {
                this.topMenuBar.setTimeDisplay(Localization.localizingLabel(GameSetting.getContext().getString(GameSetting.getIdentifier("stage_ui_shop_closed", "string",  NSObject.sharedActivity.getPackageName()))));
            } else {
                this.topMenuBar.setTimeDisplay(hourStr+ ":" + minuteStr);
            }
        }

        return stageTime;
    }

    /**
     * Sends a staff member along a path to the facility's staff position and arrives at once when
     * start and end share the same unit cell.
     */
    public void summonStaffToFacility(PrettyStaff staff, PrettyFacility facility)
    {
        CGPoint destUnit = GameUnit.unitFromPixel(facility.getStaffPos());
        CGPoint startUnit = GameUnit.unitFromPixel(staff.sprite().getPosition());
        Vector<Waypoint> waypointUnitList = PathFindingManager.sharedManager().findPathForMap(
                map, startUnit, destUnit);
        staff.addWaypointArray(GameUnit.pixelArrayFromUnitArray(waypointUnitList));
        // The staff is bound to the facility before moving, so staffReachedDestination can check
        // that binding on arrival.
        staff.gotoFacility(facility);
        if(destUnit.x == startUnit.x && destUnit.y == startUnit.y)
        {
            // A zero-length path never fires reachDest, so arrival is handled here directly.
            staffReachedDestination(staff);
        }
        else
        {
            Class<?>[] params = new Class[1];
            params[0] = PrettyStaff.class;
            try
            {
                // staffReachedDestination removes this listener on arrival, so it fires only once
                // per trip.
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

    /**
     * Moves a user on after a service: users with no next facility finish and leave, characters
     * try to walk on by themselves, and the rest wait.
     */
    public void facilityUserPrepareForNextFacility(PrettyFacilityUser facilityUser)
    {
        int facilityDNAID = facilityUser.getNextFacilityDNAID();
        // A next DNA ID of 0 or below means the user's facility list is done.
        if(facilityDNAID <= 0)
        {
            // The finished-all-service signal is dispatched by hand so rewards are paid before the
            // user leaves.
            facilityUser.dispatchSignal("PrettyFacilityUser_FinishedAllServiceSignal", facilityUser, null);
            if(facilityUser.isCharacter())
            {
                // Characters walk to their starting position before disappearing; other users
                // disappear at once.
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
                    // Leaving a queueable facility lets its next queued user move in.
                    if (facilityUser.getFacility() != null) {
                        if (facilityUser.getFacility().getFacilityUserQueueAble()) {
                            facilityQueueShiftNext(facilityUser.getFacility());
                        }
                    }

                    // If found facility and can place facility user in it.
                    if(this.facilityUserTrytoWalkToNextFacility(facilityUser))
                    {
                        // Returns once the user is on the way; otherwise it falls through to
                        // waiting.
                        return;
                    }
                }
            }
            // The user waits from stageTime for the player, or for the next frame's auto check, to
            // move it on.
            facilityUser.startWaitingForNextFacility(stageTime);
        }
    }

    /**
     * Picks the nearest facility of the needed DNA that has room or queue space, leaves the
     * current one, then walks in or joins the queue.
     */
    public boolean facilityUserTrytoWalkToNextFacility(PrettyFacilityUser facilityUser)
    {
        PrettyFacility facility = this.findNearestAvailableFacilityForFacilityUser(facilityUser.sprite().getPosition(),
                facilityUser.getNextFacilityDNAID(),
                facilityUser);
        if (facility != null) {
            if (facilityUser.getFacility() != null) {
                facilityUser.getFacility().facilityUserLeft(facilityUser);
            }
            // A queue that already holds users is joined even when the facility has room, so
            // newcomers cannot jump ahead of queued users.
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

    /**
     * Characters walk by path finding; other users move only under autoplay, by a simulated drag
     * that ends with dragEnd as if the player dropped them.
     */
    public void facilityUserWalkToFacility(PrettyFacilityUser facilityUser, PrettyFacility facility)
    {
        if (!facilityUser.isCharacter()) {
            // try to drag the user ( preview )
            if (isAutoPlay) {
                if (!facilityUser.isDragging()) {
                    facilityUser.dragStart(CGPoint.make(0.0f, 0.0f));
                    // Drag time shrinks with speed: 0.4 seconds at speed 1, 0.2 at speed 2.
                    CCMoveTo move = CCMoveTo.action(0.4f/mGameSpeed, facility.sprite().getPosition());
                    CCSequence action = CCSequence.actions(CCEaseBackOut.action(move), CCCallFunc.action(facilityUser, "dragEnd"));
                    facilityUser.sprite().runAction(action);
                }
            }
        } else {
            // Characters go only to facilities that summon users.
            if (facility == null || !facility.autoSummonUser) return;
            // The old arrival listener is removed and movement stopped so an earlier trip cannot
            // fire facilityUserArrivedFacility twice.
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
            // The facility is told the user is coming before arrival, binding them together.
            facility.facilityUserComing(facilityUser,this.stageTime);
            Class<?>[] params = new Class[1];
            params[0] = PrettyFacilityUser.class;
            try
            {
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
            // The pet walks separately to the facility's pet offset.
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

    /**
     * Arrival completes the entry and starts service immediately if the facility is ready.
     */
    public void facilityUserArrivedFacility(PrettyFacilityUser facilityUser)
    {
        facilityUser.reachDestSignal().removeListener(this);
        facilityUser.enterFacility(facilityUser.getFacility(),stageTime);
        this.facilityTryToStartService(facilityUser.getFacility());
    }

    // Facility Queue Version
    public void facilityUserWalkToFacilityQueue(PrettyFacilityUser facilityUser, PrettyFacility facility)
    {
        // Queue version of facilityUserWalkToFacility: the same drag preview for non-characters,
        // but characters walk to the next free queue slot.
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
            // The slot is the queue position plus the gap times the current queue size, in units
            // from the facility's start; e.g. pos (2,0), gap (1,0) and one user queued give (3,0).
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
            // The facility records the queued user now, so the next caller's slot index grows by
            // one.
            facility.facilityUserQueueing(facilityUser, this.stageTime);
            Class<?>[] params = new Class[1];
            params[0] = PrettyFacilityUser.class;
            try
            {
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
                endpoint = CGPoint.ccpAdd(GameUnit.pixelFromUnit(facility.getStartingPosition()),
                        GameUnit.relativePixelFromUnit(CGPoint.make(
                        facility.getFacilityUserPetQueuePos().x + facility.getFacilityuserPetQueueGap().x * facility.getFacilityUserQueueArray().size(),
                        facility.getFacilityUserPetQueuePos().y + facility.getFacilityuserPetQueueGap().y * facility.facilityUserQueueArray.size())));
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

    /**
     * Arrival in a queue: characters take the queueing action and direction from the facility
     * DNA's characterBehaviour, when present, and start waiting.
     */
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
                facilityUser.setFacilityUserState(FACILITY_USER_STATE.FACILITY_USER_WAIT_AT_FACILITY_QUEUE);
            }
        }
    }

    /**
     * Sends a user back to its starting position and has it disappear on arrival, freeing its
     * facility and queue slot first.
     */
    public void facilityUserExit(PrettyFacilityUser facilityUser)
    {
        if (facilityUser.getFacility() != null) {
            facilityUser.getFacility().facilityUserLeft(facilityUser);
            if (facilityUser.getFacility().getFacilityUserQueueAble()) {
                // A queueable facility moves its next queued user in as soon as this one leaves.
                this.facilityQueueShiftNext(facilityUser.getFacility());
            }
            facilityUser.setFacility(null);
        }
        if (facilityUser.isDragging()) {
            // Restore user position before dragging
            facilityUser.restorePositionBeforeDraggingImmediate();
            // A user being dragged is put back and the drag ended first, so the exit path starts
            // from a real position.
            facilityUser.dragEnd();
        }
        Vector<Waypoint> waypointUnitList;
        waypointUnitList = PathFindingManager.sharedManager().findPathForMap(
                map,
                GameUnit.unitFromPixel(facilityUser.sprite().getPosition()),
                facilityUser.getStartingPosition());
        facilityUser.addWaypointArray(GameUnit.pixelArrayFromUnitArray(waypointUnitList));
        try {
            // The user listens to its own arrival and calls its disappear method.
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
            // The pet walks to the same starting position and disappears on arrival too.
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

    /**
     * Puts a user into a facility when both allow it, showing the facility's enterFacility
     * dialogue if one is defined and unseen.
     */
    public boolean facilityUserEnterFacility(PrettyFacilityUser facilityUser, PrettyFacility facility)
    {
        if(facility == null ||
                facilityUser == null)
        {
            return false;
        }
        if(facility.canFacilityUserEnter(facilityUser) && facilityUser.canEnterFacility(facility))
        {
            facilityUser.enterFacility(facility, this.stageTime);
            // The dialogue key is "enterFacility" followed by the facility DNA ID, e.g.
            // "enterFacility4".
            if(this.hasDialogue(String.format("%s%d","enterFacility",facility.getDnaID())))
            {
                this.showDialogue(String.format("%s%d","enterFacility",facility.getDnaID()), "hideDialogue");
            }
            return true;
        }
        return false;
    }

    /**
     * Upgrades by replacement: a new staff at level+1 is added in the same place, the old one is
     * removed, and everything is saved.
     */
    public PrettyStaff staffUpgrade(PrettyStaff staff){
        SoundEngine.sharedManager().playSoundEffect("moneyUp.wav");

        // The new object is created before the old one is removed, so it gets the same ID and
        // starting position; addStaff may raise the level further to the shared level.
        PrettyStaff newStaff = addStaff(staff.getDnaID(),
                staff.getId(),
                staff.getLevel() + 1,
                staff.getStartingPosition());
        hideStageObject(staff);
        staff.remove();

        mStageObjectArray.remove(staff);
        mStaffArray.remove(staff);
        saveStageAllDataToProfile();

        Map<String, String> para = new HashMap<String, String>();
        para.put("name", newStaff.getName());
        para.put("level", String.format("%d", newStaff.getLevel()));
        para.put("name+level", String.format("%s %d", newStaff.getName(), newStaff.getLevel()));
        // An analytics event records the name, the new level and both combined.
        Muneris.logEvent("Staff", para);

        return newStaff;
    }

    /**
     * Facility upgrade by replacement, the same way as staffUpgrade; store-view stages pass the
     * upgrade picture as the new sprite.
     */
    public PrettyFacility facilityUpgrade(PrettyFacility facility){
        SoundEngine.sharedManager().playSoundEffect("moneyUp.wav");

        PrettyFacility newFacility;
        NSNumber isStoreView = ( NSNumber )PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(
                "DNADict/" + this.mDnaID + "/isStoreView");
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

	/**
	 * Converts an obstacle into a level-1 facility of its upgrade DNA with the same ID and
	 * position.
	 */
	public PrettyFacility obstacleUpgradeToFacility(PrettyObstacle pObstacle)
	{
        SoundEngine.sharedManager().playSoundEffect("moneyUp.wav");
        NSNumber isStoreView=(NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/"+mDnaID+"/isStoreView");
        PrettyFacility newFacility;
        // Store-view stages pass a null image name, so the facility's default image is used.
        if(isStoreView!=null && isStoreView.boolValue()==true)
            newFacility = addFacility(pObstacle.getUpgradeToFacilityDNAID(), pObstacle.getId(), 1, pObstacle.getPosition(),null);
        else
            newFacility = addFacility(pObstacle.getUpgradeToFacilityDNAID(), pObstacle.getId(), 1, pObstacle.getPosition());
		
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
     * A level-up needs all four: enough exp, the next level unlocked, enough money and enough
     * score; it is checked only in STAGE_RESULT and below maxLevel.
     */
    public boolean checkLevelUp()
    {
        boolean result=false;
        if(stageState==STAGE_STATE.STAGE_RESULT)
        {
            NSNumber levelLimit=(NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/maxLevel",mDnaID));
            if(levelLimit==null || mLevel<levelLimit.intValue())
            {
                float levelUpExp=getLevelUpExp();
                boolean levelUpEXPCheck=false;
                
                // An exp requirement of -1 makes a level-up impossible.
                if(levelUpExp!=-1 && mExp>=levelUpExp)
                    levelUpEXPCheck=true;
                
                boolean levelUpStageLevelUnlockCheck=PrettyManager.sharedManager().isStageLevelUnlocked(mDnaID, mLevel+1);
                int levelUpMoney=getLevelUpMoney();
                boolean levelUpMoneyCheck=false;
                // getLevelUpMoney returns 0 when the key is missing, so the money check then
                // passes for any non-negative money.
                if (levelUpMoney!=-1 && mMoney>=levelUpMoney)
                    levelUpMoneyCheck=true;
                
                float levelUpScore=getLevelUpScore();
                boolean levelUpScoreCheck=false;
                // A missing score requirement is 0 and passes for any non-negative score.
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
        // Reads maxLevel from the stage DNA; the stage must define it for this call.
        return ((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/maxLevel",mDnaID))).intValue();
    }
    
    public float getLevelUpExp()
    {
        // Reads levelUpExp for the current level.
        return ((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/levelUpExp",mDnaID, mLevel))).floatValue();
    }
    
    public int getLevelUpMoney()
    {
        // Reads levelUpMoney for the current level, 0 when missing.
        return PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/levelUpMoney",mDnaID, mLevel))!=null?((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/levelUpMoney",mDnaID, mLevel))).intValue():0;
    }
    
    public float getLevelUpScore()
    {
        // Reads levelUpScore for the current level, 0 when missing.
        return PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/levelUpScore",mDnaID, mLevel))!=null?((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/levelUpScore",mDnaID, mLevel))).floatValue():0;
    }
    
    
    
    public String getBGImg()
    {
        // These getters read per-level DNA entries, so their results follow mLevel.
        return (String)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/bg",mDnaID, mLevel));
    }
    
    public String getMapFile()
    {
        return (String)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/map",mDnaID, mLevel));
    }
    
    public float getDayLengthValue()
    {
        // Read from the DNA only while the cache is 0 or below; once positive, later calls return
        // the cached length.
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
        
        // True when the level defines a redirect and the profile has not yet marked this level as
        // redirected (a missing profile counts as not redirected).
        return (currentProfile==null || currentProfile.dict().getData(String.format("stage/%d/level%dredirected", mDnaID, mLevel))==null) && PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/redirectStageDNAID",mDnaID, mLevel))!=null;
    }
	
	/**
	 * Linear searches over the vectors; each returns the first match or null.
	 */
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
			// Obstacle searches skip null entries.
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
	 * When several facilities share a DNA, the one with the highest level is returned; the first
	 * found wins ties.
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
    /**
     * Counts placed facilities of one DNA; used to weight the facility distribution.
     */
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
 * For each facility DNA that does not summon users and needs staff, gives its placed count as a
 * share of all such facilities: two of DNA 3 and one of DNA 5 give 0.67 and 0.33.
 */
public NSDictionary getAttendedFacilityDistribution()
{
    NSDictionary facilityDNADict=((NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict"));
    NSMutableDictionary distribution=NSMutableDictionary.dictionaryWithCapacity(facilityDNADict.count());
    int totalCount=0;
    for (Iterator<Object> iter = facilityDNADict.allKeys().iterator(); iter.hasNext();)
    {
        String key = (String) iter.next();
 
        // Every facility DNA entry must define autoSummonUser and requireStaffToServe, or the
        // unboxing here fails.
        if( ((NSNumber)(((NSDictionary)facilityDNADict.objectForKey(key)).objectForKey("autoSummonUser"))).boolValue()==false && ((NSNumber)(((NSDictionary)facilityDNADict.objectForKey(key)).objectForKey("requireStaffToServe"))).boolValue()==true)
        {
            int facilityNum=countFacilityByDNAID(Integer.parseInt(key));
            distribution.setObject(new NSNumber(facilityNum), key);
            totalCount+=facilityNum;
        }
    }
    // With no such facilities the counts stay at 0 and are returned without dividing by zero.
    if(totalCount>0)
        for (Iterator<Object> iter2 = distribution.allKeys().iterator(); iter2.hasNext();)
        {
            String key = (String) iter2.next();
            
            float ratio=((NSNumber)distribution.objectForKey(key)).floatValue();
            ratio/=(float)totalCount;
            distribution.setObject(new NSNumber(ratio), key);
        }
    
    return NSDictionary.dictionaryWithDictionary(distribution)   ;
}
    
    /**
     * Builds a random visit order: a random number of services from the level's order table,
     * picked by the attended distribution, wrapped by startDNAID and endDNAID.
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
        // The service count is uniform from 1 to the table size.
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
     * Builds a customer's facility list: a pick count from PickCountDistribution, weighted picks
     * without repeats, the table's order kept, and start and end facilities added.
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
        
        for(int i=0;i<const_facilityTable.count();i++)
        {
            // Order entries must be Strings; two copies are kept, one as the ordered result and
            // one as the table to pick from.
            String tmp_str=new String((String)const_facilityTable.objectAtIndex(i));
            String tmp_str2=new String((String)const_facilityTable.objectAtIndex(i));
            resultFacilityCycle.addObject(tmp_str);
            facilityTable.addObject(tmp_str2);
        }
        
        NSArray PickCountDistribution=(NSArray)facilityCycleDict.objectForKey("PickCountDistribution");
        int serviceCount=0;
        for(int i=0;i<PickCountDistribution.count();i++)
        {
            serviceCount+=((NSNumber)PickCountDistribution.objectAtIndex(i)).intValue();
        }
        
        Random rand = new Random();
        // The pick count follows the weights; with [3,5,2] and a roll of 6, the first weight
        // leaves 3, which fits in 5, so two facilities are picked.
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
            
            for(int j=0;j<facilityTable.count();j++)
            {
                String key=String.format((String)facilityTable.objectAtIndex(j));
                norm_sum+=((NSNumber)distribution.objectForKey(key)).doubleValue();
            }
            
            // A fresh roll is drawn and compared against the running share of each remaining
            // facility's weight; facilities with zero weight are never picked.
            rnd = rand.nextDouble();
            for(int k=0;k<facilityTable.count();k++)
            {
                String key=String.format((String)facilityTable.objectAtIndex(k));
                
                if(norm_sum>0)
                    cdf+=((NSNumber)distribution.objectForKey(key)).doubleValue()/norm_sum;
                
                if(rnd <= cdf && ((NSNumber)distribution.objectForKey(key)).doubleValue()>0)
                {
                    facilityCycle.addObject(new String((String)facilityTable.objectAtIndex(k)));
                    // The picked entry leaves the table, so the same facility cannot be picked
                    // twice.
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
                // Stepping back after a removal keeps the entry that slid into this index from
                // being skipped.
                i--;
            }
        }
        // A single startDNAID wins over startDNAIDArray; the array is inserted in reverse so its
        // order is kept at the front.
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

        
        
        
        // Entries must parse as integers because the result is converted back to NSNumbers.
        NSMutableArray resultFacilityCycle_NSNumber=new NSMutableArray();
        for(int i=0;i<resultFacilityCycle.count();i++)
            resultFacilityCycle_NSNumber.addObject(new NSNumber(Integer.parseInt((String)resultFacilityCycle.objectAtIndex(i))));
        
        return resultFacilityCycle_NSNumber;
    }
    
    /**
     * Compares with equals, so it matches by text, not identity.
     */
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
	 * The highest-level facility of the DNA that can take an unknown user directly or still has
	 * queue space.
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
     * Nearest facility of the DNA that can take this user or has queue space; a null user uses the
     * facility's general entry test.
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

	/**
	 * Nearest facility of the DNA regardless of capacity; used for tips when every facility is
	 * full.
	 */
	public PrettyFacility findNearestFacility(CGPoint pPoint, int pDNAID) 
	{
		PrettyFacility nearestFacility = null;
		float fNearestDistance = 0;
		
		for(int i = 0; i < mFacilityArray.size(); i++)
		{
			PrettyFacility destFacility = mFacilityArray.elementAt(i);
			if(destFacility.getDnaID() == pDNAID) 
			{
				float fDistance = CGPoint.ccpDistance(pPoint, destFacility.sprite().getPosition());
				
				if((nearestFacility == null) || (fDistance < fNearestDistance)) 
				{
					nearestFacility = destFacility;
					fNearestDistance = CGPoint.ccpDistance(pPoint, GameUnit.pixelFromUnit(destFacility.getStartingPosition()));
				}
			}
		}
		
		return nearestFacility;
	}
	
	/**
	 * Nearest free staff able to serve the facility, counting only auto staff unless autoplay is
	 * on; null when the facility already has staff or no sprite.
	 */
	public PrettyStaff findNearestAutoStaffFromFacility(PrettyFacility pPrettyFacility) 
	{
		PrettyStaff nearestStaff = null;
		
		if(pPrettyFacility == null || pPrettyFacility.staff != null 
				|| pPrettyFacility.sprite() == null) return nearestStaff;
		
		float fNearestDistance = 0;
		for(PrettyStaff destStaff: mStaffArray) 
		{
			if(!destStaff.isAutoStaff() && !isAutoPlay) continue;
			if(!destStaff.isAvailable() || destStaff.facility != null 
					|| !destStaff.canServeFacility(pPrettyFacility)) continue;
			
			// Distance is measured to the facility's staff spot, its position plus staffPosOffset.
			float fDistance = CGPoint.ccpDistance(destStaff.sprite().getPosition(),
					CGPoint.make(pPrettyFacility.sprite().getPosition().x + pPrettyFacility.staffPosOffset.x, 
							pPrettyFacility.sprite().getPosition().y + pPrettyFacility.staffPosOffset.y));
			
			if(nearestStaff == null || fDistance < fNearestDistance) 
			{
				nearestStaff = destStaff;
				fNearestDistance = fDistance;
			}
		}
		
		return nearestStaff;
	}
	
	/**
	 * Sends the nearest auto staff when a facility needs staff, has none, and its first user is
	 * waiting for service; never during preparation.
	 */
	public void handleAutoStaffForFacility(PrettyFacility pPrettyFacility) 
	{
		if(stageState == STAGE_STATE.STAGE_PREPARE) return;
		
		if(pPrettyFacility.requireStaffToServe && pPrettyFacility.staff == null 
				&& pPrettyFacility.facilityUserArray.size() > 0) 
		{
			PrettyFacilityUser fu = pPrettyFacility.facilityUserArray.get(0);
			if(fu.mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE
					|| fu.mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY) 
			{
				PrettyStaff autoStaff = findNearestAutoStaffFromFacility(pPrettyFacility);
				
				if(autoStaff != null) 
				{
					// The user is told service is coming before the staff walks, as
					// facilityOnClick does for player-summoned staff.
					fu.serviceComing();
					summonStaffToFacility(autoStaff, pPrettyFacility);
				}
			}
		}
	}
	   
	/**
	 * Starts service only when the facility reports it can, with a sound.
	 */
	public void facilityTryToStartService(PrettyFacility pPrevFacility) 
	{
        if(pPrevFacility.canStartService()) 
        {
        	SoundEngine.sharedManager().playSoundEffect("bubble.wav");
            pPrevFacility.startServingFacilityUser(stageTime);
        }
	}
	 
	/**
	 * Moves the first queued user into the facility and re-queues the rest one slot forward;
	 * returns false when the facility does not queue or its queue is empty.
	 */
	public boolean facilityQueueShiftNext(PrettyFacility pPrevFacility) 
	{
		boolean isShifted = false;
		
		if(pPrevFacility.getFacilityUserQueueAble() 
				&& pPrevFacility.getFacilityUserQueueArray().size() != 0) 
		{
			PrettyFacilityUser aFacilityUser = pPrevFacility.facilityUserQueueArray.elementAt(0); 
	        facilityUserWalkToFacility(aFacilityUser, pPrevFacility);
	        pPrevFacility.facilityUserQueueArray.remove(aFacilityUser);
	        
	        // The queue is copied and cleared, then each user is re-queued in order, so slot
	        // positions are recomputed from a queue that grows again from 0.
	        Vector<PrettyFacilityUser> copyQueueArray = (Vector<PrettyFacilityUser>)pPrevFacility.getFacilityUserQueueArray().clone();
	        pPrevFacility.getFacilityUserQueueArray().removeAllElements();
	        for(int i = 0; i < copyQueueArray.size(); i++) 
	        {
	            PrettyFacilityUser pUser = copyQueueArray.elementAt(i);
	            facilityUserWalkToFacilityQueue(pUser, pPrevFacility);
	        }
	        
	        isShifted = true;
		}
        
        return isShifted;
	}
	
	/**
	 * Finds the facility a dragged user would snap to: within the facility's snap distance of its
	 * snap point and either the user's current facility or one both sides accept.
	 */
	public PrettyFacility checkSnappingFacility(PrettyFacilityUser pFacilityUser) 
	{
		PrettyFacility aFacility = null;
		
		for(PrettyFacility f: mFacilityArray) 
		{
			if(f.sprite() == null) continue;
			
			CGPoint facilitySnapPos = CGPoint.ccpAdd(f.sprite().getPosition(), GameUnit.relativePixelFromUnit(f.getSnapPosOffset()));
			float fDist = CGPoint.ccpDistance(facilitySnapPos, pFacilityUser.sprite().getPosition());
			
			// The user's current facility always qualifies, so dropping back on it is allowed.
			if(fDist <= f.getSnapDistance() && (
					(pFacilityUser.getFacility() == f) 
					|| (f.canFacilityUserEnter(pFacilityUser) && pFacilityUser.canEnterFacility(f)))) 
			{
				if(aFacility == null || fDist < CGPoint.ccpDistance(
							aFacility.sprite().getPosition(), pFacilityUser.sprite().getPosition())) 
				{
					aFacility = f;
				}
			}
		}
		
		return aFacility;
	}
	
    public PrettyStaff findNearestStaffFromFacility(PrettyFacility pPrettyFacility) 
    {
        PrettyStaff nearestStaff = null;
        
        if(pPrettyFacility == null || pPrettyFacility.getStaff() != null 
                || pPrettyFacility.sprite() == null) return nearestStaff;
        
        float fNearestDistance = 0;
        for(PrettyStaff destStaff: mStaffArray) 
        {
            if(!destStaff.isAvailable() || destStaff.getFacility() != null 
                    || !destStaff.canServeFacility(pPrettyFacility)) continue;
            
            float fDistance = CGPoint.ccpDistance(destStaff.sprite().getPosition(), pPrettyFacility.sprite().getPosition());
            
            if(nearestStaff == null || fDistance < fNearestDistance) 
            {
                nearestStaff = destStaff;
                fNearestDistance = fDistance;
            }
        }
        
        return nearestStaff;
    }
    
    /**
     * Same depth rule as updateObjectZ, using the device screen size from GameUnit.
     */
    public void onSpriteChange(PrettyObject pPrettyObject) 
    {
        if(pPrettyObject.sprite() != null && pPrettyObject.sprite().getParent() != null) 
        {
            int nZPos = Math.round(GameUnit.getDeviceScreenSize().height * 10.0f - 
                    pPrettyObject.sprite().getPosition().y * 10.0f);
            if(pPrettyObject.isDragging()) 
            {
                nZPos += Math.round(GameUnit.getDeviceScreenSize().height * 10.0f);
            }
            pPrettyObject.sprite().getParent().reorderChild(pPrettyObject.sprite(), nZPos);
        }
    }
    
    /**
     * Lower objects draw in front: depth is (screen height - y) × 10, e.g. height 480 and y 100
     * give 3800; dragging adds 4800, giving 8600, above every resting object.
     */
    public void updateObjectZ(GameObject pGameObject) 
    {
        if(pGameObject.sprite() != null && pGameObject.sprite().getParent() != null) 
        {
            int nZPos = Math.round(DCGraphicEngine.sharedManager().screenSize().getHeight() * 10.0f - 
                    pGameObject.sprite().getPosition().y * 10.0f);
            if(pGameObject.getIsDragging()) 
            {
                nZPos += DCGraphicEngine.sharedManager().screenSize().getHeight() * 10.0f;
            }
            pGameObject.sprite().getParent().reorderChild(pGameObject.sprite(), nZPos);
        }
    }
	
	/**
	 * Handles a finished service: clears music notes, shows any servedFacility dialogue, rewards
	 * each user that was using the service and moves it on.
	 */
	public void facilityOnFinishedServingFacilityUser(PrettyFacility pFacility) 
	{
        if(pFacility.specialFacilityType.equals("MusicPlayer")) 
        {
            Iterator<PrettyObject> it = mMusicNoteArray.iterator();
            while(it.hasNext()) 
            {
                PrettyObject musicNote = it.next();
                DCGraphicEngine.sharedManager().layer().removeChild(musicNote.sprite(), true);
            }
            mMusicNoteArray.removeAllElements();
            // Music volume is restored after a music player silenced it.
            SoundEngine.sharedManager().setVolumeMusicTrack(0.8f);
            System.out.println("music box end");
        }
        
        if(hasDialogue(String.format("%s%d", new Object[] {"servedFacility", pFacility.getDnaID()}))) 
        {
            showDialogue(String.format("%s%d", new Object[] {"servedFacility", pFacility.getDnaID()}), "hideDialogue");
        }

        // Read before the loop, because moving users on can change the facility's queue.
        boolean hasQueueingFacilityUser = pFacility.getFacilityUserQueueAble() && pFacility.getFacilityUserQueueArray().size() != 0; 
		
		// A clone is walked because facilityUserPrepareForNextFacility can take users out of the
		// facility's array.
		Vector<PrettyFacilityUser> fuArray = (Vector<PrettyFacilityUser>)pFacility.getFacilityUserArray().clone();
		for(int i = 0; i < fuArray.size(); i++)
		{
			PrettyFacilityUser aFacilityUser = fuArray.elementAt(i);
			if(aFacilityUser.getFacilityUserState() != FACILITY_USER_STATE.FACILITY_USER_USING_SERVICE) 
				continue;
			
			// Profit adds the service profit times the speed bonus times itemMoneyFactor; e.g. 10
			// profit at speed 2 and factor 1 gives 12, paid out when the user finishes everything.
			aFacilityUser.setProfit(aFacilityUser.getProfit() + 
                getSpeedUpProfit(pFacility.getServiceProfit()) * itemMoneyFactor);
			aFacilityUser.setScore(aFacilityUser.getScore() + getSpeedUpScore(pFacility.getServiceScore()));
			aFacilityUser.finishedServiceAtFacility(pFacility);
			// Exp and score are credited to the stage at once, while money is paid only in
			// facilityUserOnFinishedAllService.
			setExp(mExp + Math.round(pFacility.getServiceFinishedExp()));
			todayExp += pFacility.getServiceFinishedExp();
			addScore(pFacility.getServiceScore());
			todayScore += pFacility.getServiceScore();
			
			facilityUserPrepareForNextFacility(aFacilityUser);
		}
		
		if(hasQueueingFacilityUser) 
		{
		    // Users were queued, so the facility is clicked for them to start the next service.
		    facilityOnClick(pFacility);
		}
		
		if(getIsQuestSystemActived()) 
		{
		    mQuestController.updateCurrentQuests();
		}
	}
	
	public void startBlockerAction(PrettyFacility pFacility) 
	{
	}
	
	public void removeBlockerAction(PrettyFacility pFacility) 
	{
	}
	
	/**
	 * Removal hook for users: frees the facility slot and drops the user from both vectors.
	 */
	public void facilityUserOnRemove(PrettyFacilityUser pFacilityUser) 
	{
		if(pFacilityUser.getFacility() != null) 
		{
			pFacilityUser.getFacility().facilityUserLeft(pFacilityUser);
		}
		
		mStageObjectArray.remove(pFacilityUser);
		mFacilityUserArray.remove(pFacilityUser);
	}
	
	/**
	 * Timeout penalty: adds the timeout exp and score, counts a wasted user and sends characters
	 * home.
	 */
	public void facilityUserOnTimeout(PrettyFacilityUser pFacilityUser) 
	{
		setExp(Math.round(mExp + pFacilityUser.getTimeoutExp()));
		todayExp += pFacilityUser.getTimeoutExp();
		
		// The score never goes below 0; with 30 points and a -50 timeout score, only -30 is
		// applied.
		if(mScore + pFacilityUser.getTimeoutScore() < 0) 
		{
			todayScore += mScore*-1;
			addScore(mScore*-1);
		}
		else 
		{
			todayScore += pFacilityUser.getTimeoutScore();
			addScore(pFacilityUser.getTimeoutScore());
		}
		
		todayWastedFacilityUser++;
		
		if(getIsQuestSystemActived()) 
		{
		    mQuestController.updateCurrentQuests();
		}
		
        if(pFacilityUser.isCharacter()) 
        {
            pFacilityUser.reachDestSignal().removeListener(this);
            facilityUserExit(pFacilityUser);
        }
	    else if(isAutoPlay) 
	    {
	        // Under autoplay a timed-out non-character is clicked, making it disappear.
	        facilityUserOnClick(pFacilityUser);
	    }
	}
	
	/**
	 * Pays the user's collected profit and score when all its services are done, with the perfect
	 * bonus for perfect users.
	 */
	public void facilityUserOnFinishedAllService(PrettyFacilityUser pFacilityUser) 
	{
		float perfectFactor = 1.0f;
		if(pFacilityUser.getPerfect()) 
		{
			todayPerfectFacilityUser++;
			// Perfect users get a percentage bonus, e.g. 10% gives a factor of 1.1.
			perfectFactor = 1.0f + PrettyManager.PERFECT_FACILITY_USER_BONUS_PERCENTAGE/100.0f;
		}
		else 
		{
			todayNormalFacilityUser++;
		}
		
		// Reports a completed action once at least five users have been served today on level 1.
		if(mLevel == 1 && (todayPerfectFacilityUser + todayNormalFacilityUser) >= 5) 
		{
			TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID");
			RootActivity.actionComplete("TJ_SERVE_5_PPL");
		}
		
		// Money is round(profit × perfect factor × money factor); with profit 40, factor 1.1 and
		// 1.0, that is 44.
		addMoney(Math.round(pFacilityUser.getProfit()*perfectFactor*pFacilityUser.getMoneyFactor()));
		todayMoney += Math.round(pFacilityUser.getProfit()*perfectFactor*pFacilityUser.getMoneyFactor());
		addScore(Math.round(pFacilityUser.getScore()*perfectFactor*pFacilityUser.getScoreFactor()));
		todayScore += Math.round(pFacilityUser.getScore()*perfectFactor*pFacilityUser.getScoreFactor());
		setExp(Math.round(mExp + pFacilityUser.getFinishedExp()));
		todayExp += pFacilityUser.getFinishedExp();
		
		if(getIsQuestSystemActived()) 
		{
		    mQuestController.updateCurrentQuests();
		}
		
		if(pFacilityUser.getFacility() != null) 
		{
		    // The reward label shows the raw values, without the perfect bonus or user factors.
		    pFacilityUser.getFacility().showRewardLabel(pFacilityUser.getProfit(), 
		            pFacilityUser.getScore(),
		            pFacilityUser.getFinishedExp());
		}
	}
	
	/**
	 * Refreshes the tip each time it updates: tips stop when the user is done, vanish when a
	 * summoning facility will take it, and otherwise point to the next facility.
	 */
	public void facilityUserOnUpdateTip(PrettyFacilityUser pFacilityUser) 
	{
		if(pFacilityUser == null || !pFacilityUser.isTipOn()) return;
		
		if(pFacilityUser.getFacilityUserState() != FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE
				&& pFacilityUser.getFacilityUserState() != FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY)
		{
			int nextFacilityDNAID = pFacilityUser.getNextFacilityDNAID();
			if(nextFacilityDNAID <= 0)
			{
				pFacilityUser.tipOn(false);
                pFacilityUser.updateTipSignal().removeListener(this);
				return;
			}
			
			if(pFacilityUser.isCharacter()) 
			{
				PrettyFacility nextFacility = findFacilityByDNAID(nextFacilityDNAID);
				if(nextFacility != null && nextFacility.getAutoSummonUser()) 
				{
					pFacilityUser.removeTip();
					return;
				}
			}
			
			facilityUserAnimateTip(pFacilityUser, nextFacilityDNAID);
		}
		else 
		{
			facilityUserAnimateTip(pFacilityUser, 0);
		}
	}
	
	/**
	 * Rebuilds the tip sprite and plays either a blink (waiting for service) or a looping move
	 * toward the nearest next facility.
	 */
	public void facilityUserAnimateTip(PrettyFacilityUser pFacilityUser, int nextFacilityDNAID) 
	{
		if(pFacilityUser == null || !pFacilityUser.isTipOn()) return;
		
		pFacilityUser.removeTip();
		
		if(pFacilityUser.getTipSprite() == null) 
		{ 
			pFacilityUser.initTip();
		}
		
		DCGraphicEngine.sharedManager().layer().addChild(pFacilityUser.getTipSprite(), 9999999);
		pFacilityUser.getTipSprite().setOpacity(0);
		pFacilityUser.getTipSprite().setPosition(pFacilityUser.sprite().getPosition());
		
		if(pFacilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE
				|| pFacilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY) 
		{
			// The blink cycle is on for 0.5 seconds and off for 0.5 seconds, repeating forever.
			CCSequence fadeOutSequence = CCSequence.actions(CCFadeOut.action(0.00f), CCDelayTime.action(0.5f));
			CCSequence delayFadeOut = CCSequence.actions(CCDelayTime.action(0.5f), fadeOutSequence);
			CCSequence fadeInSequence = CCSequence.actions(CCFadeIn.action(0.0f), delayFadeOut);
			
			pFacilityUser.getTipSprite().runAction(CCRepeatForever.action(fadeInSequence));
		}
		else if(pFacilityUser.getFacility() == null || pFacilityUser.getFacility().getDnaID() != nextFacilityDNAID) 
		{
			pFacilityUser.getTipSprite().setOpacity(0);
			
			PrettyFacility destFacility = findNearestAvailableFacility(pFacilityUser.sprite().getPosition(), nextFacilityDNAID);
			
			if(destFacility == null) 
			{   //when there is no available facilities, ex, facilities are all in queue.
				destFacility = findNearestFacility(pFacilityUser.sprite().getPosition(), nextFacilityDNAID);
			}
			
			if(destFacility != null) 
			{   
				// The hint cycle centers the tip, shows it, waits 0.25 seconds, moves to the
				// facility in 0.5 seconds, waits 0.25, hides and waits 0.5, then repeats.
				CCSequence fadeOutSequence = CCSequence.actions(CCFadeOut.action(0.00f), 
						CCDelayTime.action(0.5f));
				CCSequence delayFadeOut = CCSequence.actions(CCDelayTime.action(0.25f), fadeOutSequence);
				CCSequence moveToFacility = CCSequence.actions(CCMoveTo.action(0.5f, 
						CGPoint.ccpAdd(destFacility.sprite().getPosition(), 
								destFacility.getFacilityUserPosOffset())), delayFadeOut);
									
				CCSequence delayMoveFacility = CCSequence.actions(CCDelayTime.action(0.25f), moveToFacility);
				CCSequence fadeInSequence = CCSequence.actions(CCFadeIn.action(0.0f), delayMoveFacility);
				CCSequence finalSeq = CCSequence.actions(CCCallFunc.action(pFacilityUser, "centerTip"), fadeInSequence);
				
				pFacilityUser.getTipSprite().runAction(CCRepeatForever.action(finalSeq));
			}
		}
	}

    /**
     * On arrival a staff serves its facility if it can, keeps waiting when the first user is still
     * walking there, and otherwise frees itself.
     */
    public void staffReachedDestination(PrettyStaff pPrettyStaff) 
    {
        if(pPrettyStaff == null) return;
        
        pPrettyStaff.reachDestSignal().removeListener(this);
        // Acts only if the facility still names this staff, so a trip replaced by another
        // assignment does nothing.
        if(pPrettyStaff.getFacility() != null && pPrettyStaff.getFacility().getStaff() == pPrettyStaff)
        {
            pPrettyStaff.arriveFacility(pPrettyStaff.getFacility());
            
            if(pPrettyStaff.getFacility().getRequireStaffToServe() 
                    && pPrettyStaff.getFacility().getFacilityState() == FACILITY_STATE.FACILITY_AVAILABLE) 
            {
                if(pPrettyStaff.getFacility().canStartService()) 
                {
                    pPrettyStaff.getFacility().startServingFacilityUser(stageTime);
                }
                else 
                {
					if(pPrettyStaff.getFacility().getFacilityUserArray().size() > 0 
							&& pPrettyStaff.getFacility().getFacilityUserArray().elementAt(0).getFacilityUserState() == 
								FACILITY_USER_STATE.FACILITY_USER_GOING_TO_FACILITY) 
					{
						//do nothing
					}
					else 
					{
						pPrettyStaff.getFacility().freeUpStaff();
					}
                }
            }
            else 
            {
                pPrettyStaff.getFacility().freeUpStaff();
            }
        }
    }
    
    /**
     * True only when every facility is AVAILABLE, no users remain, and every staff above level 0
     * is AVAILABLE; staff at level 0 are not yet hired and are ignored.
     */
    public boolean isStageEndable() 
    {
        boolean isEndable = false;
        
        for(int i = 0; i < mFacilityArray.size(); i++)
        {
            PrettyFacility destFacility = mFacilityArray.elementAt(i);
            if(destFacility != null && destFacility.getFacilityState() != FACILITY_STATE.FACILITY_AVAILABLE) 
                return isEndable;
        }
        
        if(mFacilityUserArray.size() <= 0) 
        {
            for(int i = 0; i < mStaffArray.size(); i++)
            {
                PrettyStaff destStaff = mStaffArray.elementAt(i);
                if(destStaff != null && destStaff.getLevel() > 0 
                        && destStaff.getStaffState() != STAFF_STATE.STAFF_AVAILABLE) 
                    return isEndable;
            }
            isEndable = true;
        }
        
        return isEndable;
    }

	/**
	 * Pays for the selected object's upgrade or conversion and applies it; nothing happens if
	 * money or game points fall short.
	 */
	public void purchaseOKCallBack()
    {
		if (selectedObject instanceof PrettyObstacle )
		{
			PrettyObstacle obstacle = (PrettyObstacle) selectedObject;	
            NSDictionary dict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d",obstacle.getUpgradeToFacilityDNAID()));
			// Converting an obstacle costs the level-1 upgrade price of its target facility DNA.
			int requireMoney = dict.getNSNumber("level/1/upgrade/money").intValue();
			int requiredGamePoint = dict.getNSNumber("level/1/upgrade/gamePoint").intValue();
			if (mMoney < requireMoney || GamePointManager.sharedManager().gamePoint() < requiredGamePoint)
				return;
			if (requireMoney > 0)	
				addMoney(requireMoney*-1);
			// modify gold 
			if (requiredGamePoint > 0)
				GamePointManager.sharedManager().spendGamePoint(requiredGamePoint);
			// The new facility shows its upgrade bubble at once, so the player can keep upgrading
			// during preparation.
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
			// Staff are bought the same way; a new staff at level+1 replaces the old one.
			staff = staffUpgrade((PrettyStaff) selectedObject);
            // If a further upgrade is available, show the upgrade option again.
			if (staff.getUpgradeMoney() >= 0 && staff.getUpgradeGamePoint() >= 0)
				staff.showUpgrade();
		}
		// Cleared so a second OK does nothing.
		selectedObject = null;
    }
    
	/**
	 * Opens the purchase view for an obstacle showing its conversion offer during preparation;
	 * other states ignore clicks.
	 */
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
					// A view already on screen is reused, so repeated clicks do not stack views.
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
    
	/**
	 * Central click handler: music player, blocker toggle, skin preview, upgrade purchase, or
	 * summoning staff and starting service, in that order.
	 */
	public void facilityOnClick(PrettyFacility facility)
    {
		if (DCGraphicEngine.sharedManager().isPausing())
			return;
        
		// Starting a music player uses one of its uses: maxUserCount is its remaining uses, so 2
		// allows two plays a day.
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
		if (facility.specialFacilityType.equals("Blocker") && stageState != STAGE_STATE.STAGE_PREPARE)
		{
			// Each tap toggles the blocker; turning it on uses one of its uses, turning it off is
			// free.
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
		// While a skin is being previewed, tapping a facility of that type swaps it to the
		// selected skin, or back to its old skin if it already uses it.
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
		// A facility showing an upgrade opens the purchase view instead of serving.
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
                    // Facilities that need staff get the nearest free one; the first waiting user
                    // is told service is coming.
                    PrettyStaff staff = findNearestStaffFromFacility(facility);
                    if (staff != null)
                    {
                        SoundEngine.sharedManager().playSoundEffect("bubble.wav");
                        summonStaffToFacility(staff,facility);
                        if (facility.getFacilityUserArray().size() > 0)
                        {
                            PrettyFacilityUser firstUser = facility.getFacilityUserArray().elementAt(0);
                            if (firstUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE
                                    || firstUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY)
                            {
                                firstUser.serviceComing();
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
    
	/**
	 * Opens the upgrade purchase view for a facility and remembers it as the selection for
	 * purchaseOKCallBack.
	 */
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
    
	/**
	 * Click on a user acts for its state: waiting users click their facility, timed-out
	 * non-characters vanish, users in service trigger a fast tap.
	 */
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
    
	/**
	 * Shows the hire or upgrade offer for a staff showing its upgrade bubble.
	 */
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
                // Level 0 staff are not yet hired, so the title reads hire and the label shows
                // Lv1.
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
    
	/**
	 * While a waiting user is dragged, snaps it onto the nearest facility it could enter and plays
	 * a sound when the snap point changes.
	 */
	public void facilityUserOnDrag(PrettyFacilityUser facilityUser)
	{
		if (DCGraphicEngine.sharedManager().isPausing())
			return;
        
		if (facilityUser == null)
			return;
        
		if (facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY || facilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY)
		{
			PrettyFacility facility = findFacilityByDNAID(facilityUser.getNextFacilityDNAID());
			// Users headed for a summoning facility may not be dragged unless autoplay is on, so
			// the drag is ended at once.
			if (facility != null && facility.getAutoSummonUser() && !this.isAutoPlay)
				facilityUser.dragEnd();
			
			if (facilityUser.sprite() == null)
                return;
            
			PrettyFacility sf = checkSnappingFacility(facilityUser);
			if (sf != null)
			{
				if (facilityUser.getSnappingPosition().x != (sf.sprite().getPosition().x+sf.getFacilityUserPosOffset().x) || facilityUser.getSnappingPosition().y != (sf.sprite().getPosition().y+sf.getFacilityUserPosOffset().y))
				{
					SoundEngine.sharedManager().playSoundEffect("dragSnap.wav");
				}
                
				facilityUser.sprite().setPosition(CGPoint.make(sf.sprite().getPosition().x+sf.getFacilityUserPosOffset().x, sf.sprite().getPosition().y+ sf.facilityUserPosOffset.y));
				facilityUser.setSnappingPosition(facilityUser.sprite().getPosition());
			}
			else
			{
				// A zero snapping position marks that the user is not snapped.
				facilityUser.setSnappingPosition(CGPoint.zero());
			}
		}
	}
    
	/**
	 * On drop, enters the snapped facility if both sides accept; otherwise, or while paused, puts
	 * the user back.
	 */
	public void facilityUserOnDragEnd(PrettyFacilityUser facilityUser)
	{
		// Depth is recomputed first because dragging had raised it.
		updateObjectZ(facilityUser);
        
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
					// On success the pet walks to the facility's pet offset.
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
		// Creates the profile's "stage" dict and this stage's entry when missing; profiles are
		// saved even when nothing was added.
		boolean needSave = false;
		
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		if (profile != null)
		{
		    if (profile.dict().objectForKey("stage") == null)
		    {
		    	NSMutableDictionary stageDict = new NSMutableDictionary();
		    	stageDict.setObject("1.3.0", "version");		    	
		    	profile.dict().setObject(stageDict, "stage");
				needSave = true;
		    }

	    	NSMutableDictionary stageDict = (NSMutableDictionary)profile.dict().objectForKey("stage");
	    	if (stageDict.objectForKey(String.format("%d", mDnaID)) == null)
	    	{
	    		NSMutableDictionary stageDNADict = new NSMutableDictionary();
		    	stageDict.setObject(stageDNADict, String.format("%d", mDnaID));
		    	profile.dict().setObject(stageDict, "stage");
				needSave = true;
	    	}
			DCProfileManager.sharedManager().saveAllProfiles();
		}
		return needSave;
		
	}
	
	/** Init stage part of profile with fields default value
	 * 
	 */
	public void initStageData()
	{
		// Fills missing stage fields with defaults; expects the stage entry that
		// initStageInProfile creates.
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		NSMutableDictionary stageDNADict = (NSMutableDictionary)profile.dict().getData(String.format("stage/%d", mDnaID));
		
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
		
		// initMoney is added to whatever money is saved; loadStageFromProfile calls this only when
		// the stage has no saved changes, which is its first load.
		int initMoney = 0;
		if (PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/initMoney", mDnaID)) != null)
		{
			initMoney = ((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/initMoney", mDnaID))).intValue();
		}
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

	// function to load stage data from profile (including loading changes)
	public void loadStageFromProfile()
	{
		// Restores the stage from the profile: game values, then the object layout, then the
		// special facility use counts.
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		if(profile != null)
		{
			// check if the user have been in the stage before
			NSMutableDictionary stageDict = (NSMutableDictionary)profile.dict().objectForKey("stage");
			NSMutableDictionary stageDNADict = (NSMutableDictionary)profile.dict().getData(String.format("stage/%d", mDnaID));
			// A stage seen before goes through version upgrade; a new one is created in the
			// profile.
			if (stageDict != null && stageDNADict != null)
				updateStageProfile(stageDict);
			else
			{
				System.out.println("new arrival to this stage");
				initStageInProfile();
			}
				
			setScore(((NSNumber)profile.dict().objectForKey("score", new NSNumber(0.0))).floatValue());
			
			//restore data
			stageDict = (NSMutableDictionary)profile.dict().objectForKey("stage");
			stageDNADict = (NSMutableDictionary)stageDict.objectForKey(String.format("%d", mDnaID));
			
			// No saved "changes" means the stage was never saved, so defaults are written before
			// reading.
			NSDictionary changes = (NSDictionary)stageDNADict.objectForKey("changes");
			if(changes == null){
				initStageData();
			}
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
			// Reads the key spelled todayWastedfacilityUser, as saveStageGameDataToProfile writes
			// it; both sides must use the same spelling.
			todayWastedFacilityUser = ((NSNumber)stageDNADict.objectForKey("todayWastedfacilityUser", new NSNumber(0.0))).intValue();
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
			
			mMusicPlayerUsedCount = ((NSNumber)stageDNADict.objectForKey("musicPlayerUsedCount", new NSNumber(0.0))).intValue();
			mBlockerUsedCount = ((NSNumber)stageDNADict.objectForKey("blockerUsedCount", new NSNumber(0.0))).intValue();
			mIsEntryBlocked = ((NSNumber)stageDNADict.objectForKey("blockerState", NSNumber.numberWithBoolean(false))).boolValue();
			
			for (PrettyFacility facility : mFacilityArray)
			{
				if (facility.getSpecialFacilityType().equals("MusicPlayer"))
				{
					// Facilities rebuilt at full uses lose the uses already spent today.
					facility.setMaxUserCount(facility.getMaxUserCount() - mMusicPlayerUsedCount);
					restoreMusicBoxCount(facility);
				}
				if (facility.specialFacilityType.equals("Blocker"))
				{
					facility.setMaxUserCount(facility.getMaxUserCount() - mBlockerUsedCount);
					// The blocker is restored to its saved on or off state through the hooks.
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
		// Runs the version upgrade hook only when the saved version differs from "1.3.0"; a
		// missing version counts as "0".
		if (pStageDict != null)
		{
			String version = (String)pStageDict.objectForKey("version", "0");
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
		// Saves numbers first, then the object snapshot.
		saveStageGameDataToProfile();
		saveStageObjectsToProfile();
	}
	
	// function to save stage game data (including money, level, day, todayScore, todayMoney, todayExp, perfect/normal/wasted user of today)
	public void saveStageGameDataToProfile()
	{
		// Writes the stage's game values and the global score into the profile and saves all
		// profiles.
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		if(profile != null)
		{
			/////////////////// Check if this profile has data for this dna
			// if not found, use default data to initiate the profile instead
			if (profile.dict().getData(String.format("stage/%d", mDnaID)) == null)
			{
				// A missing stage entry is created first so the writes below have a target.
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
			
			stageDict.setObject(stageDNADict, String.format("%d", mDnaID));
			profile.dict().setObject(stageDict, "stage");
			profile.dict().setObject(new NSNumber(mScore), "score");
			
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	}
	
	// function to save all objects in the stage (including obstacle, facility and staff)
	public void saveStageObjectsToProfile()
	{
		// Snapshots every obstacle, facility and staff in the same format applyChangesToStage
		// reads, and updates the shared levels.
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		if(profile != null)
		{
			NSMutableDictionary changesDict = new NSMutableDictionary();
			
			////////////////////// Save Obstacle Data
			NSMutableArray obstacleArray = new NSMutableArray();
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
					tDict.setObject(new NSNumber(facility.getId()), "ID");
					tDict.setObject(new NSNumber(facility.getStartingPosition().x), "x");
					tDict.setObject(new NSNumber(facility.getStartingPosition().y), "y");
					
					///////////////// saving sprite for store view
					NSNumber isStoreView = (NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/" + mDnaID + "/isStoreView");
					if (isStoreView != null && isStoreView.boolValue())
						tDict.setObject(facility.getImageName(), "spriteFileName");				
					
					facilityArray.addObject(tDict);
					
					//////////////// save shared level profile data if condition allows //////////////////
					boolean shareLv;
					
					if (PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d/shareLevelBetweenStages", facility.getDnaID())) != null)
						shareLv = ((NSNumber)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d/shareLevelBetweenStages", facility.getDnaID()))).boolValue();
					else
					{
						shareLv = false;	
					}
					
					// A shared level only rises: it is set when absent or lower, and stored as a
					// String for sharedFacilityLevel to parse.
					if (shareLv && facility.getLevel() > 0)
					{
						if(sharedFacility.getData(String.format("%d", facility.getDnaID())) == null)
						{
							sharedFacility.setObject(String.format("%d", facility.getLevel()), String.format("%d", facility.getDnaID()));
						}
						else
						{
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
							// Shared staff levels follow the same only-rise rule, also stored as
							// Strings.
							if (staff.getLevel() > 0)
							{
								if(sharedStaff.getData(String.format("%d", staff.getDnaID())) == null)
								{
									sharedStaff.setObject(String.format("%d", staff.getLevel()), String.format("%d", staff.getDnaID()));
								}
								else
								{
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
			NSMutableDictionary stageDNADict = (NSMutableDictionary)stageDict.objectForKey(String.format("%d", mDnaID));
			
			// Stored as "changes" in this stage's entry, which loadStageFromProfile replays next
			// time.
			stageDNADict.setObject(changesDict, "changes");
			
			DCProfileManager.sharedManager().saveAllProfiles();
		}
	}
        
	/**
	 * A dialogue shows only if the DNA defines it for this stage and level and the profile has
	 * neither the level's skip mark nor a seen mark for this type.
	 */
	public boolean hasDialogue(String dialogueType)
	{
		if (PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level/%d/dialogue/%s", mDnaID, mLevel, dialogueType)) != null)
		{
			DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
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
			
			// Marks the dialogue seen before it shows, so it appears once per profile.
			dialogueDict.setObject("1", String.format("%d.%d-%s", mDnaID, mLevel, dialogueType));
			profile.dict().setObject(dialogueDict, "dialogue");

			DCProfileManager.sharedManager().saveAllProfiles();
		}
		
		if (dialogueView != null)
			dialogueView.removeView();
		
		// The dialogue view is built with its type, and its OK button calls the given selector on
		// the stage.
		dialogueView = (CCStageDialogueView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageDialogueView", new Class<?>[]{String.class}, new Object[]{dialogueType});
		dialogueView.setStageViewController(stageViewController);
		dialogueView.setDialogueOKBtnSelector(selector);
		dialogueView.showView();
	}
	
	/**
	 * Runs on the UI thread: marks every dialogue of this stage level as skipped and closes the
	 * current one.
	 */
	public void skipDialogue() {
		
		if (stageViewController != null)
		{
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
	
	/**
	 * Closing a dialogue resumes the engine; in preparation, card unlocks are also checked.
	 */
	public void hideDialogue()
	{
		if (dialogueView != null)
			dialogueView.hideDialogueView();
		
		if (stageState == STAGE_STATE.STAGE_PREPARE)
			handleUnlockCard();

		DCGraphicEngine.sharedManager().resume();
	}

	public boolean isMusicPlayerActive()
	{
		return mMusicNoteArray != null && mMusicNoteArray.size() != 0;
	}
	
	/**
	 * Cancels the upgrade bubbles of visible obstacles, facilities and staff only.
	 */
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
				// When the change count reaches the owned inventory, facilities not yet in this
				// skin show a purchase bubble; below it they show an arrow; e.g. inventory 2 with
				// 2 changes shows purchase bubbles.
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
				if (facility.getImageName().equals(skin.getImageName()) == false)
					facility.hideBubble();
			}
		}
	}


	/**
	 * Shop tab with facility and obstacle offers: staff are hidden and offers shown, then the shop
	 * state is set.
	 */
	public void showAllFacilityUpgradeBubble()
	{
		// Shop is shown
		if(UpgradeView != null) {
			if(UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
			//Shop is re skin open, restore
				UpgradeView.restoreSkin();
		}
		hideStaff();

		//Show Obstacle
		for(int i = 0; i < mObstacleArray.size();i++)
		{
			PrettyObstacle obstacle = mObstacleArray.elementAt(i);
			if(obstacle != null)
			{
				if (obstacle != null && mLevel >= obstacle.getUpgradeLevelPrerequisite())
				{
					obstacle.showFacilityUpgrade();
				}
			}
		}

		// Show facility upgrades
		for(int i = 0; i < mFacilityArray.size();i++)
		{
			PrettyFacility facility = mFacilityArray.elementAt(i);
			if(facility != null)
			{
				if(facility.getUpgradeMoney() >= 0 && facility.getUpgradeGamePoint() >= 0)
					facility.showFacilityUpgrade();
			}
		}

		if(UpgradeView != null) {
			UpgradeView.shopState = SHOP_STATE.SHOP_STAFF;
		}
	}

	/**
	 * Shop tab with staff offers: staff reappear at their positions with upgrade bubbles, then the
	 * shop state is set.
	 */
	public void showAllStaffUpgradeBubble()
	{
		// Shop is shown
		if(UpgradeView != null) {
			if(UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
			//Shop is re skin open, restore
				UpgradeView.restoreSkin();
		}
		showStaff();
		// show staff status
		for(int i = 0; i < mStaffArray.size();i++)
		{
			PrettyStaff staff = mStaffArray.elementAt(i);
			if(staff != null)
			{
				staff.stopAnimation();
				staff.resetPosition();
				if(staff.getUpgradeMoney() >= 0 && staff.getUpgradeGamePoint() >= 0)
					staff.showUpgrade();
			}
		}

		if(UpgradeView != null) {
			UpgradeView.shopState = SHOP_STATE.SHOP_FACILITY;
		}
	}

	/**
	 * Hides every staff and marks it hidden so it cannot act.
	 */
	public void hideStaff(){
		for(int i = 0; i < mStaffArray.size();i++)
		{
			PrettyStaff staff = mStaffArray.elementAt(i);
			if(staff != null)
			{
				staff.sprite().setVisible(false);
				staff.staffState = STAFF_STATE.STAFF_HIDDEN;
				Log.d("store","  " +staff.sprite().getVisible());
			}
		}
	}
	
	/**
	 * Only hired staff (level 1 or more) are shown and made available again.
	 */
	public void showStaff(){
		for(int i = 0; i < mStaffArray.size();i++)
		{
			PrettyStaff staff = mStaffArray.elementAt(i);
			if(staff != null)
				if(staff.getLevel() >= 1){
					staff.sprite().setVisible(true);
					staff.staffState = STAFF_STATE.STAFF_AVAILABLE;
				}
		}
	}
	
	public boolean getIsQuestSystemActived()
	{
		// The quest system is active only when the stage DNA enables it and the local switch
		// allows it.
		return  this.isUsingQuestSystem && this.isQuestSystemEnabled; 
	}
	
	/**
	 * Starts a new daily challenge: clears current quests, picks a random eligible one, and shows
	 * it; returns false when none is eligible.
	 */
	public boolean prepareDailyChallenge()
	{
		boolean hasAvailableQuest = false;
		Log.d("Quest System","prepareDailyChallenge");
		// Remove all quests aka start a new day
		mQuestController.clearCurrentQuests();
		

		
		// Prepare Daily Challenge
		QuestItem q = mQuestController.getRandomEligibleQuest();

		if(q != null)
		{
			hasAvailableQuest = true;
			q.setQuestDelegate(this);
			q.setMarked(false);
			q.setNotified(false);
			mQuestController.addToCurrentQuests(q);
			// Show the first quest directly
			showQuestReportView(q);
			
		}
		return hasAvailableQuest;
	}
	
	public void clearDailyChallenge()
	{
		// Remove all quests aka start a new day
		mQuestController.clearCurrentQuests();
	}
	
	/**
	 * Pauses the engine and shows the first active quest's progress.
	 */
	public void showQuestProgress()
	{
		if (mQuestController.getActiveQuests().size() > 0)
		{
			QuestItem q = mQuestController.getActiveQuests().elementAt(0);
			pauseGame();
			showQuestReportView(q);
		}
	}
	
	/**
	 * Evaluates one condition code against the stage's current values; unknown codes return a
	 * default state.
	 */
	public QuestConditionState checkQuestConditionState(String command,NSNumber qty)
	{
		QuestConditionState state = new QuestConditionState();
		
		if (command.equals("lvl"))		//Level Require
		{
			state.progress = mLevel;
			state.maxprogress = qty.intValue();
			state.complete = mLevel >= qty.intValue();
			state.fail = false;
			state.reportFail = false;		
		}
		else if (command.equals("lvh"))		//Level at most
		{
			state.progress = mLevel;
			state.maxprogress = qty.intValue();
			state.complete = mLevel <= qty.intValue();
			state.fail = false;
			state.reportFail = false;		
		}
		else if (command.equals("lv"))		//Level exact
		{
			state.progress = mLevel;
			state.maxprogress = qty.intValue();
			state.complete = mLevel == qty.intValue();
			state.fail = false;
			state.reportFail = false;		
		}
		else if (command.equals("scorel"))		//Score Low
		{
			state.progress = mScore;
			state.maxprogress = qty.floatValue();
			state.complete = mScore >= qty.floatValue();
			state.fail = false;
			state.reportFail = false;		
		}
		else if (command.equals("scoreh"))		//Score High
		{
			state.progress = mScore;
			state.maxprogress = qty.floatValue();
			state.complete = mScore <= qty.floatValue();
			state.fail = false;
			state.reportFail = false;		
		}
		else if (command.equals("service")) 	//service X user AT LEAST
		{
			state.progress = todayNormalFacilityUser + todayPerfectFacilityUser;
			state.maxprogress = qty.intValue();
			state.complete = (todayNormalFacilityUser + todayPerfectFacilityUser >= qty.intValue());
			// Count-based goals fail only on the result screen; during the day they stay open.
			if (stageState == STAGE_STATE.STAGE_RESULT)
				state.fail = !state.complete;
			else
				state.fail = false;
			state.reportFail = false;
			state.reportComplete = true;
			// customdata fills the quest text pattern with the target, the current value and the
			// target again.
			state.customdata = String.format((String) PrettyManager.sharedManager().getDNADict("QuestDNADict.plist").getData("questStringDict/service"),qty.intValue(),todayNormalFacilityUser + todayPerfectFacilityUser,qty.intValue());
		}
		else if (command.equals("maxangry"))	//Max angry customer TODAY
		{
			state.progress = todayWastedFacilityUser;
			state.maxprogress = qty.intValue();
			// Angry-customer limits fail at once when reached: a limit of 3 fails on the third
			// wasted user.
			state.complete = todayWastedFacilityUser < qty.intValue();
			state.fail = !state.complete;
			state.reportFail = true;
			state.reportComplete = false;
			state.customdata = String.format((String) PrettyManager.sharedManager().getDNADict("QuestDNADict.plist").getData("questStringDict/maxangry"),qty.intValue(),todayWastedFacilityUser,qty.intValue());
		}
		else if (command.equals("money_gain"))	//Money gain TODAY
		{
			state.progress = todayMoney;
			state.maxprogress = qty.intValue();
			state.complete = todayMoney >= qty.intValue();
			if (stageState == STAGE_STATE.STAGE_RESULT)
				state.fail = !state.complete;
			else
				state.fail = false;
			state.reportFail = false;
			state.reportComplete = true;
			state.customdata = String.format((String) PrettyManager.sharedManager().getDNADict("QuestDNADict.plist").getData("questStringDict/money_gain"),qty.intValue(),Math.min(todayMoney,qty.intValue()),qty.intValue());
		}
		else if (command.equals("score_gain"))	//Score gain TODAY
		{
			state.progress = todayScore;
			state.maxprogress = qty.floatValue();
			state.complete = todayScore >= qty.floatValue();
			if (stageState == STAGE_STATE.STAGE_RESULT)
				state.fail = !state.complete;
			else
				state.fail = false;
			state.reportFail = false;
			state.reportComplete = false;
			state.customdata = String.format((String) PrettyManager.sharedManager().getDNADict("QuestDNADict.plist").getData("questStringDict/score_gain"),qty.floatValue(),Math.min(todayScore,qty.floatValue()),qty.floatValue());
		}
		else if (command.equals("musicbox"))	//Music box used fewer than qty times TODAY
		{
			state.progress = mMusicPlayerUsedCount;
			state.maxprogress = qty.intValue();
			// Music box use must stay below qty; reaching it fails the quest.
			state.complete = mMusicPlayerUsedCount < qty.intValue();
			state.fail = !state.complete;
			state.reportFail = true;
			state.reportComplete = false;
			state.customdata = String.format((String) PrettyManager.sharedManager().getDNADict("QuestDNADict.plist").getData("questStringDict/musicbox") , qty.intValue(),mMusicPlayerUsedCount,qty.intValue());
		}
		
		
		return state;
	}
	
	/**
	 * Called by a quest when it completes; shows a success notification.
	 */
	@Override
	public void notifyQuestComplete(QuestItem quest) {
		//Complete quest notification
		Log.d("Quest System",String.format("QUEST ID:%s Completed",quest.getQuestId()));
		Class<?>[] params = new Class<?>[1];
		params[0] = boolean.class;
		CCNode notification = (CCNode)AutoClass.newInstance("com.velvovan.prettytemplate.QuestSystem.PrettyQuestNotification",params,new Object[]{true});
		DCGraphicEngine.sharedManager().layer().addChild(notification,10000);
	}

	/**
	 * Shows a failure notification, built the same way with false.
	 */
	@Override
	public void notifyQuestFail(QuestItem quest) {
		//Fail quest notification
		Log.d("Quest System",String.format("QUEST ID:%s Fail",quest.getQuestId()));
		Class<?>[] params = new Class<?>[1];
		params[0] = boolean.class;
		CCNode notification = (CCNode)AutoClass.newInstance("com.velvovan.prettytemplate.QuestSystem.PrettyQuestNotification",params,new Object[]{false});
		DCGraphicEngine.sharedManager().layer().addChild(notification,10000);
	}

	/**
	 * Conditions are comma-separated command:qty pairs, and all must be met; e.g.
	 * "lvl:5,maxangry:3" needs level 5 or more and fewer than 3 angry users.
	 */
	@Override
	public boolean questConditionFinished(String condition) {
		
		String[] conditions;
		conditions = condition.split(",");
		
		boolean result = true;
		
		for (int i = 0;i < conditions.length;i++)
		{
			String[] conditionSplit = conditions[i].split(":");
			
			String command = conditionSplit[0];
			NSNumber qty = (NSNumber) NSNumber.numberWithDouble(Double.parseDouble(conditionSplit[1]));
			result &= checkQuestConditionState(command, qty).complete;
			
		}

		return result;
	}

	/**
	 * Same parsing as questConditionFinished, returning the state of each condition in order.
	 */
	@Override
	public Vector<QuestConditionState> questConditionState(String condition) {
		
		String[] conditions;
		conditions = condition.split(",");
		
		Vector<QuestConditionState> output = new Vector<QuestConditionState>();
		
		for (int i = 0;i < conditions.length;i++)
		{
			String[] conditionSplit = conditions[i].split(":");
			
			String command = conditionSplit[0];
			NSNumber qty = (NSNumber) NSNumber.numberWithDouble(Double.parseDouble(conditionSplit[1]));
			QuestConditionState iState = checkQuestConditionState(command, qty);
			output.add(iState);
		}

		return output;
	}

	/**
	 * Rewards are comma-separated codes, optionally with :qty; a code without a quantity gets 0.
	 */
	@Override
	public void markQuestComplete(QuestItem quest) {

		String[] rewardcodes;
		rewardcodes = quest.getRewardCode().split(",");
		
		for (int i = 0;i < rewardcodes.length;i++)
		{
			NSNumber qty = (NSNumber) NSNumber.numberWithInt(0L);
			String code = rewardcodes[i];
			
			if (code.contains(":"))
			{
				String[] codesplit =  rewardcodes[i].split(":");
				code = codesplit[0];
				qty = (NSNumber) NSNumber.numberWithDouble(Double.parseDouble(codesplit[1]));
				
			}
			
			parseReward(code, qty);
		}
		
	}
	
	/**
	 * "coin" adds money, "pp" adds game points, "score" adds score; other codes are ignored.
	 */
	public void parseReward(String command,NSNumber qty)
	{

		if (command.equals("coin"))
		{
			addMoney(qty.intValue());
		}
		else if (command.equals("pp"))
		{
			GamePointManager.sharedManager().addGamePoint(qty.intValue());
		}
		else if (command.equals("score"))
		{
			addScore(qty.floatValue());
		}
		
	}
	
	/**
	 * At day end, checks the first active quest, shows its report, and continues to the next day
	 * when the report closes.
	 */
	public void showDayEndQuestReportView()
	{
		if(getIsQuestSystemActived())
		{
			if (mQuestController.getActiveQuests().size() > 0)
			{
				QuestItem curQuest = mQuestController.getActiveQuests().elementAt(0);
				reportView.hideView();
				
				// Fail or complete is checked here
				mQuestController.markCompletedQuests();
				
				showQuestReportView(curQuest);
				
				questReportView.showResultAnim();
				questReportView.setTarget(this);
				questReportView.setCloseSEL("stageNextDay");
			}
		}
	}
	
	/**
	 * Shows a quest report that opens the new-day banner when closed, and blocks frame updates
	 * while it is shown.
	 */
	public void showDayStartQuestReportView(QuestItem q)
	{
		
		if (questReportView != null)
		{
			questReportView.removeView();
			questReportView = null;
		}
		
		// Show Quest
		Class<?>[] params = new Class<?>[3];
		params[0] = QuestItem.class;
		params[1] = PrettyQuestController.class;
		params[2] = StageViewController.class;
		
		questReportView = (PrettyQuestReport)AutoClass.newInstance("com.velvovan.prettytemplate.QuestSystem.PrettyQuestReport",params,new Object[]{q,mQuestController,stageViewController});
		questReportView.withDimBackGroundShown(true);
		questReportView.setTarget(this);
		questReportView.setCloseSEL("showNewDayView");
		questReportView.showView();
		
		isPlayingAnimation = true;
	}
	
	/**
	 * Same report without a close callback; frame updates stay blocked until something clears
	 * isPlayingAnimation.
	 */
	public void showQuestReportView(QuestItem q)
	{
		
		if (questReportView != null)
		{
			questReportView.removeView();
			questReportView = null;
		}
		
		// Show Quest
		Class<?>[] params = new Class<?>[3];
		params[0] = QuestItem.class;
		params[1] = PrettyQuestController.class;
		params[2] = StageViewController.class;
		
		questReportView = (PrettyQuestReport)AutoClass.newInstance("com.velvovan.prettytemplate.QuestSystem.PrettyQuestReport",params,new Object[]{q,mQuestController,stageViewController});
		questReportView.withDimBackGroundShown(true);
		questReportView.setTarget(null);
		questReportView.setCloseSEL(null);
		questReportView.showView();
		
		isPlayingAnimation = true;
	}
	
	/**
	 * Cards are numbered 1 to the card count; a card whose every condition holds is unlocked at
	 * its current level plus one.
	 */
	public void checkUnlockCard()
	{
		for (int i = 0;i < PrettyCardCollectionManager.sharedManager().getNumberOfCards();i++)
		{
			PrettyCardCollectionContainer iCard = PrettyCardCollectionManager.sharedManager().getCardWithDNAID(i+1);
			
			boolean fulfilled = true;
			String condition = iCard.getCardUnlockReq();
			
			String[] conditions;
			conditions = condition.split(",");
			
			for (int j = 0; j < conditions.length;j++)
			{
				NSNumber qty = (NSNumber) NSNumber.numberWithInt(0L);
				String command = conditions[j];
				
				if (command.contains(":"))
				{
					String[] conditionsplit =  command.split(":");
					
					command = conditionsplit[0];
					qty = (NSNumber) NSNumber.numberWithDouble(Double.parseDouble(conditionsplit[1]));
				}
				
				fulfilled &= checkUnlockCondition(command,qty);
			}
			
			if (fulfilled)
			{
				PrettyCardCollectionManager.sharedManager().unlockCardWithDNAID(i+1,iCard.getLevel() + 1);
			}
		}
	}
	
	/**
	 * Card condition codes; "NA" and unknown codes never pass.
	 */
	public boolean checkUnlockCondition(String command,NSNumber qty)
	{
		boolean result = true;
		
		if (command.equals("NA"))
		{
			result = false;
		}
		else if (command.equals("level"))
		{
			result = mLevel >= qty.intValue();
		}
		else if (command.equals("staff"))
		{
			// "staff" passes only if the first staff with that DNA ID is hired (level above 0);
			// having no such staff fails.
			for (int i = 0; i < mStaffArray.size(); i++)
			{
				PrettyStaff tStaff = mStaffArray.elementAt(i);
				if (tStaff.getDnaID() == qty.intValue())
				{
					if (tStaff.getLevel() <= 0)
					{
						result = false;
					}
					return result;
				}
			}
			
			result = false;
		}
		else if (command.equals("rank_s_quest"))
		{
			// Challenge counts come from the system profile; a missing dict or key counts as 0.
			DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
			NSMutableDictionary iDict;
			
			if (sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") == null)
			{
				iDict = new NSMutableDictionary();
			}
			else
			{
				iDict = (NSMutableDictionary)sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
			}
			
			int currentValue = ((NSNumber)iDict.objectForKey(String.format("%s_s","DATA_CHALLENGE_RANK_COMPLETED"),NSNumber.numberWithInt(0L))).intValue();
			
			result = currentValue >= qty.intValue();
		}
		
		else if (command.equals("rank_a_quest"))
		{
			DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
			NSMutableDictionary iDict;
			
			if (sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") == null)
			{
				iDict = new NSMutableDictionary();
			}
			else
			{
				iDict = (NSMutableDictionary)sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
			}
			
			int currentValue = ((NSNumber)iDict.objectForKey(String.format("%s_a","DATA_CHALLENGE_RANK_COMPLETED"),NSNumber.numberWithInt(0L))).intValue();
			
			result = currentValue >= qty.intValue();
		}
		
		else if (command.equals("rank_b_quest"))
		{
			DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
			NSMutableDictionary iDict;
			
			if (sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") == null)
			{
				iDict = new NSMutableDictionary();
			}
			else
			{
				iDict = (NSMutableDictionary)sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
			}
			
			int currentValue = ((NSNumber)iDict.objectForKey(String.format("%s_b","DATA_CHALLENGE_RANK_COMPLETED"),NSNumber.numberWithInt(0L))).intValue();
			
			result = currentValue >= qty.intValue();
		}
		
		else if (command.equals("rank_c_quest"))
		{
			DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
			NSMutableDictionary iDict;
			
			if (sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") == null)
			{
				iDict = new NSMutableDictionary();
			}
			else
			{
				iDict = (NSMutableDictionary)sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
			}
			
			int currentValue = ((NSNumber)iDict.objectForKey(String.format("%s_c","DATA_CHALLENGE_RANK_COMPLETED"),NSNumber.numberWithInt(0L))).intValue();
			
			result = currentValue >= qty.intValue();
		}
		
		else if (command.equals("complete_quest"))
		{
			DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
			NSMutableDictionary iDict;
			
			if (sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") == null)
			{
				iDict = new NSMutableDictionary();
			}
			else
			{
				iDict = (NSMutableDictionary)sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
			}
			
			int currentValue = ((NSNumber)iDict.objectForKey("DATA_CHALLENGE_COMPLETED",NSNumber.numberWithInt(0L))).intValue();
			
			result = currentValue >= qty.intValue();
		}
		else
		{
			// Unknown condition
			result = false;
		}
		
		
		return result;
	}
	
	/**
	 * Plays the card unlock animation at most once per request and clears the request.
	 */
	public void checkShouldShowUnlockCardAnim()
	{
		if (PrettyCardCollectionManager.sharedManager().getShouldShowUnlockCardAnim())
		{
			showUnlockCardAnim();
			PrettyCardCollectionManager.sharedManager().setShouldShowUnlockCardAnim(false);
		}
	}
	
	/**
	 * Empty hook run by checkShouldShowUnlockCardAnim; override it to play the animation.
	 */
	public void showUnlockCardAnim()
	{
		//override me!
	};
	
	/**
	 * Card unlocks are checked only on stages that use the card system.
	 */
	public void handleUnlockCard()
	{
		if (isUsingCardSystem)
		{
			checkUnlockCard();
			checkShouldShowUnlockCardAnim();	
		}
	}
	public boolean showRateApp()
	{
		// Delegates the rate-app decision to the activity's rater, using the current level and
		// day.
		return ((RootActivity)NSObject.sharedActivity).appRater.checkCondition(mLevel, mDay) ;
	}

}
