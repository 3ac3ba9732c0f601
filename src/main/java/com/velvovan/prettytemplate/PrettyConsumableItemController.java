/*
 * Keeps a list of OperationItem entries ordered by event time and moves each one through waiting,
 * active and cooldown phases as the stage time advances, calling the item's hooks at each step.
 * useItem inserts an entry, update must be called each tick with the stage time, and
 * stopAndRemoveAllEvent tears everything down and restores animation and music. A single shared
 * instance is built by reflection in sharedManager, and releaseManager discards it. Item counts
 * and lifetime buy and use totals are kept in the current profile's ConsumableItem dictionary and
 * saved after each change.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.sound.SoundEngine;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import muneris.android.core.Muneris;

public class PrettyConsumableItemController {
	/**
	 * Kept in ascending event time. Entries leave the list when their cooldown ends, or through
	 * stopAndRemoveAllEvent.
	 */
	protected Vector<OperationItem>    mItemTimeLine;
	public static PrettyConsumableItemController mConsumableItemController = null;
	protected PrettyStage mStage = null;

	public void setStage(PrettyStage pStage){
		mStage=pStage;
	}

	public void addButtons(){
		
	}
	
	public PrettyConsumableItemController(){
		mItemTimeLine = new Vector<OperationItem>();
	}


	public static PrettyConsumableItemController sharedManager(){
		if (PrettyConsumableItemController.mConsumableItemController==null){
			try {
                // The class is looked up through GameSetting, so the shared instance may be a
                // subclass with a public no-argument constructor. Any reflection failure is
                // printed and leaves the field null, so this method returns null and the next call
                // tries again.
                Class<?> tmpClass = GameSetting.getClassByName("PrettyConsumableItemController", "com.velvovan.prettytemplate.PrettyConsumableItemController");
                Constructor<?> ctr = tmpClass.getConstructor();
                PrettyConsumableItemController.mConsumableItemController = (PrettyConsumableItemController) ctr.newInstance();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }

		}
		return PrettyConsumableItemController.mConsumableItemController;
	}
	
	public static void releaseManager(){
		if (PrettyConsumableItemController.mConsumableItemController!=null){
			// Events are stopped first, so active items end their effects and animations before
			// the timeline is dropped.
			PrettyConsumableItemController.mConsumableItemController.stopAndRemoveAllEvent();
			PrettyConsumableItemController.mConsumableItemController.cleanUp();
			PrettyConsumableItemController.mConsumableItemController = null;
		}
	}
	
	public void cleanUp(){
		mItemTimeLine=null;
	}
	
	//@Brief: this function will insert the item to the timeline of time, and wait to call startEffect;
	public  boolean useItem(OperationItem item)
	{
		OperationItem usingItemOp = item;
		boolean added = false;
		// Walks back from the end and inserts just after the last entry whose event time is
		// strictly smaller, so a new item goes ahead of existing items with an equal time.
		// Example: times 1,3,5 and a new 3 compares against 5, then 3, then 1, and inserts at
		// index 1, giving 1, new 3, 3, 5. When nothing is smaller, or the list is empty, it lands
		// at index 0.
		for(int i = mItemTimeLine.size();added==false;i--){
			if( i==0 ){
				//if the timeline is empty, put it to first;
				mItemTimeLine.insertElementAt(usingItemOp,0);
				break;
			}
			OperationItem tItemOp = mItemTimeLine.elementAt(i-1);
			if( usingItemOp.getEventTime() > tItemOp.getEventTime() ){
				// insert after the tItemOp
				mItemTimeLine.insertElementAt(usingItemOp,i);
				added=true;
			}
		}
		
		// The hook runs after the entry is already in the timeline; the method returns true in
		// every case.
		usingItemOp.mDelegateItem.willStartEffect();
		
		return true;
	}
	
	public void update(float stageTime){
		for( int i=0; i<mItemTimeLine.size();i++){
			OperationItem tItemOp = mItemTimeLine.elementAt(i);
			//if the event time is smaller than stage time
			switch (tItemOp.getOperation()) {
				case EFFECT_WAIT:
					// Starting an item disables its button and pauses the main layer through
					// startAnimation, then loops the item's sound effect in place of the music
					// track.
					if( tItemOp.getEventTime() <= stageTime ){
						tItemOp.getDelegateItem().startEffect();
						tItemOp.mDelegateItem.startSoundEffect();
						tItemOp.setOperation(EFFECT_TYPE.EFFECT_ACTIVE);
					}
					break;
				case EFFECT_ACTIVE:
					// While the item is active, cooldownUpdate receives the time left until the
					// cooldown time, not until the end time.
					if( tItemOp.getEndTime() < stageTime ){
						tItemOp.getDelegateItem().endEffect();
						tItemOp.setOperation(EFFECT_TYPE.EFFECT_COOLDOWN);

					}else{
						tItemOp.getDelegateItem().effectUpdate();
						tItemOp.getDelegateItem().cooldownUpdate(tItemOp.getCooldownTime()-stageTime);
					}
					break;
				case EFFECT_COOLDOWN:
					if( tItemOp.getCooldownTime() < stageTime ){
						tItemOp.getDelegateItem().cooldownEnd();
						this.mItemTimeLine.remove(tItemOp);
						// The background music is restarted only when the last entry is gone and a
						// stage is set, because startSoundEffect replaced the music track.
						if( this.mItemTimeLine.size()==0 && this.mStage!=null )
						{
							//if there is no item in list, then resume bgm
							SoundEngine.sharedManager().setMusicTrackLoop(true);
							SoundEngine.sharedManager().playMusicTrack(mStage.getBGM());
						}
						//break here, because delegate item was removed
						//and it may cause error in next loop
						break;
					}else{
						tItemOp.getDelegateItem().cooldownUpdate(tItemOp.getCooldownTime()-stageTime);
					}
					break;
				default:
					break;
			}
		}
		
	}
	
	public void stopAndRemoveAllEvent(){
		while(mItemTimeLine.size()> 0){
			OperationItem tItemOp = mItemTimeLine.elementAt(0);

			// Drains the timeline from the front. Only active entries get endEffect, active and
			// cooldown entries get cooldownEnd, and every entry, waiting ones included, gets
			// endAnimation so that paused nodes and the menu bar come back.
			if(  tItemOp.getOperation() == EFFECT_TYPE.EFFECT_ACTIVE ){
				//if active, call endEffect function
				tItemOp.getDelegateItem().endEffect();				
			}

			if( tItemOp.getOperation() == EFFECT_TYPE.EFFECT_ACTIVE || tItemOp.getOperation()==EFFECT_TYPE.EFFECT_COOLDOWN){
				//if in cooldown or active;
				tItemOp.getDelegateItem().cooldownEnd();
			}
			tItemOp.getDelegateItem().endAnimation();
			
			mItemTimeLine.remove(tItemOp);
			tItemOp.setDelegateItem(null);
		}
		// Music resumes only when a stage is set and its music player is not active.
		if( mStage!=null && !mStage.isMusicPlayerActive() )
		{
			SoundEngine.sharedManager().resumeMusicTrack();
		}
	}
	
	/**
	 * A missing dictionary or key is created with a count of 5 and all profiles are saved at once,
	 * so the first read of any key reports 5.
	 */
	public int getItemCount(String key){
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		NSMutableDictionary iDict = (NSMutableDictionary)profile.dict().getData("ConsumableItem");
		if( iDict==null ){
			iDict = new NSMutableDictionary();
			iDict.setObject(NSNumber.numberWithInt(5L), key);
			profile.dict().setObject(iDict, "ConsumableItem");
			DCProfileManager.sharedManager().saveAllProfiles();
		}
		if( iDict.getData(key)==null ){
			iDict.setObject(NSNumber.numberWithInt(5L), key);
			profile.dict().setObject(iDict, "ConsumableItem");
			DCProfileManager.sharedManager().saveAllProfiles();
		}
		return iDict.getNSNumber(key).intValue();		
	}
	
	public void addItemCountForKey(String key,int pItemCount )
	{
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		NSMutableDictionary iDict = null;
		if( profile.dict().getData("ConsumableItem")!=null ){
			iDict = (NSMutableDictionary)profile.dict().getData("ConsumableItem");
		}
		if( iDict==null )
			iDict = new NSMutableDictionary();
	
		// The new count is the stored count plus the signed delta, and getItemCount may seed the
		// key with 5 first. Example: stored 5 with a delta of -1 stores 4.
		int tItemCount = this.getItemCount(key)+pItemCount;
		iDict.setObject(NSNumber.numberWithInt(tItemCount), key);
		// Positive deltas count as purchases. Zero and negative deltas count as uses: the negated
		// delta is added to the key's _Total_use counter and logged under ConsumableItem, whereas
		// purchases are logged under the key itself. Example: a use of -1 with a prior use total
		// of 2 stores 3.
		if( pItemCount>0 )
		{
			int itemTotalBuy = 0;
			if( iDict.getData(String.format("%s_Total_buy",key))!=null )
				itemTotalBuy = iDict.getNSNumber(String.format("%s_Total_buy",key)).intValue();
			itemTotalBuy += pItemCount;

            Map<String,String> para = new HashMap<String,String>();
            para.put("name", key);
            para.put("total bought", String.format("%d",itemTotalBuy));
            para.put("name+bought", String.format("%s %d",key, itemTotalBuy));
            Muneris.logEvent(key, para);

            iDict.setObject(NSNumber.numberWithInt(itemTotalBuy), String.format("%s_Total_buy",key));

		}
		else
		{
			int itemTotalUsed = 0;
			if( iDict.getData(String.format("%s_Total_use", key))!=null )
				itemTotalUsed = iDict.getNSNumber(String.format("%s_Total_use", key)).intValue();

			itemTotalUsed += pItemCount*-1;

            Map<String,String> para = new HashMap<String,String>();
            para.put("name", key);
            para.put("Used", String.format("%d",itemTotalUsed));
            para.put("name+Used", String.format("%s %d",key, itemTotalUsed));
            Muneris.logEvent("ConsumableItem", para);

            iDict.setObject(NSNumber.numberWithInt(itemTotalUsed), String.format("%s_Total_use",key));
		}
		// The local dictionary is written back over the profile entry before every profile is
		// saved.
		profile.dict().setObject(iDict, "ConsumableItem");
		DCProfileManager.sharedManager().saveAllProfiles();
	}
}
