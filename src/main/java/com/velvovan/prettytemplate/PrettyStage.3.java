package com.velvovan.prettytemplate;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import com.velvovan.PathFindingSystem.PathMap;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCLayer;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.STAGEVIEW_BTN_TYPE;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GameObject;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.newday.CCNewDay;
import com.velvovan.dcgt.stage.CCStageMenuBar;
import com.velvovan.dcgt.stage.CCStageReportView;
import com.velvovan.dcgt.stage.CCStageUpgradeView;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.QuestSystem.QuestItemProtocol;
import com.velvovan.sound.SoundEngine;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import muneris.android.core.plugin.Listeners.TakeoverListener;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.instant.CCCallFuncN;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCColorLayer;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;
import org.cocos2d.types.ccColor4B;

/**
 * Stage state and per-day counters for one stage; the views it owns are replaced, never stacked,
 * when shown again.
 */
public class PrettyStage implements QuestItemProtocol
{
public StageViewController stageViewController;

public PathMap map;

public STAGE_STATE stageState;

public int mLevel;
public int mExp;
public int mMoney;
public int mDay;
public float mScore;
protected boolean isUsingQuestSystem;


public int mDnaID;
public int mBlockerUsedCount;
	
public boolean mIsEntryBlocked;
public int mMusicPlayerUsedCount;

public Vector<PrettyObstacle> mObstacleArray;	
public Vector<PrettyFacility> mFacilityArray;
public Vector<PrettyStaff> mStaffArray;
public Vector<PrettyObject> mStageObjectArray;

public int todayMoney;
public float todayScore;
public int todayExp;

public int todayPerfectFacilityUser;
public int todayNormalFacilityUser;
public int todayWastedFacilityUser;
public int todayVIPFacilityUser;
public float stageTime;

public boolean hasLevelUp = false;

public CCStageMenuBar topMenuBar;

public CCStageReportView reportView;
public CCStageUpgradeView UpgradeView;
public CCNewDay newDayView;

public boolean willShowRateApp = false;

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
				// The z-order is high enough to draw the debug path labels above every stage
				// sprite.
				DCGraphicEngine.sharedManager().layer().addChild(pLabel,	10000000);
			}
		}
	}
}

public void displayBG()
{
	// Tag 99 marks the background, so calling this again replaces it instead of stacking sprites.
	if(DCGraphicEngine.sharedManager().layer().getChildByTag(99) != null){
		DCGraphicEngine.sharedManager().layer().removeChildByTag(99, true);
	}
    String tmpStr = getBGImg();
	
	DCSprite bg = new DCSprite(tmpStr);
	bg.setPosition(CGPoint.make(GameUnit.getDeviceScreenSize().width/2f, GameUnit.getDeviceScreenSize().height/2f));
	// Uses the larger of the two ratios so the image covers the whole screen; for example, a
	// 480x320 image on 960x720 scales by max(2, 2.25) = 2.25 and crops the width.
	bg.setScale((float)Math.max(GameUnit.getDeviceScreenSize().width/bg.getContentSize().width, GameUnit.getDeviceScreenSize().height/bg.getContentSize().height));
	bg.setTag(99);
	DCGraphicEngine.sharedManager().layer().addChild(bg, 0);

}

public void showDimBG(boolean display)
{
	// Tag 101 keeps a single dim layer on the scene. Calling with false, or with true while one is
	// already shown, removes it.
	if (display && DCGraphicEngine.sharedManager().scene().getChildByTag(101) == null) 
	{
		
		CCColorLayer dimLayer = CCColorLayer.node(ccColor4B.ccc4(0, 0, 0, 127));
        GameUnit.scale(dimLayer, GameUnit.ScaleType.STRETCH_TO_FULL_SCREEN);
        
		dimLayer.setPosition(DCGraphicEngine.sharedManager().layer().getPosition());
		DCGraphicEngine.sharedManager().scene().addChild(dimLayer, 9998, 101);
		
		// Fades from transparent to half opacity (127 of 255) after a 0.2 s delay, so the overlay
		// eases in.
		dimLayer.setOpacity(0);
        CCAction action = CCSequence.actions(CCDelayTime.action(0.2f), CCFadeTo.action(0.5f,127));
		dimLayer.runAction(action);
		
	} 
	else if(DCGraphicEngine.sharedManager().scene().getChildByTag(101)!=null) 
	{
		DCGraphicEngine.sharedManager().scene().removeChild(101, true);
	}
	return;
}

