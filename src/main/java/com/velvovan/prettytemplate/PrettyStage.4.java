package com.velvovan.prettytemplate;

import android.util.Log;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageDialogueView;
import com.velvovan.dcgt.stage.CCStageMenuBar;
import com.velvovan.dcgt.stage.CCStagePauseView;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.dcgt.stage.CCStageUpgradeView;
import com.velvovan.dcgt.stage.CCStageVIPPopUpView;
import com.velvovan.dcgt.stage.SHOP_STATE;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.QuestSystem.QuestItemProtocol;
import com.velvovan.sound.SoundEngine;
import java.util.Iterator;
import java.util.Random;
import java.util.Vector;
import muneris.android.core.plugin.Listeners.TakeoverListener;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeTo;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRepeat;
import org.cocos2d.actions.interval.CCRotateBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.actions.interval.CCSpawn;
import org.cocos2d.types.CGPoint;

/**
 * Stage controller: stage preparation and start, stage end, the per-frame
 * update loop, music note creation, facility user generation, and
 * pause/resume handling.
 */
public class PrettyStage implements QuestItemProtocol
{
	public int mLevel;
	public int mExp;
	public int mMoney;
	public int mDay;
	public float mScore;

	// stage time
	public float stageTime;				// total time for this stage

	public float mGameSpeed;

	// stage state
	public STAGE_STATE stageState;
	public boolean isAutoPlay;
	
	public boolean isPlayingAnimation;
	
	// today data
	public int todayMoney;
	public float todayScore;
	public int todayNormalFacilityUser;
	public int todayVIPFacilityUser;
	public int todayWastedFacilityUser;

	public float mMusicNoteTimer;
	
	public boolean mIsVIPDay;
	
	public float startTimeOffSet;
	
	public boolean hasLevelUp = false;
	
	protected boolean isStagePrepareToStart;
	
	public boolean isUsingConsumableItem;
	public boolean isWildCardActive;
	
	public StageViewController stageViewController;
	
	public CCStagePurchaseView purchaseView;
	public CCStageUpgradeView UpgradeView;
	public CCStageDialogueView dialogueView;
	public CCStagePauseView pauseView;
	public CCStageMenuBar topMenuBar;
	public CCStageVIPPopUpView vipPopUpView;
	
	public Vector<PrettyFacilityUser> mFacilityUserArray;
	public Vector<PrettyFacilityUserGenerator> mFacilityUserGeneratorArray;
	public Vector<PrettyFacility> mFacilityArray;
	public Vector<PrettyStaff> mStaffArray;
	public Vector<PrettyObject> mStageObjectArray;
	public Vector<PrettyObject> mMusicNoteArray;
	public Vector<PrettyObstacle> mObstacleArray;
	
	public boolean mBPause;
	
	public int mDnaID;

