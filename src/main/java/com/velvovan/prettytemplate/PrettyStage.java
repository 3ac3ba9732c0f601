package com.velvovan.prettytemplate;
import android.util.Log;
import com.velvovan.PathFindingSystem.PathMap;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GameObject;
import com.velvovan.dcgt.newday.CCNewDay;
import com.velvovan.dcgt.stage.CCStageDialogueView;
import com.velvovan.dcgt.stage.CCStageMenuBar;
import com.velvovan.dcgt.stage.CCStagePauseView;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.dcgt.stage.CCStageReportView;
import com.velvovan.dcgt.stage.CCStageUpgradeView;
import com.velvovan.dcgt.stage.CCStageVIPPopUpView;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestController;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestReport;
import com.velvovan.prettytemplate.QuestSystem.QuestItemProtocol;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.Vector;
import org.cocos2d.types.CGPoint;

/**
 * One playable stage, built from the "StageDNA.plist" entry for mDnaID and the current profile. It
 * owns the facilities, users, generators, staff, obstacles and music notes of the stage, plus the
 * stage menu bar.
 */
public class PrettyStage implements QuestItemProtocol{
	public static final boolean DRAW_MAP = false;
	public static final String STAGE_DNA_FILE = "StageDNA.plist";	
	public static final String STAGE_PROFILE_VERSION = "1.3.0";
	public static final int DEBUG_MAX_LEVEL = 14;
	public static final boolean DEBUG_SKIP = false;
	public static final String VIP_SHOWN_COUNT_KEY = "VIPShowncountKey";
	public static final String preStartDialogue = "preStart";
	public static final String preparationDialogue = "prepare";
	public static final String startedDialogue = "started";
	public StageViewController stageViewController = null;
	public static final int VIP_SHOWN_TIMES = 2;
	public boolean hasLevelUp = false;
	public boolean willShowRateApp = false;
	
	public PathMap map = null;
	public boolean mBPause = false;
	public boolean mIsVIPDay = false;
	public int mMusicPlayerUsedCount = 0;
	public int mBlockerUsedCount = 0;		// number of blockers used
	public boolean mIsEntryBlocked = false;	// Entry Blocker for block the entrance at stage
	public Vector<PrettyFacility> mFacilityArray; // container for places
	public Vector<PrettyFacilityUser> mFacilityUserArray;
	public Vector<PrettyFacilityUser> mFacilityUserPool;
	public Vector<PrettyFacilityUserGenerator> mFacilityUserGeneratorArray;
	public Vector<PrettyStaff> mStaffArray;	// container for staffs
	public Vector<PrettyObstacle> mObstacleArray;
	public int mLevel = 1;
	public int mExp = 0;
	public int mMoney = 0;
	public int mDay = 0;
	public float mScore = 0;
	
	public float mGameSpeed = 1.0f;
	public Vector<PrettyObject> mMusicNoteArray;
	public float mMusicNoteTimer;
	public STAGE_STATE stageState = STAGE_STATE.STAGE_LOADING;
	//stage start timer
	public float stageTime;			// time of STARTED phase 
	
	public boolean isAutoPlay = false;
	public boolean isPlayingAnimation = false;
	
	public int mDnaID;
	
	public Vector<PrettyObject> mStageObjectArray; // including mFacilityArray & mStaffArray...
	
	public float startTimeOffSet;
	public float dayLength;
	
	public PrettyQuestController mQuestController;
	protected boolean isUsingQuestSystem;
	public boolean isUsingCardSystem;
	
	//stats variable (each day)
	public int todayMoney;
	public int todayExp;
	public int todayNormalFacilityUser;		// number of user served by normal facilities
	public int todayPerfectFacilityUser;		// number of user served by perfect facilities
	public int todayWastedFacilityUser;		// number of user left by slow facilities
	public int todayVIPFacilityUser;			// number of VIPs served
	public float todayScore;					// today stage score
	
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

	protected boolean isStagePrepareToStart = true;
	
