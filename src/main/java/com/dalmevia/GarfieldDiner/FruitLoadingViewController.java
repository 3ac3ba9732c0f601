/*
 * Loading screen that preloads data in stages and shows their combined progress. inflateView
 * creates a Handler and starts perloadPlist. That method loads five DNA plists one after another
 * on a new thread and posts a progress step to the Handler after each one. Next it calls
 * perloadSound, which posts a single task that preloads every sound effect and then calls
 * startPreload. updateBar and updateLabel mix the plist and sound fractions with the passed
 * percent, so both fields must stay between 0 and 1.
 */
package com.dalmevia.GarfieldDiner;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

import com.velvovan.dcgraphicengine.DCTextureManager;
import com.velvovan.dcgt.Loading.LoadingViewController;
import com.velvovan.iPhoneToAndroid.NSNotification;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.sound.SoundEngine;

import java.util.Vector;

public class FruitLoadingViewController extends LoadingViewController {
	
	/**
	 * Handler() binds to the thread that runs inflateView, so every posted task runs there and not
	 * on the loader thread.
	 */
	protected Handler		mUIThreadHandler;
	
	
	/**
	 * Share of plist loading done, from 0 to 1; it is written only inside posted tasks.
	 */
	private float plistLoadingPercent;
	/**
	 * Share of the sound list preloaded, from 0 to 1.
	 */
	private float soundLoadingPercent;

	public FruitLoadingViewController(Context context) {
		super(context);
	}

	public FruitLoadingViewController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public FruitLoadingViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void inflateView()
	{
		super.inflateView();
		
		// Only the plist share is reset here; soundLoadingPercent keeps its value.
		plistLoadingPercent = 0;
		DCTextureManager.releaseManager();
		
		for (int i=1;i<=8;i++){
		}
		
		for (int i=1;i<=8;i++){
			for (int j=1;j<=8;j++){
			}
		}
		
		
		for (int i=1;i<=18;i++){
		}
		
		
		
		// This must be created before perloadPlist, because the background thread posts to it
		// right away.
		mUIThreadHandler = new Handler();

		perloadPlist();
	}
	
	
	private void perloadSound()
	{
		// The whole list is preloaded inside one posted task, so the Handler's thread is busy
		// until every sound has loaded.
		mUIThreadHandler.post(new Runnable(){
			@Override
			public void run()
			{
		
								
				Vector<String> SoundList = new Vector<String>();								
				
				SoundList.add("car_horn.ogg");
				SoundList.add("bubble.ogg");
				SoundList.add("car.ogg");
				SoundList.add("dayEnd.ogg");
				SoundList.add("dayStart.ogg");
				SoundList.add("dragCancel.ogg");
				SoundList.add("dragStart.ogg");
				SoundList.add("dragSnap.ogg");
				
				SoundList.add("dragSuccess.ogg");
				SoundList.add("levelUp.ogg");
				SoundList.add("ratchet.ogg");
				SoundList.add("washing.ogg");
				SoundList.add("report.ogg");
				SoundList.add("PetSalon_Obama_v1.ogg");
				SoundList.add("MyCarSalon_musicbox1_v1.1.ogg");
				SoundList.add("moneyUp.ogg");
				SoundList.add("purchase.ogg");
				SoundList.add("money.ogg");
				
				
				
				
				SoundList.add("oilchange.ogg");
				SoundList.add("alignment.ogg");
				SoundList.add("carwash.ogg");
				SoundList.add("changingtire02.ogg");
				SoundList.add("PPS_Consumables_Activation_v1.ogg");
				SoundList.add("PetSalon_VIP_generic.ogg");
				
				for (int i=0; i<SoundList.size(); i++){

					SoundEngine.sharedManager().preloadSoundEffect(
							SoundList.elementAt(i));

					// Progress after each file. With 24 files, the 6th gives 6/24 = 0.25.
					soundLoadingPercent = (i+1)/(float)SoundList.size();
					// Passing 0 leaves the middle 30% share empty, so the bar shows 0.4 × plist +
					// 0.3 × sound.
					updateBar(0);
					updateLabel(0);
				}
				
				// Reached only after every sound in the list has been preloaded.
				startPreload();
			}
		});
	}
	
	/**
	 * Each getDNADict call blocks the new thread. The progress tasks are posted in the same order
	 * as the loads, so the plist share steps 0.2, 0.4, 0.6, 0.8 and then 1.
	 */
	private void perloadPlist(){

		// Do the task in background/non UI thread
		new Thread(new Runnable() {
			public void run()
			{
				// DO Long Background Task Here
				 PrettyManager.sharedManager().getDNADict("StaffDNA.plist");
				
				// Return result in Main Thread/UI thread
				mUIThreadHandler.post(new Runnable() {
					public void run()
					{
						// Each plist step adds 0.2 to the plist share, which is 0.08 of the whole
						// bar.
						plistLoadingPercent = 0.2f;

						updateBar(0);
						updateLabel(0);
					}
				});
				
				// Do more Task ...
				PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
				
				// Return result in Main Thread/UI thread
				mUIThreadHandler.post(new Runnable() {
					public void run()
					{
						plistLoadingPercent = 0.4f;

						updateBar(0);
						updateLabel(0);
					}
				});
				
				PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist");
				
				// Return result in Main Thread/UI thread
				mUIThreadHandler.post(new Runnable() {
					public void run()
					{
						plistLoadingPercent = 0.6f;

						updateBar(0);
						updateLabel(0);
					}
				});
				
				PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist");
				
				// Return result in Main Thread/UI thread
				mUIThreadHandler.post(new Runnable() {
					public void run()
					{
						plistLoadingPercent = 0.8f;

						updateBar(0);
						updateLabel(0);
					}
				});
				
				PrettyManager.sharedManager().getDNADict("StageDNA.plist");
				
				// Return result in Main Thread/UI thread
				mUIThreadHandler.post(new Runnable() {
					public void run()
					{
						// A plist share of 1 fills the bar's 40% part.
						plistLoadingPercent = 1;

						updateBar(0);
						updateLabel(0);
					}
				});
		        // This is called from the background thread, but perloadSound only posts a task.
		        // That task queues behind the five progress updates already posted, so sounds load
		        // after the plist bar is full.
		        perloadSound();
				
			}					
		}).start();
	}
	

	 // update the percentage in progress bar
	@Override
	public void updateBar(float percent){
		// Weights are 40% plist, 30% the passed percent and 30% sound. For example, plist 1,
		// percent 0.5 and sound 0.5 give 0.4 + 0.15 + 0.15 = 0.7.
		super.updateBar(0.4f * plistLoadingPercent + 0.3f * percent + 0.3f * soundLoadingPercent);
	}
	
	@Override
	public void updateLabel(float percent){
		// Uses the same weighting as updateBar, so the label and the bar always show the same
		// value.
		super.updateLabel(0.4f * plistLoadingPercent + 0.3f * percent + 0.3f * soundLoadingPercent);
	}
	

	@Override
	public void texturePreloadProgress(NSNotification notification){
		super.texturePreloadProgress(notification);
	}
	

	@Override
	public void texturePreloadDidFinish(){
		super.texturePreloadDidFinish();
	}
}
