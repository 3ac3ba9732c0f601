/*
 * Drives a loading screen that preloads audio, plist data and textures on a background thread and
 * shows progress on a label and a bar. preloadPlist runs the preload steps in a fixed order, and
 * the data steps report fractions that rise to 0.5, so the first half of the bar tracks this data
 * loading. Image files are only queued with the texture manager, whose progress notifications then
 * fill the second half through texturePreloadProgress. Loops over plist keys stop queueing once
 * the texture manager's STOP flag is set.
 */
package com.velvovan.prettytemplate;

import android.app.Activity;

import com.velvovan.dcgraphicengine.DCTextureManager;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Loading.CCLoadingView;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotification;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.sound.SoundEngine;

import java.io.IOException;
import java.util.Iterator;

public class PrettyCCLoadingView extends CCLoadingView {

	
	public PrettyCCLoadingView( Activity act ) {
		super(act);

	}
	
	/**
	 * Preloads each .ogg file found under the shared sfx and bgm asset folders; other files in
	 * those folders are skipped.
	 */
	public void preloadAudio()
	{
		String[] sfxList = null;
		if( NSObject.sharedActivity != null )
		{	
			try {
				sfxList = ((RootActivity)NSObject.sharedActivity).getAssets().list("shared/sfx");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			for( int i = 0; i < sfxList.length; i ++ )
			{
				if( sfxList[i].contains(".ogg") )
				{
					SoundEngine.sharedManager().preloadSoundEffect(sfxList[i]);
					// Sound effects cover the range below 1/28: with 14 files, file 7 reports
					// (7/14)/28, about 0.018.
					preloadProgress( ((float)i / sfxList.length) / 28f );
				}
			}
			
			String[] bgmList = null;
			try {
				bgmList = ((RootActivity)NSObject.sharedActivity).getAssets().list("shared/bgm");
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			for( int i = 0; i < bgmList.length; i ++ )
			{
				if( bgmList[i].contains(".ogg") )
				{
					SoundEngine.sharedManager().preloadMusicTrack(bgmList[i]);
				
					// Music starts at 1/28 and adds up to 1/14, so its share stays below 3/28 and
					// below the next step's 1/7.
					preloadProgress( (0.5f / 14) + ((float)i / bgmList.length) / 14f );
				}
			}
			
		}
	}
	
	public void preloadStagePList()
	{
		PrettyManager.sharedManager().getDNADict("StageDNA.plist");
		// In run order the data steps report 1/7, 3/14, nothing for effects, 2/7, 5/14, 3/7 and
		// 0.5, so the bar only moves forward.
		preloadProgress( 1f / 7f );
	}
	
	public void preloadObstacles()
	{
    	PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist");
    	
    	// Each obstacle entry's pic path is resolved in the image folder and queued for texture
    	// loading.
    	NSMutableDictionary obDict = (NSMutableDictionary)PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist").getData("DNADict");
    	
    	Iterator iter = obDict.allKeys().iterator();
    	// STOP is checked before each key, so setting it halts further queueing, though the step
    	// still reports its progress below.
    	while( iter.hasNext() && DCTextureManager.sharedManager().STOP == false )
    	{
    		String key = (String)iter.next();

    		DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", (String) obDict.getData(key + "/pic")));
    	}
		preloadProgress( 3f / 14f );
	}
	
	public void preloadEffects()
	{
         DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", "vfx006.png"));
         DCTextureManager.sharedManager().addFileToPreloadFrameQueue(GameSetting.getAssetPath("image","vfx006.plist"));
	}
	
	public void preloadFacilitiesUsers()
	{
    	PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist");
    	NSMutableDictionary userDict = (NSMutableDictionary)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("DNADict");
    	
    	Iterator iter = userDict.allKeys().iterator();
    	
    	while( iter.hasNext() && DCTextureManager.sharedManager().STOP == false )
    	{
    		String key = (String)iter.next();
    		// Character entries need their sprite sheet and animation plists plus the sheet's
    		// frames. Any other entry, including one without isCharacter, is read as having a
    		// picForFacility dictionary whose picDone and picEnter images are queued.
    		if( userDict.getData(key + "/isCharacter") != null && ((NSNumber)userDict.getData(key + "/isCharacter")).boolValue() )
    		{
    			NSDictionary.dictionaryWithContentsOfFile( GameSetting.getAssetPath("image", (String)userDict.getData(key + "/spriteSheetFile")));
    			NSDictionary.dictionaryWithContentsOfFile( GameSetting.getAssetPath("image", (String)userDict.getData(key + "/animationFile")));
    			
    			DCTextureManager.sharedManager().addFileToPreloadFrameQueue( GameSetting.getAssetPath("image", (String)userDict.getData(key + "/spriteSheetFile")));
    		}
    		else
    		{
    			NSMutableDictionary facDict = (NSMutableDictionary)userDict.getData(key + "/picForFacility");
    			Iterator facIter = facDict.allKeys().iterator();
    			while( facIter.hasNext() && DCTextureManager.sharedManager().STOP == false )
    			{
    				String facKey = (String)facIter.next();
    				DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", (String) facDict.getData(facKey + "/picDone")));
    				DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", (String) facDict.getData(facKey + "/picEnter")));
    			}
    		}
    	}

		preloadProgress( 2f / 7f );
	}
	
	public void preloadFacilities()
	{
    	PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
    	
    	NSMutableDictionary facilityDict = (NSMutableDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("DNADict");
    	
    	Iterator keyIter = facilityDict.allKeys().iterator();    	
    	while( keyIter.hasNext() && DCTextureManager.sharedManager().STOP == false )
    	{
    		String key = (String)keyIter.next();

    		// Each facility queues its two bubble hint images, then the pic of every level in its
    		// level dictionary.
    		NSMutableDictionary levelDict = (NSMutableDictionary)facilityDict.getData(key + "/level");
        	Iterator levelIter = levelDict.allKeys().iterator();

			DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", (String) facilityDict.getData(key + "/userBubbleHint")));
			DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", (String)facilityDict.getData(key + "/userBubbleHintHurry")));

        	while( levelIter.hasNext() && DCTextureManager.sharedManager().STOP == false )
        	{
        		String lvlKey = (String)levelIter.next();
        		DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("image", (String) levelDict.getData(lvlKey + "/pic")));
        	}
    	}
		preloadProgress( 5f / 14f );
	}
	
	public void preloadDialogues()
	{
    	PrettyManager.sharedManager().getDNADict("DialogueDNA.plist");
		preloadProgress( 3f / 7f );
	}	

	public void preloadStaffs()
	{
    	PrettyManager.sharedManager().getDNADict("StaffDNA.plist");
    	
    	NSMutableDictionary staffDict = (NSMutableDictionary)PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData("DNADict");
    	
    	Iterator keyIter = staffDict.allKeys().iterator();    	
    	while( keyIter.hasNext() && DCTextureManager.sharedManager().STOP == false  )
    	{
    		String key = (String)keyIter.next();

			// The sprite sheet and animation plists are read for each staff entry, and the sheet
			// is queued as frames rather than as a single texture.
			NSDictionary.dictionaryWithContentsOfFile(GameSetting.getAssetPath("image", (String) staffDict.getData(key + "/spriteSheetFile")));
			NSDictionary.dictionaryWithContentsOfFile(GameSetting.getAssetPath("image", (String) staffDict.getData(key + "/animationFile")));

			DCTextureManager.sharedManager().addFileToPreloadFrameQueue(GameSetting.getAssetPath("image", (String) staffDict.getData(key + "/spriteSheetFile")));
    	}
    	
		preloadProgress( 0.5f );

		// Requests a garbage collection after the last data step that loads plists.
		Runtime.getRuntime().gc();
		
	}
	
	public void preloadOthers()
	{
		
	}
	
	public void preloadPlist()
	{
		// Runs the whole sequence off the calling thread; preloadSound with the inherited
		// soundArray runs last, after preloadOthers.
		new Thread(new Runnable() {
			public void run()
			{
				preloadAudio();
				preloadStagePList();
				preloadObstacles();
				preloadEffects();
				preloadFacilitiesUsers();
				preloadFacilities();
				preloadDialogues();
				preloadStaffs();
				preloadOthers();
		        
				preloadSound( soundArray );
			}
		}).start();
		
	}
	
	// Texture preloading fills the second half of the progress bar
	public void texturePreloadProgress( NSNotification notification )
	{
		float percent = ((NSNumber)((NSDictionary)notification.userinfo()).objectForKey("DCTEXTUREMANAGER_USERINFO_PERCENT")).floatValue();
		
		if( Float.isNaN(percent ))
		{
			percent = 1.0f;
		}
		
		// Maps the texture share onto the upper half of the bar: a percent of 0.4 shows 0.5 + 0.2
		// = 0.7, and NaN shows 1.0.
		updateLabel(0.5f + 0.5f * percent);
		updateBar(0.5f + 0.5f * percent);
	}
	
	protected void preloadProgress( float percentage )
	{
		// Label and bar get the same value, which the callers here give as a fraction of the whole
		// bar from 0 to 0.5.
		updateLabel(percentage);
		updateBar(percentage);
	}
	
	
	
}