	// CARD GAME 
	public boolean isUsingConsumableItem = false;
	public boolean isWildCardActive = false;
	public boolean isSpawnBoostActive = false;
	public float itemMoneyFactor = 1.0f;
	
	// Quest system
	protected boolean isQuestSystemEnabled = true;
	
	public PrettyStage() {
		DCGraphicEngine.sharedManager();
		PrettyConsumableItemController.sharedManager().setStage(this);
	}
	
	// remove the update listeners of the stage and of its objects
	public void removeAllSignal(){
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
    	// The speed is stored even when the arrays are null, so objects added later can pick it up
    	// from mGameSpeed.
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

    	// Below or at 1.0 the ratio is the speed itself, so half speed halves profit; above 1.0 it
    	// is 1 + speed * 0.1, so speed 2.0 gives 1.2 and speed 3.0 gives 1.3. At exactly 1.0 both
    	// sides agree on 1.0.
    	float ratio = (mGameSpeed > 1) ? 1.0f + (mGameSpeed * 0.1f) : mGameSpeed;
    	return ratio;
    }
    
     /**
      * Get the profit scaled by the speed-up bonus ratio
      * @param originalProfit original profit
      * @return scaled profit
      */
    public float getSpeedUpProfit(float originalProfit) {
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
    	mDnaID = dnaID;
    }
    
    /**
     * Load the stage whose DNA ID is stored in the current profile
     * @param pDNAID stage DNA ID
     */
    public void loadStage(int pDNAID) {
    	
    	DCProfile aProfile = DCProfileManager.sharedManager().getCurrentProfile();
    	if (aProfile != null)
    		mDnaID = ((NSNumber)aProfile.dict().objectForKey("currentStageDNAID",NSNumber.numberWithInt(1))).intValue();
        
        // clean and initialize
        cleanArrays();
        initArrays();
        initMenuBar();
        	
        // load from profile according to stage DNA ID.
        loadStageFromProfile();

        // Looked up after loadStageFromProfile so that the DNA entry matches the mDnaID in force
        // for this load.
        NSDictionary iDict = (NSDictionary) PrettyManager.sharedManager().getDNADict(STAGE_DNA_FILE).getData(String.format("DNADict/%d", mDnaID));
        
        isUsingConsumableItem = ((NSNumber)iDict.objectForKey("usingConsumableItem" ,NSNumber.numberWithBoolean(false))).boolValue();
        isUsingQuestSystem = ((NSNumber)iDict.objectForKey("usingQuestSystem", NSNumber.numberWithBoolean(false))).boolValue();
        isUsingCardSystem = ((NSNumber)iDict.objectForKey("usingCardSystem", NSNumber.numberWithBoolean(false))).boolValue();
        // The quest controller is created once and reused on later loads; its class is resolved by
        // name through GameSetting, so a subclass can be swapped in.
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
        	// If reflection failed above, only a stack trace is printed and mQuestController is
        	// still null here.
        	mQuestController.loadQuestListName("QuestDNADict.plist");
        	mQuestController.setQuestDelegate(this);
        	
     
        }
        if(getIsQuestSystemActived()) 
        {
	     	mQuestController.loadActiveQuests();
        
	     	if (topMenuBar.mQuestButton != null)
	     	{	     		
		     	// The quest button is shown only once the STARTED phase has run some time.
		     	if (stageTime > 0)
		     		topMenuBar.mQuestButton.setVisible(true);
		     	else
		     		topMenuBar.mQuestButton.setVisible(false);
	     	}
        }	
        
        // A fresh stage (stageTime not above zero) goes through the preparation phase, unless it
        // is day 1 and the DNA sets day1autoStart. Otherwise, including a resumed stage, it starts
        // at once. setupStage runs after stagePrepare but before stageStart.
        if (!(stageTime > 0) &&
        		!(mDay == 1 &&  ((NSNumber)PrettyManager. sharedManager().getDNADict(STAGE_DNA_FILE). getData(String.format("DNADict/%d/day1autoStart", mDnaID))).boolValue()))
        {
        	stagePrepare();
            setupStage();        	
        }
        else 
        {
        	setupStage();
            stageStart();
        }
        