public void displayVIP(PrettyFacilityUser facilityUser)
{
	
	DCProfile curProfile = DCProfileManager.sharedManager().getCurrentProfile();
	if(curProfile!=null && curProfile.dict()!=null)
	{
		int VIPShownCount = 0;
		NSMutableDictionary VIPProfile = (NSMutableDictionary)curProfile.dict().getData("vipData");
		// The key is per picture, for example "VIPShowncountKey_vip1.png".
		String VIPKey = String.format("%s_%s", "VIPShowncountKey", facilityUser.getVIP_pic());
		if(VIPProfile!=null)
		{
			if(VIPProfile.getData(VIPKey)!=null)
				VIPShownCount = ((NSNumber)VIPProfile.getData(VIPKey)).intValue();
		}
		else
			VIPProfile = new NSMutableDictionary();
		// A given VIP picture is announced at most twice per profile; the count is saved before
		// the banner is shown. With no profile, the banner is shown every time.
		if(VIPShownCount>=2) return;
		VIPShownCount ++ ;
		VIPProfile.setObject(new NSNumber(VIPShownCount), VIPKey);
		curProfile.dict().setObject(VIPProfile, "vipData");
		DCProfileManager.sharedManager().saveAllProfiles();
	}
		
	
	// Tag 102 holds at most one VIP banner; an older one is stopped and removed before a new one
	// slides in.
	if(DCGraphicEngine.sharedManager().layer().getChildByTag(102) != null)
	{
		DCGraphicEngine.sharedManager().layer().getChildByTag(102).stopAllActions();
		DCGraphicEngine.sharedManager().layer().removeChildByTag(102, true);
	}
	
	
	DCSprite VIPSprite = new DCSprite(facilityUser.getVIP_pic());
	
	// Starts at the right screen edge, with half its width off-screen, and moves in within 0.1 s.
	// It stays 2 s, fades for 0.1 s, then removes itself.
	VIPSprite.setPosition(CGPoint.make(GameUnit.getDeviceScreenSize().width, GameUnit.getImageScale().height*VIPSprite.getContentSize().height/2));
	DCGraphicEngine.sharedManager().layer().addChild(VIPSprite, 9999999,102);

	
	CCSequence action2 = CCSequence.actions(CCFadeOut.action(0.1f), CCCallFuncN.action(this, "removeVIP") );
	CCSequence action1 = CCSequence.actions(CCDelayTime.action(2.0f), action2 );
	CCSequence action = CCSequence.actions(
			CCMoveTo.action(0.1f, CGPoint.make(GameUnit.getDeviceScreenSize().width-GameUnit.getImageScale().width*VIPSprite.getContentSize().width/2,GameUnit.getImageScale().height*VIPSprite.getContentSize().height/2) ),
			action1 
			 
		);
	VIPSprite.runAction(action);
    
	SoundEngine.sharedManager().playSoundEffect("PetSalon_Obama_v1.wav");
	
}

public void removeVIP(Object sender)
{
	removeVIP();
}

public void removeVIP()
{
	if(DCGraphicEngine.sharedManager().layer().getChildByTag(102) != null)
	{
		DCGraphicEngine.sharedManager().layer().getChildByTag(102).stopAllActions();
		DCGraphicEngine.sharedManager().layer().removeChildByTag(102, true);	
	}
}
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

public void displayStageObjects()
{
	DCLayer pLayer = DCGraphicEngine.sharedManager().layer();
	for (PrettyObject object : mStageObjectArray)
	{
		pLayer.addChild(object.sprite());
		updateObjectZ(object);
	}
}	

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
    stageNextDay();
}


public void showNewDayView()
{
	if(newDayView!=null)
		newDayView.removeView();
	newDayView = (CCNewDay)AutoClass.newInstance("com.velvovan.dcgt.newday.CCNewDay");
	newDayView.setStageViewController(stageViewController);
	newDayView.showView();
}

/**
 * The daily challenge is set up only after the new-day view has closed.
 */
public void hideNewDayCallBack()
{
	newDayView.removeView();
	if(getIsQuestSystemActived())
		prepareDailyChallenge();
	
}

