package com.velvovan.prettytemplate;

import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.sound.SoundEngine;

import org.cocos2d.nodes.CCNode;

public class PrettyConsumableItem {
	
	///////////////////////////
    // Define variable
    //////////////////////////

	//@Brief: gap between button click and start the effect
	protected float mDelay;
	public void setDelay(float value){
		mDelay=value;
	}

	public float getDelay(){
		return mDelay;
	}

	//@Brief: effect time
	protected float mDuration;
	public void setDuration(float value) {
		mDuration=value;
	}

	public float getDuration(){
		return mDuration;
	}


	//@Brief: Cool down, gap between each item can be use;
	protected float mCooldown;
	public void setCooldown(float value){
		mCooldown=value;
	}

	public float getCooldown(){
		return mCooldown;
	}

	protected PrettyStage           	mStage;
	protected PrettyConsumableItemButton     	mItemButton;
	protected boolean               	isPlayingAnimation;
	
	
	///////////////////////////
    // Define Methods
    //////////////////////////
	// Constructor & Destructor
	public PrettyConsumableItem(PrettyStage pStage,PrettyConsumableItemButton btn){
		// Delay, duration and cooldown come from this item's entry in ConsumableItem.plist, keyed
		// by the button's mNameInDict; each must be present, since getNSNumber is read without a
		// default.
		NSDictionary iDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("ConsumableItem.plist").getData("DNADict/"+btn.mNameInDict);
		mDelay=iDict.getNSNumber("delay").floatValue();
		mDuration=iDict.getNSNumber("duration").floatValue();
		mCooldown=iDict.getNSNumber("cooldown").floatValue();
		mStage = pStage;
		mItemButton = btn;
		this.isPlayingAnimation = false;
	}
	
	//@Brief: this function will call when the button click to get delay
	public void willStartEffect(){
	}
	
	//@Brief: this function will call after delay, start do damage or heal
	public void startEffect(){

		// The button stays disabled from the start of the effect until cooldownEnd turns it back
		// on, so the item cannot be used twice at once.
		this.mItemButton.setBtnEnable(false);
		this.startAnimation();
	}
	
	//@Brief: this function will call after duration, time to undo the fuction
	public void endEffect(){
	}
	
	//@Brief: if the effect need update, this function will be called per loop.
	public void effectUpdate(){
		
	}
	
	//@Brief: this function will be used to get the remain cooldown time.
	public void cooldownUpdate(float remain){
		
	} 
	
	//@Brief: this funtion will be called when the cooldown is end
	public void cooldownEnd(){
		this.mItemButton.setBtnEnable(true);
		this.mItemButton.clearItemDelegate();
	}
	

	/**
	 * Pauses every child of the main layer and disables the top menu bar; endAnimation must undo
	 * it, or the stage stays frozen.
	 */
	public void startAnimation(){
		// Pause all other nodes and set the stage to suspend mode

		this.isPlayingAnimation = true;

		// Pause the main layer
		for(int i = 0 ; i < DCGraphicEngine.sharedManager().layer().getChildren().size(); ++i ){
			CCNode child = DCGraphicEngine.sharedManager().layer().getChildren().get(i);
			child.pauseSchedulerAndActions();	
		}

		// Touch is turned off only after the children are paused, and endAnimation turns it on
		// again before resuming them.
		mStage.topMenuBar.setIsTouchEnabled(false);
		
		// Set the stage to suspend
		mStage.isPlayingAnimation = true;
	}
	
	public void endAnimation(){

		this.isPlayingAnimation = false;

		// Enable all nodes
		mStage.isPlayingAnimation = false;
		// Here the stage flag and the menu bar are restored before the layer's children resume.
		mStage.topMenuBar.setIsTouchEnabled(true);

		// Resume the main layer
		for(int i = 0 ; i < DCGraphicEngine.sharedManager().layer().getChildren().size(); ++i ){
			CCNode child = DCGraphicEngine.sharedManager().layer().getChildren().get(i);
			child.resumeSchedulerAndActions();
		}
	}
	
	
	public void stopSoundEffect(){
		SoundEngine.sharedManager().stopMusicTrack();		
	}
	
	public void startSoundEffect(){
		// The sfx name is read from the same plist entry as the timings; it plays on the music
		// track and loops, replacing background music until stopSoundEffect runs or the controller
		// restarts the BGM.
		String soundEffectName = (String)PrettyManager.sharedManager().getDNADict("ConsumableItem.plist").getData("DNADict/"+mItemButton.mNameInDict+"/sfx");
		SoundEngine.sharedManager().playMusicTrack(soundEffectName);
		SoundEngine.sharedManager().setMusicTrackLoop(true);		
	}
	
	@Override
	protected void finalize() throws Throwable {
		// If the object is collected while still animating, the stage is unpaused so it does not
		// stay suspended.
		if( this.isPlayingAnimation==true ){
			endAnimation();
		}
		super.finalize();
	}
}