        //remove loading screen
		if (((RootActivity)NSObject.sharedActivity).ccloadingview != null) 
		{
			// The loading view is detached and its "process" schedule stopped, so it no longer
			// runs once the stage is shown.
			DCGraphicEngine.sharedManager().scene().removeChild(((RootActivity)NSObject.sharedActivity).ccloadingview, true);
			((RootActivity)NSObject.sharedActivity).ccloadingview.unschedule("process");
			
			if (((RootActivity)NSObject.sharedActivity).mCCMenuView.getParent() != null) {
				((RootActivity)NSObject.sharedActivity).mCCMenuView.hideView();
			}
		}
		((RootActivity)NSObject.sharedActivity).setPassedLoadingScreen(true);
		
        Log.d("PrettyStage","loadStage finished");
    }

    public void initMenuBar() {
        // init menu bar
    	topMenuBar = (CCStageMenuBar)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStageMenuBar");
        topMenuBar.setPosition(0.0f, 0.0f);
        topMenuBar.setStageViewController(stageViewController);
        
        // A very large z-order keeps the menu bar drawn above every other child of the layer.
        DCGraphicEngine.sharedManager().layer().addChild(topMenuBar, 0x3fffffff);
    }
    
    public void cleanArrays() {
        
        // Detached from its parent before the reference is dropped, so a reload does not leave a
        // second menu bar on screen.
        if (topMenuBar != null) {
        	if (topMenuBar.getParent() != null)
        		topMenuBar.getParent().removeChild(topMenuBar, true);
            topMenuBar = null;
        }

        if (mFacilityArray != null) {
        	for(int i = 0; i < mFacilityArray.size(); i++) {
        		PrettyFacility facility = mFacilityArray.elementAt(i);
        		if (facility != null) {
        			// Each facility's own user list is emptied before the users themselves are
        			// removed below.
        			facility.getFacilityUserArray().removeAllElements();
        		}
        	}
        	mFacilityArray = null;
        }
        
        if (mFacilityUserArray != null) {
            // disappear() is relied on to take the user out of mFacilityUserArray; the loop always
            // reads index 0 and only ends once the vector is empty.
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
        	for(PrettyObject musicNote : mMusicNoteArray) {
                // Each note sprite is detached from its parent before the array is cleared.
                musicNote.sprite().getParent().removeChild(musicNote.sprite(), true);
        	}
        	mMusicNoteArray.removeAllElements();
        	mMusicNoteArray = null;
        }
        
        // hide and release the stage objects
        if (mStageObjectArray != null) {
        	for(int i = 0; i < mStageObjectArray.size(); i++) {
        		GameObject gameObject = mStageObjectArray.elementAt(i);
        		hideStageObject(gameObject);
                gameObject.removeAllSignal();
                // The exact-class check means remove() is called only on plain PrettyObject
                // instances, never on subclasses such as facilities or staff.
                if (gameObject.getClass() == PrettyObject.class)
                	((PrettyObject)gameObject).remove();
        	}
        	mStageObjectArray = null;
        }
    }
    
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

    public void applyChangesToStage(int pLevel) {
        // get the changes dict
        NSDictionary iChangesDict = (NSDictionary)PrettyManager.sharedManager().getDNADict(STAGE_DNA_FILE).getData(
                    String.format("DNADict/%d/level/%d/changes", mDnaID, pLevel));
        applyChangesToStage(iChangesDict);
        // Changes for a level are written back to the profile right after they are applied.
        saveStageObjectsToProfile();   
    }
    
    public void applyChangesToStage(NSDictionary pDict) {
        // The background is shown even when pDict is null, in which case nothing else changes.
        displayBG(); 
    	if(pDict != null) {
    		NSArray iArray;
    		// remove the obstacle if obstacle exist
    		if ((iArray = (NSArray)pDict.objectForKey("removeObstacles")) != null) {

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
    			for( int i = 0; i < iArray.count(); i++ )
    			{
    				NSDictionary obstacleDict = (NSDictionary) iArray.objectAtIndex(i);
    				// isStoreView for Store View
    				NSNumber isStore = (NSNumber) PrettyManager.sharedManager().getDNADict(STAGE_DNA_FILE).getData("DNADict/"+mDnaID+"/isStoreView");							
    				// The sprite file name is passed only for store-view stages and only when the
    				// entry provides one; otherwise the default addObstacle is used.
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
    			for( int i = 0; i < iArray.count(); i++ )
    			{
    				NSDictionary obstacleDict = (NSDictionary) iArray.objectAtIndex(i);
    				
    				PrettyObstacle iObstacle = findObstacleByID(((NSNumber)obstacleDict.objectForKey("obstacleID")).intValue());
    				
    				if (iObstacle != null) {
    					 // Obstacle IDs that match nothing are skipped silently.
    					 obstacleUpgradeToFacility(iObstacle);
    				}
    			}
    		}
    		
    		// add the facility if needed
    		if ((iArray = (NSArray)pDict.objectForKey("addFacilities")) != null) 
    		{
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
    				addStaff(((NSNumber)iStaffDict.objectForKey("dnaID")).intValue(), ((NSNumber)iStaffDict.objectForKey("ID")).intValue(), ((NSNumber)iStaffDict.objectForKey("level")).intValue(), 
    						CGPoint.make(((NSNumber)iStaffDict.objectForKey("x")).floatValue(), ((NSNumber)iStaffDict.objectForKey("y")).floatValue()));
    			}	
    		}
    	}
    }
    
    public void setupStage() {
    	// add the users generator according to the 
        // level dict, then user generator will create user automatically
    	mFacilityUserGeneratorArray.removeAllElements();
    	loadMap(getMapFile());
        NSDictionary iStageDict = (NSDictionary)PrettyManager.sharedManager().getDNADict(STAGE_DNA_FILE).getData( 
                String.format("DNADict/%d/level/%d", mDnaID, mLevel));
        // The level entry must contain a facilityUserGenerator array; nothing here checks for
        // null.
        NSArray iFacilityUserGeneratorArray = (NSArray)iStageDict.objectForKey("facilityUserGenerator");
	    for (int i = 0 ; i < iFacilityUserGeneratorArray.count(); i++ ){
	        // add the generator
	        NSDictionary iDict = (NSDictionary) iFacilityUserGeneratorArray.objectAtIndex(i);
	        addFacilityUserGenerator(iDict);
	    }
    }
    
    public int sharedStaffLevel(int pDNAID) {

    	int rst = 0;
    	
    	//if shareLevelBetweenStages for pDNAID is true, read the shared level from the profile
    	if (PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData( 
                String.format("DNADict/%d/shareLevelBetweenStages", pDNAID)) == null ) {
    		rst = 0;
    	} else if (((NSNumber)PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData( 
                String.format("DNADict/%d/shareLevelBetweenStages", pDNAID))).boolValue() == true) {
    		DCProfile aProfile = DCProfileManager.sharedManager().getCurrentProfile();
    		if ((aProfile != null) && (aProfile.dict().getData(String.format("sharedStaff/%d", pDNAID)) != null)) {
    			Object tmp = aProfile.dict().getData(String.format("sharedStaff/%d", pDNAID));
    			// The saved level may be stored either as a String or as an NSNumber; a String
    			// that is not numeric makes parseInt throw.
    			if (tmp instanceof String) {
    				rst = Integer.parseInt((String)tmp);
    			} else if (tmp instanceof NSNumber) {
    				rst = ((NSNumber)tmp).intValue();
    			}
    		} else {
    			rst = 0;
    		}
    	} else { //if shareLevelBetweenStages for pDNAID is not true return 0.
    		rst = 0;
    	}
    	
    	return rst;    	
    }

}
