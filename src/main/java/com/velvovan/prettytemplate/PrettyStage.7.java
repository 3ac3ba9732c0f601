package com.velvovan.prettytemplate;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GameObject;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestController;
import com.velvovan.prettytemplate.QuestSystem.QuestItemProtocol;
import com.velvovan.sound.SoundEngine;
import com.tapjoy.TapjoyConnect;
import java.util.Iterator;
import java.util.Vector;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCFadeOut;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.types.CGPoint;

public class PrettyStage implements QuestItemProtocol {
	
	public PrettyQuestController 		mQuestController;
	
	public int                  		todayExp;
	public int                  		todayMoney;
	public float                		todayScore;
	public int                  		todayPerfectFacilityUser;
	public int                  		todayNormalFacilityUser;
	public int                  		todayWastedFacilityUser;
	
	public int                  		mLevel;
	public int                  		mExp;
	public float                		mScore;
	public float                		itemMoneyFactor;
	
	public STAGE_STATE          		stageState;
	
	public boolean              		isAutoPlay;
		
	public float                		stageTime;
	public Vector<PrettyFacility> 		mFacilityArray;
	public Vector<PrettyFacilityUser> 	mFacilityUserArray;
	public Vector<PrettyObject> 		mStageObjectArray;
	public Vector<PrettyStaff>   		mStaffArray;
	public Vector<PrettyObject>        	mMusicNoteArray; 
	