	public void stagePrepareEnd()
	{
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
				
				showStaff();
				UpgradeView.hideView();
				UpgradeView = null;
			}
		}
		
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
		
		hasLevelUp = false;
		
		// Show the VIP popup on VIP days, otherwise start the stage directly
		int VIPDayInterval = -1;
		if (PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/VIPDayInterval", mDnaID)) != null) 
		{
			VIPDayInterval = ((NSNumber)PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData(String.format("DNADict/%d/VIPDayInterval", mDnaID))).intValue();
		}
		// VIP days recur every VIPDayInterval days counted from the start of mDay; an interval of
		// 0 would make the modulo throw ArithmeticException, and a missing entry leaves -1 so no
		// day is a VIP day.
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
			// On ordinary days the stage starts at once; on VIP days the popup is shown first and
			// starting the stage is left to it.
			stageStart();
		}
	}
	
	public void stageStart()
	{
		stageState = STAGE_STATE.STAGE_STARTED;
		
		isStagePrepareToStart = false;
		
		setDay(mDay);
		setScore(mScore);
		setLevel(mLevel);
		setExp(mExp);
		setMoney(mMoney);
		
		if (hasDialogue("preStart"))
		{
			// With a preStart dialogue, start-up is deferred and the dialogue calls stageStart
			// again when it closes, so the rest of the setup runs exactly once.
			showDialogue("preStart", "stageStart");
		}
		else
		{
			hideDialogue(); // remove dialogue window anyway

			for (Iterator<PrettyFacilityUserGenerator> i = mFacilityUserGeneratorArray.iterator(); i.hasNext(); ) 
			{
				PrettyFacilityUserGenerator facilityUserGenerator = i.next();
				// A large negative spawn time makes every generator treat its last spawn as long
				// past, so users can appear right after the start.
				facilityUserGenerator.resetSpawnTimer(-9999.f);
			}
			
			// stage time at start
			float stageTime = this.stageTime;
			
			// records system time for timer
			startTimeOffSet = DCGraphicEngine.sharedManager().getTime();
			
			SoundEngine.sharedManager().playMusicTrack(getBGM());
			SoundEngine.sharedManager().setVolumeMusicTrack(0.8f);
			SoundEngine.sharedManager().setMusicTrackLoop(true);
			
			if (stageViewController != null)
			{
				Log.d("Quest System",  String.format("stageTime = %f", stageTime));
				// A stage time of zero means this day has not run yet, so the new-day view is
				// shown; a resumed day keeps its elapsed time and skips it.
				if (stageTime == 0)
				{
					showNewDayView();
				}
				topMenuBar.setPauseEnable(true);
			}
				
			// The listener is removed before it is added so that repeated starts never register
			// updateUserInfo twice on the frame signal.
			DCGraphicEngine.sharedManager().updateSignal().removeListener(this);
			Class[] parameterTypes = new Class[2];
			parameterTypes[0] = Object.class;
			parameterTypes[1] = NSDictionary.class;
			try {
				// The method is looked up by name and parameter types, so renaming updateUserInfo
				// or changing its signature breaks the per-frame update without a compile error.
				DCGraphicEngine.sharedManager().updateSignal().addListener(this, this.getClass().getMethod("updateUserInfo", parameterTypes) );
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			
			if (hasDialogue("started"))
			{
				showDialogue("started", "hideDialogue");
			}
			
			Log.d("StageProfileVersion", String.format("Current Profile Version: %s", "1.3.0"));
			
			if (getIsQuestSystemActived())
			{
				topMenuBar.mQuestButton.setVisible(true);
			}
			
			Log.d("stagestate", "STAGE_STATE.STAGE_STARTED");
			
			// Frame updates are ignored until this flag is set, so the loop only runs once
			// start-up has finished.
			isStagePrepareToStart = true;
			
			purchaseView = null;
			dialogueView = null;
		}
	}
	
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
		
		if (todayNormalFacilityUser + todayWastedFacilityUser == 0)
		{
			int pMoney = Math.round((todayMoney * PrettyManager.PERFECT_DAY_BONUS_PERCENTAGE) / 100.0f);
			// A perfect day means no normal or wasted users were recorded, so the bonus is a
			// percentage of today's takings, rounded to the nearest unit; with 1000 money and a 10
			// percent bonus that adds 100.
			addBonusMoney(pMoney);
			todayMoney += pMoney;
			// The score bonus reuses pMoney as a scratch variable and is rounded to a whole number
			// before being added back as a float.
			pMoney = Math.round((todayScore * PrettyManager.PERFECT_DAY_BONUS_PERCENTAGE) / 100.0f);
			addBonusScore((float)pMoney);
			todayScore += pMoney;
		}
				
		displayResult();
		
		
		((RootActivity) NSObject.sharedActivity).showMunerisFeaturedApp("stageEnd", 
				new TakeoverListener() {
					@Override
					public boolean shouldShowTakeover() {
						// The takeover is only shown once the stage is no longer running or
						// loading.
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
	
	public void updateUserInfo(Object sender, NSDictionary user_info)
	{
		// Frames are skipped while an animation plays or before the stage has fully started, so no
		// stage time passes during them.
		if (isPlayingAnimation || isStagePrepareToStart == false)
		{
			return;
		}
		
	    // time elapsed since the last frame, scaled by game speed
	    float stageTime = ((NSNumber)user_info.objectForKey("DCGraphicEngine_UserInfo_DeltaTime")).floatValue() * mGameSpeed;
	    
		switch (stageState)
		{
			case STAGE_STARTED:
			{
				this.stageTime += stageTime;
				
				// update stage's objects
				updateStageObjects();
				
				if(stageViewController != null){
					stageViewController.setTime(this.stageTime);
				}
				setTime(this.stageTime);
				
				// Reaching the day length moves to the ending state without spawning more users;
				// the music is muted and faded back in over three seconds under the day-end sound.
				if (this.stageTime >= getDayLengthValue())
				{
					stageState = STAGE_STATE.STAGE_ENDING;
					SoundEngine.sharedManager().setVolumeMusicTrack(0.0f);
					SoundEngine.sharedManager().fadeToVolumeMusicTrack(0.8f, 3.0f);
					SoundEngine.sharedManager().playSoundEffect("dayEnd.wav");
				}
				else 
				{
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
				this.stageTime += stageTime;
				
				// update stage's objects
				updateStageObjects();
				
				if(stageViewController != null)
				{
					stageViewController.setTime(this.stageTime);
				}
				setTime(this.stageTime);
				
				// In the ending state only generators flagged to ignore the day end still spawn
				// users, as checked in updateGenerators.
				updateGenerators();
				
				if (isUsingConsumableItem)
				{
					PrettyConsumableItemController.sharedManager().update(this.stageTime);
				}
				
				// The stage ends only once isStageEndable reports it, so users still on the stage
				// can finish while time keeps running.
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
	
	public void handleUpdateFacilityUser(PrettyFacilityUser facilityUser)
	{
		// Waiting users are routed automatically only when they are characters or autoplay is on,
		// and only to a facility that has autoSummonUser set.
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
	
	public void handleUpdateFacility(PrettyFacility facility)
	{
		if (facility.specialFacilityType.equals("MusicPlayer"))
		{
			if (facility.facilityState == FACILITY_STATE.FACILITY_SERVICE_STARTED)
			{
				// Notes are spawned at most every half second and only during the first 11 seconds
				// after the music player starts its service.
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
							// For calm waiting users the state timer is pushed forward to at least
							// now, so their patience does not run down while music plays.
							pFacilityUser.setStateTimer(Math.max(pFacilityUser.getStateTimer(), stageTime));
						} 
						else if (pFacilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY)
						{
							// Users already in a hurry state are restarted in the calm waiting
							// state from the current time.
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
	
	public PrettyObject createMusicNote()
	{
		PrettyObject pResultDot = new PrettyObject();
		
		Random rand = new Random();
		// Values 51 to 99 pick the first image and 0 to 50 the second, so the second image is
		// slightly more likely.
		int nRand = rand.nextInt(100);
		if (nRand > 50)
		{
			pResultDot.initSpriteWithFile("music_dot01.png");
		}
		else 
		{
			pResultDot.initSpriteWithFile("music_dot02.png");
		}
		
		// The note starts at the right edge, vertically offset from mid-screen by a random amount
		// below a quarter of the screen height, which may be negative since nextInt can return
		// negative values.
		pResultDot.sprite().setPosition(CGPoint.make(GameUnit.getDeviceScreenSize().width, GameUnit.getDeviceScreenSize().height / 2.f + (Math.round(rand.nextInt()) % Math.round(GameUnit.getDeviceScreenSize().height / 4.f))));
		pResultDot.sprite().setOpacityModifyRGB(false);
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
		CCSequence actionSequence2 = CCSequence.actions(fadeTo2, actionSequence1);
		
		CCRepeat repeat = CCRepeat.action(actionSequence0, 4);
		// The fade in to half opacity, a 3 second hold and the fade out run alongside four 1.2
		// second wobbles, so both last about 4.8 seconds.
		CCSpawn actionSpawn = CCSpawn.actions(actionSequence2, repeat);
		
		// The note crosses to just past the left edge in 4 seconds at its starting height.
		CCMoveTo moveTo = CCMoveTo.action(4.f, CGPoint.make(-20.f, pResultDot.sprite().getPosition().y));
		
		CCSpawn actions1 = CCSpawn.actions(moveTo, actionSpawn);
		pResultDot.sprite().runAction(actions1);
		
		return pResultDot;
	}
	
	public void updateGenerators()
	{
		PrettyFacilityUser pFacilityUser = null;
		PrettyFacility pFacility = null;
		for (Iterator<PrettyFacilityUserGenerator> i = mFacilityUserGeneratorArray.iterator(); i.hasNext(); ) 
		{
			PrettyFacilityUserGenerator facilityUserGenerator = i.next();
			
			if (stageState == STAGE_STATE.STAGE_ENDING && !facilityUserGenerator.getIgnoreDayEnd())
			{
				continue;
			}
			
			int dnaID = -1;
			if (facilityUserGenerator.canGenerateFacilityUser(stageTime, mScore, mFacilityUserArray.size()))
			{
				if (mIsVIPDay) 
				{
					dnaID = facilityUserGenerator.generateVIPFacilityUser(stageTime);
				}
				else 
				{
					// On normal days a generated VIP user is only accepted while today's VIP count
					// is below the daily maximum; otherwise the loop draws again, so it runs until
					// a non-VIP or allowed VIP comes out.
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
					// Both enter IDs being 0 means the user walks in from the generator's enter
					// coordinate instead of spawning inside a facility.
					if (facilityUserGenerator.getEnterFacilityID() == 0 && facilityUserGenerator.getEnterFacilityDNAID() == 0)
					{
						pFacilityUser = addFacilityUser(dnaID, facilityUserGenerator.enterCoordinate);

						if (pFacilityUser != null)
						{
							pFacilityUser.sprite().setPosition(GameUnit.pixelFromUnit(facilityUserGenerator.enterCoordinate));
							facilityUserPrepareForNextFacility(pFacilityUser);
						}
						else
						{
							System.out.println(String.format("[Generate Facility User Error] FacilityUserDNAID = %d", dnaID));
							// A failed user creation stops this frame's generation for all
							// remaining generators.
							return;
						}
					} 
					else 
					{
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
							// A user is placed directly inside the enter facility only while it
							// has free space; otherwise no user is created this frame.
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
					
					// pFacilityUser keeps its value across generators, so the wildcard flag may be
					// set on a user created earlier in this loop.
					if (isWildCardActive == true && pFacilityUser != null)
					{
						pFacilityUser.isWildCard = true;
					}
				}
				else
				{
					// A generator that yields no user ends generation for the rest of this frame.
					return;
				}
			}
		}
	}
	
	public boolean isPausingGame()
	{
		return mBPause;
	}
	
	public void pauseGame()
	{
		DCGraphicEngine.sharedManager().pause();
		mBPause = true;
				
	}
	
	public void pauseGameWithAnimation(boolean animated)
	{
		// The pause view only opens during the started or ending states, and any previous pause
		// view is removed first so only one is shown.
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
	
	public void resumeGame()
	{
		DCGraphicEngine.sharedManager().resume();
		mBPause = false;
		
	
	}
	
	public void quitGame(Object sender)
	{
		// Leaving from the skin detail screen restores the skin before quitting, so a previewed
		// skin is not kept.
		if (UpgradeView != null && UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
		{
			UpgradeView.restoreSkin();
		}
		quitGame();
	}
}