public void reloadInterface(){
	setDay(mDay);
	setLevel(mLevel);
	setExp(mExp);
	setMoney(mMoney);
	setScore(mScore);
	// Rebuilds the prepare or result view from the saved stage state, for example after the
	// interface is recreated.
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
		// The quest button shows only while the day is running or ending, and only if the quest
		// system is active.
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


public void stageLevelUp()
{
	// Leveling up always clears exp to 0, whatever exceeded the threshold.
	setLevel(mLevel+1);

    setExp(0);
	applyChangesToStage(mLevel);
	SoundEngine.sharedManager().playSoundEffect("levelUp.ogg");
	//show the new level stage
	setupStage();
	// The parameter map is built here but never passed on.
	Map<String, String> para = new HashMap<String, String>();
    para.put("level", String.format("%d", mLevel)); 
    para.put("stage", String.format("%d", mDnaID));
	hasLevelUp = true;
}


public void stageNextDay(Object sender){
	stageNextDay();
	return;
}


public void stageNextDay()
{
    // The rate-app decision is taken before the day is advanced; stagePrepare reads it to skip the
    // takeover on the same day.
    willShowRateApp = showRateApp();
    setDay(mDay+1);
    stageResetDay();

    
	// On a redirect the stage hands over to another stage DNA, and the prepare view for this stage
	// is never shown.
	if(checkRedirect())
	{
		stageViewController.releaseReportView();
		stageRedirect();
		return;
	}
	if(stageViewController!=null)
    {
        stageViewController.hideReportView();
    }
	//show the prepare view after a short delay
	stageViewController.postDelayed(new Runnable(){public void run(){stagePrepare();}}, 600);
	return;
}


public void stageRedirect()
{
	DCProfile profile =  DCProfileManager.sharedManager().getCurrentProfile();
	if(profile!=null){
        PrettyManager pManager =  PrettyManager.sharedManager();
        NSDictionary stageDNA = pManager.getDNADict("StageDNA.plist");
        
		
		// The next stage id comes from the redirectStageDNAID entry of the current stage and level
		// in StageDNA.plist.
		profile.dict().setObject(stageDNA.getData(String.format("DNADict/%d/level/%d/redirectStageDNAID",mDnaID,mLevel)), "currentStageDNAID");
		
		NSMutableDictionary stageDict =  (NSMutableDictionary) profile.dict().getData(String.format("stage/%d",mDnaID));
		// Stores "1" under level<N>redirected in this stage's profile dict, so the redirect for
		// this level is recorded.
		stageDict.setObject("1",String.format("level%dredirected",mLevel));
		
		saveStageAllDataToProfile();
		
        if(stageViewController!=null){
	        stageViewController.dismissAndBackToProgramState(PROGRAM_STATE.PROGRAM_LOADING_STATE);
	    }
    }
    
}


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
						// The takeover is shown only while the stage is still in the prepare
						// state; if play has started by the time it loads, it is declined.
						return (stageState != STAGE_STATE.STAGE_PREPARE ? false : true);
		
		
					}
		
		        
		    });
		
		
	}
	// The rate-app flag lives for one prepare pass only, so the next day's takeover check starts
	// from false.
	willShowRateApp = false; //reset show rate_app	
	//level up?
	boolean isLevelUp = checkLevelUp();
	if(isLevelUp)
	{
		stageLevelUp();
	}	
	saveStageGameDataToProfile();
	// Clears the day counters again after saving; stageNextDay has cleared them once already, so
	// this pass sees zeroed totals.
	stageResetDay();
	stageState = STAGE_STATE.STAGE_PREPARE;
	int i = 0;
	PrettyFacility facility;
	for(i=0;i<mFacilityArray.size();i++)
	{
		facility = mFacilityArray.elementAt(i);
		// Music players get their daily capacity from the DNA entry for their current level; if
		// that entry is missing, the capacity falls back to the facility level itself.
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
        
		if(facility.getSpecialFacilityType().equals("Blocker")){
			NSDictionary DNADict = (NSDictionary) PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d", facility.getDnaID()));
            // Unlike the music player, blockers have no fallback, so the DNA entry for a blocker's
            // level must hold maxUserCount.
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
		if(staff!=null)
			staff.resetPosition();
	}
	if(stageViewController!=null){
        stageViewController.setPauseButtonEnabled(false);
        topMenuBar.setPauseEnable(false);
        stageViewController.showPrepareView();
        stageViewController.setPrepareViewButton(STAGEVIEW_BTN_TYPE.STAGEVIEW_BTN_OK, this, "stagePrepareEnd");
    }
	if(hasDialogue("prepare"))
	{
		showDialogue("prepare", "stagePrepare");
	}
	else
	{
		hideDialogue();
		// A stage flagged isStoreView opens the upgrade view once, since it is only created while
		// UpgradeView is null; other stages show upgrade markers on each object.
		NSNumber isStoreView = (NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/"+mDnaID+"/isStoreView");
	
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
				// Obstacles offer their upgrade only once the stage level reaches their
				// prerequisite level.
				if(obstacle!=null&&mLevel>=obstacle.getUpgradeLevelPrerequisite())
					obstacle.showFacilityUpgrade();
			}
		
			for(i = 0;i<mFacilityArray.size();i++)
			{
				facility = mFacilityArray.elementAt(i);
				// A negative upgrade cost in money or game points marks a facility that cannot be
				// upgraded, so no marker is shown for it.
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

protected void restoreMusicBoxImage(PrettyFacility facility){}

protected void restorerestoreMusicBoxCount(PrettyFacility facility){}

protected void showDebugPopUp() {

    int mDnaID2 =  mDnaID;
    
    try
    {
	    AlertDialog.Builder builder = new AlertDialog.Builder(GameSetting.getContext());
	    builder.setMessage("Lv UP")
	    		.setCancelable(false)
	    		.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	// Debug shortcut: forces day 210, plenty of money and game points, and a
				    	// level-up, then sets the score to the threshold for the new level.
				    	PrettyStage.this.setDay(210);
				    	
				    	PrettyStage.this.setMoney(9000000);
				    	GamePointManager.sharedManager().addGamePoint(10000);
				    	
				    	PrettyStage.this.stageLevelUp();
				    	List<Float> lv_score_array =  new ArrayList<Float>();
				    	NSDictionary stageDNADict = (NSDictionary)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/level", mDnaID));
				    	// Collects levelUpScore for indices 0 through count inclusive, with 0 for
				    	// any missing entry. mLevel is 1-based, so level L reads index L-1.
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
						// Follows the same redirect-or-prepare branch as stageNextDay.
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

public void stagePrepareEnd(Object sender){
	stagePrepareEnd();
}
}