	public PrettyFacility findNearestFacility(CGPoint pPoint, int pDNAID) 
	{
		PrettyFacility nearestFacility = null;
		float fNearestDistance = 0;
		
		for(int i = 0; i < mFacilityArray.size(); i++)
		{
			PrettyFacility destFacility = (PrettyFacility)mFacilityArray.elementAt(i);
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
	
	public PrettyStaff findNearestAutoStaffFromFacility(PrettyFacility pPrettyFacility) 
	{
		PrettyStaff nearestStaff = null;
		
		if(pPrettyFacility == null || pPrettyFacility.staff != null 
				|| pPrettyFacility.sprite() == null) return nearestStaff;
		
		float fNearestDistance = 0;
		for(PrettyStaff destStaff: mStaffArray) 
		{
			// Staff that are not auto staff are skipped unless the whole stage is in auto play.
			if(!destStaff.isAutoStaff() && !isAutoPlay) continue;
			if(!destStaff.isAvailable() || destStaff.facility != null 
					|| !destStaff.canServeFacility(pPrettyFacility)) continue;
			
			// Distance is measured to the staff standing point, which is the facility position
			// plus staffPosOffset, not to the facility centre.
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
	
	public void handleAutoStaffForFacility(PrettyFacility pPrettyFacility) 
	{
		// No staff is summoned while the stage is still preparing.
		if(stageState == STAGE_STATE.STAGE_PREPARE) return;
		
		if(pPrettyFacility.requireStaffToServe && pPrettyFacility.staff == null 
				&& pPrettyFacility.facilityUserArray.size() > 0) 
		{
			PrettyFacilityUser fu = (PrettyFacilityUser)pPrettyFacility.facilityUserArray.get(0);
			// Staff are sent only when the first user in the facility is waiting for service.
			// serviceComing is called before the staff moves, so the user's state changes first.
			if(fu.mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE
					|| fu.mFacilityUserState == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY) 
			{
				PrettyStaff autoStaff = findNearestAutoStaffFromFacility(pPrettyFacility);
				
				if(autoStaff != null) 
				{
					fu.serviceComing();
					summonStaffToFacility(autoStaff, pPrettyFacility);
				}
			}
		}
	}
	   
	/**
	 * The sound plays only when service actually starts.
	 */
	public void facilityTryToStartService(PrettyFacility pPrevFacility) 
	{
        if(pPrevFacility.canStartService()) 
        {
        	SoundEngine.sharedManager().playSoundEffect("bubble.wav");
            pPrevFacility.startServingFacilityUser(stageTime);
        }
	}
	 
	public boolean facilityQueueShiftNext(PrettyFacility pPrevFacility) 
	{
		boolean isShifted = false;
		
		if(pPrevFacility.getFacilityUserQueueAble() 
				&& pPrevFacility.getFacilityUserQueueArray().size() != 0) 
		{
			PrettyFacilityUser aFacilityUser = pPrevFacility.facilityUserQueueArray.elementAt(0); 
	        // The head user walks to the facility before being removed from the queue. The
	        // remaining queue is then re-laid out without it.
	        facilityUserWalkToFacility(aFacilityUser, pPrevFacility);
	        pPrevFacility.facilityUserQueueArray.remove(aFacilityUser);
	        
	        // The queue is snapshotted, emptied and then rebuilt by sending each user back through
	        // facilityUserWalkToFacilityQueue in the same order. This lets every waiting user take
	        // a new queue slot one place further forward.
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
	
	public PrettyFacility checkSnappingFacility(PrettyFacilityUser pFacilityUser) 
	{
		PrettyFacility aFacility = null;
		
		for(PrettyFacility f: mFacilityArray) 
		{
			if(f.sprite() == null) continue;
			
			CGPoint facilitySnapPos = CGPoint.ccpAdd(f.sprite().getPosition(), GameUnit.relativePixelFromUnit(f.getSnapPosOffset()));
			float fDist = CGPoint.ccpDistance(facilitySnapPos, pFacilityUser.sprite().getPosition());
			
			// A user may always snap back to the facility it already belongs to, even when entry
			// checks would now reject it.
			if(fDist <= f.getSnapDistance() && (
					(pFacilityUser.getFacility() == f) 
					|| (f.canFacilityUserEnter(pFacilityUser) && pFacilityUser.canEnterFacility(f)))) 
			{
				// A candidate is compared against the stored facility's sprite position, not its
				// snap point. This snap point includes getSnapPosOffset.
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
    
    public void onSpriteChange(PrettyObject pPrettyObject) 
    {
        if(pPrettyObject.sprite() != null && pPrettyObject.sprite().getParent() != null) 
        {
            // Objects lower on screen get a larger z so they draw in front. With a 320-pixel-high
            // screen, y = 100 gives 3200 - 1000 = 2200, and y = 300 gives 200. The factor of 10
            // keeps one decimal of y when rounding to an int.
            int nZPos = Math.round(GameUnit.getDeviceScreenSize().height * 10.0f - 
                    pPrettyObject.sprite().getPosition().y * 10.0f);
            if(pPrettyObject.isDragging()) 
            {
                // A dragged object gets one more full screen of z, so it stays above every object
                // that is not being dragged.
                nZPos += Math.round(GameUnit.getDeviceScreenSize().height * 10.0f);
            }
            pPrettyObject.sprite().getParent().reorderChild(pPrettyObject.sprite(), nZPos);
        }
    }
    
    public void updateObjectZ(GameObject pGameObject) 
    {
        if(pGameObject.sprite() != null && pGameObject.sprite().getParent() != null) 
        {
            int nZPos = Math.round(DCGraphicEngine.sharedManager().screenSize().getHeight() * 10.0f - 
                    pGameObject.sprite().getPosition().y * 10.0f);
            if(pGameObject.getIsDragging()) 
            {
                // The compound assignment narrows the float sum back to int implicitly. The same
                // offset as above lifts a dragged object over the rest of the scene.
                nZPos += DCGraphicEngine.sharedManager().screenSize().getHeight() * 10.0f;
            }
            pGameObject.sprite().getParent().reorderChild(pGameObject.sprite(), nZPos);
        }
    }
	
	public void facilityOnFinishedServingFacilityUser(PrettyFacility pFacility) 
	{
        // Ending the music player removes every note sprite from the layer, empties the note list
        // and sets the music track volume to 0.8.
        if(pFacility.specialFacilityType.equals("MusicPlayer")) 
        {
            Iterator<PrettyObject> it = (Iterator<PrettyObject>)mMusicNoteArray.iterator();
            while(it.hasNext()) 
            {
                PrettyObject mN = (PrettyObject)it.next();
                DCGraphicEngine.sharedManager().layer().removeChild(mN.sprite(), true);
            }
            mMusicNoteArray.removeAllElements();
            SoundEngine.sharedManager().setVolumeMusicTrack(0.8f);
            System.out.println("music box end");
        }
        
        // A dialogue is shown only when one exists under the key "servedFacility" followed by the
        // DNA id, for example "servedFacility7".
        if(hasDialogue(String.format("%s%d", new Object[] {"servedFacility", pFacility.getDnaID()}))) 
        {
            showDialogue(String.format("%s%d", new Object[] {"servedFacility", pFacility.getDnaID()}), "hideDialogue");
        }

        // This is read before the loop below, because finishing users and preparing them for the
        // next facility can change the facility's queue.
        boolean hasQueueingFacilityUser = pFacility.getFacilityUserQueueAble() && pFacility.getFacilityUserQueueArray().size() != 0; 
		
		// The loop runs over a copy, since finishedServiceAtFacility and
		// facilityUserPrepareForNextFacility may take users out of the facility's own array.
		Vector<PrettyFacilityUser> fuArray = (Vector<PrettyFacilityUser>)pFacility.getFacilityUserArray().clone();
		for(int i = 0; i < fuArray.size(); i++)
		{
			PrettyFacilityUser aFacilityUser = (PrettyFacilityUser)fuArray.elementAt(i);
			// Only users still in USING_SERVICE are paid and scored. Users that are walking or
			// waiting at this facility are left untouched.
			if(aFacilityUser.getFacilityUserState() != FACILITY_USER_STATE.FACILITY_USER_USING_SERVICE) 
				continue;
			
			// Profit is scaled by the speed-up rule and by the stage's item money factor. Score is
			// scaled by speed-up only.
			aFacilityUser.setProfit(aFacilityUser.getProfit() + 
                getSpeedUpProfit(pFacility.getServiceProfit()) * itemMoneyFactor);
			aFacilityUser.setScore(aFacilityUser.getScore() + getSpeedUpScore(pFacility.getServiceScore()));
			aFacilityUser.finishedServiceAtFacility(pFacility);
			setExp(mExp + Math.round(pFacility.getServiceFinishedExp()));
			todayExp += pFacility.getServiceFinishedExp();
			addScore(pFacility.getServiceScore());
			todayScore += pFacility.getServiceScore();
			
			facilityUserPrepareForNextFacility(aFacilityUser);
		}
		
		if(hasQueueingFacilityUser) 
		{
		    // A waiting user is pulled in by simulating a click on the facility.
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
	
	public void facilityUserOnRemove(PrettyFacilityUser pFacilityUser) 
	{
		if(pFacilityUser.getFacility() != null) 
		{
			// The facility is told first, so it can drop the user from its own arrays before the
			// stage lists are cleared.
			pFacilityUser.getFacility().facilityUserLeft(pFacilityUser);
		}
		
		mStageObjectArray.remove(pFacilityUser);
		mFacilityUserArray.remove(pFacilityUser);
	}
	
	public void facilityUserOnTimeout(PrettyFacilityUser pFacilityUser) 
	{
		setExp(Math.round(mExp + pFacilityUser.getTimeoutExp()));
		todayExp += pFacilityUser.getTimeoutExp();
		
		// A timeout penalty never drives the stage score below zero. If the score is 10 and the
		// penalty is -15, only -10 is applied and the score ends at 0.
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
		
        // Character users stop listening for arrival and leave the stage. Other users are only
        // auto-clicked, and only in auto play.
        if(pFacilityUser.isCharacter()) 
        {
            pFacilityUser.reachDestSignal().removeListener(this);
            facilityUserExit(pFacilityUser);
        }
	    else if(isAutoPlay) 
	    {
	        facilityUserOnClick(pFacilityUser);
	    }
	}
	
	public void facilityUserOnFinishedAllService(PrettyFacilityUser pFacilityUser) 
	{
		float perfectFactor = 1.0f;
		if(pFacilityUser.getPerfect()) 
		{
			todayPerfectFacilityUser++;
			// A perfect user multiplies money and score by 1 + bonus/100. A 20 percent bonus gives
			// a factor of 1.2.
			perfectFactor = 1.0f + PrettyManager.PERFECT_FACILITY_USER_BONUS_PERCENTAGE/100.0f;
		}
		else 
		{
			todayNormalFacilityUser++;
		}
		
		// This is reached again for every user served after the fifth on level 1, not just once.
		if(mLevel == 1 && (todayPerfectFacilityUser + todayNormalFacilityUser) >= 5) 
		{
			TapjoyConnect.getTapjoyConnectInstance().actionComplete("YOUR_TAPJOY_ACTION_ID");
			RootActivity.actionComplete("TJ_SERVE_5_PPL");
		}
		
		// The same product is rounded separately for the stage total and for today's total, so the
		// two always add the same integer amount.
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
		    pFacilityUser.getFacility().showRewardLabel(pFacilityUser.getProfit(), 
		            pFacilityUser.getScore(),
		            pFacilityUser.getFinishedExp());
		}
	}
	
	public void facilityUserOnUpdateTip(PrettyFacilityUser pFacilityUser) 
	{
		if(pFacilityUser == null || !pFacilityUser.isTipOn()) return;
		
		if(pFacilityUser.getFacilityUserState() != FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE
				&& pFacilityUser.getFacilityUserState() != FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY)
		{
			int nextFacilityDNAID = pFacilityUser.getNextFacilityDNAID();
			// A DNA id of zero or less means no further facility. The tip is turned off and the
			// listener is dropped, so this method is not called again for this user.
			if(nextFacilityDNAID <= 0)
			{
				pFacilityUser.tipOn(false);
                pFacilityUser.updateTipSignal().removeListener(this);
				return;
			}
			
			if(pFacilityUser.isCharacter()) 
			{
				PrettyFacility nextFacility = findFacilityByDNAID(nextFacilityDNAID);
				// A facility that summons users by itself needs no tip pointing toward it.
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
	
	public void facilityUserAnimateTip(PrettyFacilityUser pFacilityUser, int nextFacilityDNAID) 
	{
		if(pFacilityUser == null || !pFacilityUser.isTipOn()) return;
		
		pFacilityUser.removeTip();
		
		if(pFacilityUser.getTipSprite() == null) 
		{ 
			pFacilityUser.initTip();
		}
		
		// The very large z keeps the tip above every object whose z comes from onSpriteChange.
		DCGraphicEngine.sharedManager().layer().addChild(pFacilityUser.getTipSprite(), 9999999);
		pFacilityUser.getTipSprite().setOpacity(0);
		pFacilityUser.getTipSprite().setPosition(pFacilityUser.sprite().getPosition());
		
		if(pFacilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE
				|| pFacilityUser.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_SERVICE_HURRY) 
		{
			// A waiting user's tip blinks: it shows at once, stays 0.5 s, hides at once and stays
			// hidden 0.5 s, repeating forever.
			CCSequence fadeOutSequence = CCSequence.actions(CCFadeOut.action(0.00f), CCDelayTime.action(0.5f));
			CCSequence delayFadeOut = CCSequence.actions(CCDelayTime.action(0.5f), fadeOutSequence);
			CCSequence fadeInSequence = CCSequence.actions(CCFadeIn.action(0.0f), delayFadeOut);
			
			pFacilityUser.getTipSprite().runAction(CCRepeatForever.action(fadeInSequence));
		}
		else if(pFacilityUser.getFacility() == null || pFacilityUser.getFacility().getDnaID() != nextFacilityDNAID) 
		{
			pFacilityUser.getTipSprite().setOpacity(0);
			
			PrettyFacility destFacility = findNearestAvailableFacility(pFacilityUser.sprite().getPosition(), nextFacilityDNAID);
			
			// If no facility of that id is available, the tip still points at the nearest one with
			// that id.
			if(destFacility == null) 
			{   //when there is no available facilities, ex, facilities are all in queue.
				destFacility = findNearestFacility(pFacilityUser.sprite().getPosition(), nextFacilityDNAID);
			}
			
			if(destFacility != null) 
			{   
				CCSequence fadeOutSequence = CCSequence.actions(CCFadeOut.action(0.00f), 
						CCDelayTime.action(0.5f));
				CCSequence delayFadeOut = CCSequence.actions(CCDelayTime.action(0.25f), fadeOutSequence);
				CCSequence moveToFacility = CCSequence.actions(CCMoveTo.action(0.5f, 
						CGPoint.ccpAdd(destFacility.sprite().getPosition(), 
								destFacility.getFacilityUserPosOffset())), delayFadeOut);
									
				CCSequence delayMoveFacility = CCSequence.actions(CCDelayTime.action(0.25f), moveToFacility);
				CCSequence fadeInSequence = CCSequence.actions(CCFadeIn.action(0.0f), delayMoveFacility);
				// Each loop re-centres the tip on the user. It then shows the tip, waits 0.25 s,
				// moves it to the facility's user position over 0.5 s, waits 0.25 s and hides it
				// for 0.5 s.
				CCSequence finalSeq = CCSequence.actions(CCCallFunc.action(pFacilityUser, "centerTip"), fadeInSequence);
				
				pFacilityUser.getTipSprite().runAction(CCRepeatForever.action(finalSeq));
			}
		}
	}

    public void staffReachedDestination(PrettyStaff pPrettyStaff) 
    {
        if(pPrettyStaff == null) return;
        
        // Arrival is handled once, so the listener is removed first.
        pPrettyStaff.reachDestSignal().removeListener(this);
        // A staff whose facility now has a different staff assigned does nothing here.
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
					// While the first user is still walking to the facility, the staff stays
					// assigned so service can start when the user arrives. Otherwise the staff is
					// released.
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
     * The stage can end only when every facility is available. It also needs no users left on
     * stage and every staff with level above 0 available.
     */
    public boolean isStageEndable() 
    {
        boolean isEndable = false;
        
        for(int i = 0; i < mFacilityArray.size(); i++)
        {
            PrettyFacility destFacility = (PrettyFacility)mFacilityArray.elementAt(i);
            if(destFacility != null && destFacility.getFacilityState() != FACILITY_STATE.FACILITY_AVAILABLE) 
                return isEndable;
        }
        
        // With users still present the method returns false, without checking staff.
        if(mFacilityUserArray.size() <= 0) 
        {
            for(int i = 0; i < mStaffArray.size(); i++)
            {
                PrettyStaff destStaff = (PrettyStaff)mStaffArray.elementAt(i);
                if(destStaff != null && destStaff.getLevel() > 0 
                        && destStaff.getStaffState() != STAFF_STATE.STAFF_AVAILABLE) 
                    return isEndable;
            }
            isEndable = true;
        }
        
        return isEndable;
    }

}
