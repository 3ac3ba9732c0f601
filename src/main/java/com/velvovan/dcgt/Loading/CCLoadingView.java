/*
 * Shows a cocos2d loading layer that loads plist data, then sounds, then textures, and finally
 * switches the activity to the stage program state. The constructor lets subclasses fill the
 * static image paths and the sound list through the onConfigure hooks, builds sprites only for
 * non-empty paths, lays them out, fades them in and starts the plist thread. A worker thread loads
 * five DNA plists and posts each progress step to mUIThreadHandler, then hands off to
 * preloadSound. preloadSound runs on the handler's thread, loads sounds, queues a texture and
 * starts the texture manager. Texture manager notifications then drive texturePreloadProgress and
 * texturePreloadDidFinish, and the latter waits until the activity is resumed and focused before
 * changing state.
 */
package com.velvovan.dcgt.Loading;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Debug;
import android.os.Handler;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgraphicengine.DCLayer;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgraphicengine.DCTextureManager;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNotification;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;
import com.velvovan.utilities.Utilities;

import java.util.Iterator;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCFadeIn;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCLoadingView extends DCLayer 
{
	protected DCSprite iBg;
	protected DCSprite iTitle;
	protected CCGLSurfaceView iEAGLView;
	protected DCSprite iLoadingBarBg;
	protected DCSprite iLoadingBar;
	protected DCSprite iLoadingIcon;
	protected CCLabel_iPhone iLoadingLabel;
	protected String percentageLabelText = "";
	protected TextFormat loadingTextFormat;
	
	protected Rect barOriginalFrame;
	protected Handler mUIThreadHandler = new Handler();
	protected int processNumber;
	protected float plistLoadingPercent;
	protected float soundLoadingPercent;
	public String[] soundArray;
	
	protected float oldPer;
	protected String actLoadingString = "";
	
	public static String loadingBarBgPath;
	public static String loadingBarPath;
	public static String bgPath;
	public static String loadingCharPath;
	public static String titlePath;
	public static String loadingIconPath;
	
	public CCLoadingView(Activity act) 
	{
		// process is scheduled by name and keeps running for the layer's lifetime, watching free
		// memory.
		processNumber = Utilities.checkProcessNumber();
		schedule("process");
		
		actLoadingString = act.getString(GameSetting.getIdentifier("Loading", "string", NSObject.sharedActivity.getPackageName()));
		
		// Both hooks must run before the sprites below are built, because they set the static
		// paths and soundArray that the constructor and preloadSound read; with the default hooks
		// every path is empty and no image sprite is created (loadingIconPath is not reset by the
		// default hook and keeps any earlier value).
		onConfigureImagePaths();
		onConfigureSoundPaths();

		// Observers are bound by method name, so these two notifications from DCTextureManager
		// land in texturePreloadProgress and texturePreloadDidFinish.
		NSNotificationCenter.defaultCenter().addObserver(this,"DCTextureManagerPreloadProgressNotification","texturePreloadProgress", null);
		NSNotificationCenter.defaultCenter().addObserver(this,"DCTextureManagerPreloadDidFinishedNotification","texturePreloadDidFinish", null);
		
		DCTextureManager.releaseManager();
		this.iEAGLView = DCGraphicEngine.sharedManager().getCCGLSurfaceView();
		
		if (loadingBarBgPath != "" && loadingBarBgPath != null)
		{
			iLoadingBarBg = new DCSprite(loadingBarBgPath);
			this.addChild(iLoadingBarBg, 2);
		}
		if (loadingBarPath != "" && loadingBarPath != null)
		{
			iLoadingBar = new DCSprite(loadingBarPath);
			// The bar starts nearly collapsed; updateBar later sets scaleX to percent times the
			// background's scaleX.
			iLoadingBar.setScaleX(0.01f);
			this.addChild(iLoadingBar, 3);
		}
		if (bgPath != "" && bgPath != null)
		{
			iBg = new DCSprite(bgPath);
			this.addChild(iBg, 0);
		}
		GameUnit.scale(iBg, GameUnit.ScaleType.FIT_OUTSIDE_FULL_SCREEN);
		
		if (titlePath != "" && titlePath != null)
		{
			iTitle = new DCSprite(titlePath);
			this.addChild(iTitle, 1);
		}
		if (loadingIconPath != "" && loadingIconPath != null)
		{
			iLoadingIcon = new DCSprite(loadingIconPath);
			this.addChild(iLoadingIcon, 5);
		}
		
		this.setupTextLabels();
		this.setPosition();
			
		// Starts the chain plist thread, then preloadSound, then startPreload.
		this.preloadPlist();
		
		// Fade in every child; the last one hides the menu view once its fade finishes
		for (CCNode c : this.getChildren())
		{
			if (c.equals(this.getChildren().get(this.getChildren().size() - 1)))
			{
				c.runAction(CCSequence.actions(CCFadeIn.action(0.5f), CCCallFunc.action(((RootActivity) NSObject.sharedActivity).mCCMenuView,"hideView")));
			}
			else
			{
				c.runAction(CCSequence.actions(CCFadeIn.action(0.5f)));
			}
		}
		// Second route to hiding the menu view: polls until the bar background has fully faded in,
		// then stops polling.
		this.schedule("removeMenu");
	}
	
	protected void onConfigureImagePaths()
	{
		loadingBarBgPath = "";
		loadingBarPath = "";
		bgPath = "";
		loadingCharPath = "DEFAULT_FONT";
		titlePath = "";
		// The text format is looked up here too, so overriding this hook without calling super
		// leaves loadingTextFormat unset.
		loadingTextFormat = TextFormatManager.sharedManager().getTextFormat("LOADING_TEXT");
	}
	
	protected void onConfigureSoundPaths()
	{
		// With an empty array, preloadSound skips its loop and goes straight to texture preload.
		soundArray = new String[0];
	}

	/**
	 * Empty hook for subclasses that create iLoadingLabel or other text.
	 */
	public void setupTextLabels()
	{
	}
	
	/**
	 * Example on a 480-wide screen with a 40-high, 300-wide bar background and bar at scale 1: the
	 * background sits at (240, 60), which is its scaled height plus 20; the bar is left-anchored
	 * at x = 240 - 150 = 90, so a full-width bar spans the background; the icon is placed at the
	 * bar's right end.
	 */
	public void setPosition()
	{
		CGSize stageSize = GameUnit.getDeviceScreenSize();
		if (iBg != null)
		{
			GameUnit.scale(iBg, GameUnit.ScaleType.FIT_OUTSIDE_FULL_SCREEN);
			iBg.setAnchorPoint(0.5f, 0.5f);
			iBg.setPosition(GameUnit.getDeviceScreenSize().width/2, GameUnit.getDeviceScreenSize().height/2);
		}
		
		if (iLoadingBarBg != null)
		{
			iLoadingBarBg.setPosition(CGPoint.make(stageSize.width/2,iLoadingBarBg.getContentSize().height*iLoadingBarBg.getScaleY()+20));
		}
		
		if (iLoadingBar != null)
		{
			iLoadingBar.setAnchorPoint(CGPoint.make(0,0.5f));
			// Kept hidden until the first updateBar call.
			iLoadingBar.setVisible(false);
		}
		
		if (iLoadingLabel != null)
		{
			iLoadingLabel.setPosition(CGPoint.make(iLoadingBarBg.getPosition().x,iLoadingBarBg.getPosition().y));
		}
		
		if (iLoadingBarBg != null)
		{
			iLoadingBar.setPosition(CGPoint.make(stageSize.width/2 - (iLoadingBar.getContentSize().width*0.5f) * iLoadingBarBg.getScaleX(),iLoadingBarBg.getPosition().y));
		}
		
		
		if (iBg != null)
		{
			iBg.setPosition(stageSize.width/2,stageSize.height/2);
		}
		if (iTitle != null)
		{
			iTitle.setPosition(stageSize.width/2,stageSize.height-iTitle.getContentSize().height-20);
		}
		
		if (iLoadingIcon != null)
		{
			iLoadingIcon.setPosition(CGPoint.make(iLoadingBar.getPosition().x + iLoadingBar.getContentSize().width*iLoadingBar.getScaleX(),iLoadingBar.getPosition().y));
		}
	}
	
	protected void startPreload()
	{
		DCTextureManager.sharedManager().startPreload();
	}
	
	/**
	 * Empty hook; subclasses override to show percent text.
	 */
	public void updateLabel(float percent)
	{
	}
	
	/**
	 * Example: percent 0.5 with the background at scaleX 1 gives a bar at half width, and the icon
	 * moves to its new right end. The plist and sound steps pass 0, so they only make the bar
	 * visible; their progress is held in plistLoadingPercent and soundLoadingPercent for
	 * overriding methods to read.
	 */
	public void updateBar(float percent)
	{
		
		if (this.iLoadingBar != null)
		{
			if (!iLoadingBar.getVisible())
				iLoadingBar.setVisible(true);
			iLoadingBar.setScaleX(percent * iLoadingBarBg.getScaleX());
			
			if (iLoadingIcon != null)
			{
				if (iLoadingBar != null)
				{
					iLoadingIcon.setPosition(CGPoint.make(iLoadingBar.getPosition().x + iLoadingBar.getContentSize().width*iLoadingBar.getScaleX(),iLoadingBar.getPosition().y));
				}
			}
		}
	}
	
	public void preloadPlist()
	{				
		// Plist parsing runs off the UI thread; each step posts its percent update through the
		// handler, so the fields and sprites change on the thread that built this layer, in steps
		// of 0.2 up to 1.0 over five files.
		Thread t = new Thread(new Runnable() {
			public void run() {
				PrettyManager.sharedManager().getDNADict("StaffDNA.plist");
				mUIThreadHandler.post(new Runnable() {
					public void run() {
						plistLoadingPercent = 0.2f;
						updateBar(0);
						updateLabel(0);
					}
				});
				PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
				mUIThreadHandler.post(new Runnable() {
					public void run() {
						plistLoadingPercent = 0.4f;
						updateBar(0);
						updateLabel(0);
					}
				});
				PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist");
				mUIThreadHandler.post(new Runnable() {
					public void run() {
						plistLoadingPercent = 0.6f;
						updateBar(0);
						updateLabel(0);
					}
				});
				// The FacilityUserDNA dictionary is fetched again and each key is logged; keys are
				// cast to String.
				NSDictionary facilityUserDict = ((NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityUserDNA.plist").getData("DNADict"));
				Iterator<Object> iter = facilityUserDict.allKeys().iterator();
				while (iter.hasNext())
				{
					String key = (String)iter.next();
					System.out.println("facility user preload: " + key);
				}
				PrettyManager.sharedManager().getDNADict("ObstacleDNA.plist");
				mUIThreadHandler.post(new Runnable() {
					public void run() {
						plistLoadingPercent = 0.8f;
						updateBar(0);
						updateLabel(0);
					}
				});
				PrettyManager.sharedManager().getDNADict("StageDNA.plist");
				mUIThreadHandler.post(new Runnable() {
					public void run() {
						plistLoadingPercent = 1.0f;
						updateBar(0);
						updateLabel(0);
					}
				});
				// Called from the worker thread, but preloadSound posts its work, so it runs after
				// the already-queued percent updates.
				preloadSound(soundArray);
			}
		});
		t.start();
	}
	
	protected void preloadSound(final String[] soundArray)
	{
		mUIThreadHandler.post(new Runnable() {
			public void run() {
				for (int i = 0; i < soundArray.length; i++)
				{
					SoundEngine.sharedManager().preloadSoundEffect(soundArray[i]);
					// Example: 4 sounds give 0.25, 0.5, 0.75 and 1.0.
					soundLoadingPercent = (i + 1.0f) / soundArray.length;
					updateBar(0);
					updateLabel(0);
				}
				
				// Guarantees the texture queue holds at least one file before preload starts.
				DCTextureManager.sharedManager().addFileToPreloadTextureQueue(GameSetting.getAssetPath("empty.png"));
				startPreload();	
			}
		});
	}
	
	public void texturePreloadProgress(NSNotification notification)
	{
		// A NaN percent is treated as complete.
		float percent = ((NSNumber)((NSDictionary)notification.userinfo()).objectForKey("DCTEXTUREMANAGER_USERINFO_PERCENT")).floatValue();
		if (Float.isNaN(percent))
		{
			percent = 1.0f;
		}
		this.updateLabel(percent);
		this.updateBar(percent);		
	}
	
	public void texturePreloadDidFinish()
	{
		// Cancelling first stops the retry poll once this method is reached again from
		// resumeLoadingView.
		unschedule("resumeLoadingView");
		if (!((RootActivity)NSObject.sharedActivity).onPause && RootActivity.hasFocus)
		{
			if (NSObject.sharedActivity != null)
			{
				// The state also stays unchanged while the texture manager's STOP flag is set.
				if (!DCTextureManager.sharedManager().STOP)
					((RootActivity)NSObject.sharedActivity).setNextProgramState(PROGRAM_STATE.PROGRAM_STAGE_STATE);
			}
		}
		else
		{
			// Retry once the activity is resumed and focused again
			schedule("resumeLoadingView");
		}
	}
	
	/**
	 * Polling callback that re-enters texturePreloadDidFinish once the activity is resumed and has
	 * focus.
	 */
	public void resumeLoadingView(float dt)
	{
		if (!((RootActivity)NSObject.sharedActivity).onPause && RootActivity.hasFocus)
		{
			texturePreloadDidFinish();
		}
	}
	
	public void removeMenu(float dt)
	{
		if (iLoadingBarBg != null)
		{
			if (iLoadingBarBg.getOpacity() == 255)
			{
				((RootActivity)NSObject.sharedActivity).mCCMenuView.hideView();
				unschedule("removeMenu");
			}
		}
	}
	
	public CGPoint posFromXIB(float xibX, float xibY)
	{
		return GameUnit.posFromXIB(xibX, xibY);
	}
	
	public void process(float t)
	{
		// Free megabytes use long integer division, so 1.9 MB counts as 1; for example, a 64 MB
		// max with 63 MB of native heap gives 1, which is under 2 and sets
		// StopWhenNumberOfProcessDied to 5.
		if (GameUnit.isUsingHD() && (Runtime.getRuntime().maxMemory() - Debug.getNativeHeapAllocatedSize()) / 1024 / 1024 < 2)
		{
			GameSetting.StopWhenNumberOfProcessDied = 5;
		}
	}
	
	/**
	 * Switches state directly, without the pause, focus and STOP checks of
	 * texturePreloadDidFinish.
	 */
	public void changeProgramState()
	{
		if (NSObject.sharedActivity != null)
			((RootActivity)NSObject.sharedActivity).setNextProgramState(PROGRAM_STATE.PROGRAM_STAGE_STATE);
	}
}
