/*
 * Builds a settings popup with sound and music toggles, close, customer-service, language and
 * HD/SD buttons. The sound and music flags are read from DataManager (default true) as the fields
 * are initialized, then applied to SoundEngine in the constructor. A touch flips a flag, and
 * updateButton and updateSetting then swap the button texture and label and store the new value.
 * The language button hides this view and opens a CCLanguageSettingView created by class name. The
 * HD button asks the activity for a force-close confirmation naming the target resolution.
 */
package com.velvovan.dcgt.setting;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.storage.DataManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.sound.SoundEngine;

import java.util.HashMap;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGSize;

public class CCSettingView extends CCStageView 
{
	protected RootActivity rootViewController;
	
	protected DCSprite settingBg;
	
	protected CCButton soundButton, musicButton, closeButton, CSButton, languageSettingButton, HDButton;
	protected CCLabel_iPhone soundLabel, musicLabel, mTitle, languageSettingLabel, HDButtonLabel;
	
	protected String settingBgPath, soundButtonOnPath, musicButtonOnPath, soundButtonOffPath, musicButtonOffPath;
	protected String closeButtonPath, CSButtonPath, languageSettingButtonPath, HDButtonPath;
	
	protected String soundOn = "Sound On", soundOff = "Sound Off";
	protected String musicOn = "Music On", musicOff = "Music Off";
	
	protected int fontSize = 16;
	
	public static final String BGM_ENABLE_KEY = "BGM_ENABLE_KEY";
	public static final String SFX_ENABLE_KEY = "SFX_ENABLE_KEY";
	
	/**
	 * These initializers run before the constructor body, so the stored flags are ready when the
	 * constructor passes them to SoundEngine.
	 */
	protected boolean bBgmEnable = DataManager.getBoolForKey(BGM_ENABLE_KEY, true);
	protected boolean bSfxEnable = DataManager.getBoolForKey(SFX_ENABLE_KEY, true);

	public CCSettingView()
	{
		// The saved preferences are applied to the sound engine as soon as the view is built, even
		// before it is shown.
		SoundEngine.sharedManager().enableMusicTrack(bBgmEnable);
		SoundEngine.sharedManager().enableSound(bSfxEnable);
		onConfigureImagePaths();
		setupElements();
	}
	
	public void setRootViewController (RootActivity rootView)
	{
		rootViewController = rootView;
	}
	
	/**
	 * languageSettingButtonPath and HDButtonPath are not assigned here and stay null, so those
	 * buttons are only created when a subclass sets them.
	 */
	protected void onConfigureImagePaths ()
	{
		settingBgPath = "";
		soundButtonOnPath = "";
		musicButtonOnPath = "";
		soundButtonOffPath = "";
		musicButtonOffPath = "";
		closeButtonPath = "";
		CSButtonPath = "";
	}
	
	/**
	 * setPosition is a no-op here and runs after every element exists, giving subclasses a point
	 * to lay them out before setupPositions.
	 */
	protected void setupElements () 
	{
		setupBackgroundSprite();
		setupButtons();
		setupInfoLabels();
		setPosition();
		setupPositions();
	}
	
	protected void setupBackgroundSprite ()
	{
		if (settingBgPath != null)
		{
			settingBg = new DCSprite (settingBgPath);
			settingBg.setAnchorPoint(0.5f, 0.5f);
	
			willScaleToScreenSize(settingBg, false);
			settingBg.setPosition(posFromXIB(240, screenCenter().y));
			this.addChild(settingBg, 1);
		}
	}
	
	protected void setupButtons ()
	{
		if (soundButtonOnPath != null && soundButtonOffPath != null)
		{
			// The starting texture follows the stored flag, so a disabled sound effect opens with
			// its "off" image.
			soundButton = new CCButton(bSfxEnable ? soundButtonOnPath : soundButtonOffPath);
			soundButton.setAnchorPoint(0.5f, 0.5f);
			
			willScaleToScreenSize(soundButton, false);
			soundButton.setPosition(posFromXIB(240, screenCenter().y));
			this.addChild(soundButton, 2);
		}

		if (musicButtonOnPath != null && musicButtonOffPath != null)
		{
			musicButton = new CCButton(bBgmEnable ? musicButtonOnPath : musicButtonOffPath);
			musicButton.setAnchorPoint(0.5f, 0.5f);
	
			willScaleToScreenSize(musicButton, false);
			musicButton.setPosition(posFromXIB(240, screenCenter().y));
			this.addChild(musicButton, 2);
		}
		
		if (closeButtonPath != null)
		{
			closeButton = new CCButton(closeButtonPath);
			closeButton.setAnchorPoint(0.5f, 0.5f);
	
			willScaleToScreenSize(closeButton, false);
			closeButton.setPosition(posFromXIB(240, screenCenter().y));
			this.addChild(closeButton, 3);
		}
		
		if (CSButtonPath != null)
		{
			CSButton = new CCButton(CSButtonPath);
			CSButton.setAnchorPoint(0.5f, 0.5f);
	
			willScaleToScreenSize(CSButton, false);
			CSButton.setPosition(posFromXIB(240, screenCenter().y));
			this.addChild(CSButton, 3);
		}
						
		// The language button is created only when more than one locale is available, since a
		// single locale leaves nothing to choose.
		if (languageSettingButtonPath != null && Localization.shareManager().getAvailableLocale().length > 1)
		{
			languageSettingButton = new CCButton(languageSettingButtonPath);
			languageSettingButton.setAnchorPoint(0.5f, 0.5f);
	
			willScaleToScreenSize(languageSettingButton, false);
			languageSettingButton.setPosition(posFromXIB(240, screenCenter().y));
			this.addChild(languageSettingButton, 3);
		}
		
		// The HD button needs a path, GameSetting.DETECT_HD set, and a device that GameUnit does
		// not report as small.
		if (HDButtonPath != null && GameSetting.DETECT_HD && !GameUnit.isSmallDevice())
		{
			HDButton = new CCButton(HDButtonPath);
			HDButton.setAnchorPoint(0.5f, 0.5f);
	
			willScaleToScreenSize(HDButton, false);
			HDButton.setPosition(posFromXIB(240, screenCenter().y));
			this.addChild(HDButton, 3);
		}
		
		soundButton.setAnimationEnabled(false);
		musicButton.setAnimationEnabled(false);
	}

	protected void setupInfoLabels ()
	{
		mTitle = CCLabel_iPhone.makeLabel("Settings", CGSize.zero(), CCLabel.TextAlignment.CENTER, "DEFAULT_FONT", fontSize);
		mTitle.setPosition(posFromXIB(240, screenCenter().y));
		mTitle.setScale (PIXELSCALE);
		this.addChild(mTitle,4);
		
		
		// Label text follows the same flag as the texture, and the label is centred in the
		// button's content area.
		soundLabel = CCLabel_iPhone.makeLabel(bSfxEnable ? soundOn : soundOff, CGSize.zero(), CCLabel.TextAlignment.CENTER, "DEFAULT_FONT", fontSize);
		soundButton.setLabel(soundLabel, CGPoint.make(soundButton.getContentSize().width/2, soundButton.getContentSize().height/2));
		
		musicLabel = CCLabel_iPhone.makeLabel(bBgmEnable ? musicOn : musicOff, CGSize.zero(), CCLabel.TextAlignment.CENTER, "DEFAULT_FONT", fontSize);
		musicButton.setLabel(musicLabel, CGPoint.make(musicButton.getContentSize().width/2, musicButton.getContentSize().height/2));
		
		if(languageSettingButton != null)
		{
			languageSettingLabel = CCLabel_iPhone.makeLabel("Languages", CGSize.zero(), CCLabel.TextAlignment.CENTER, "DEFAULT_FONT", fontSize);
			languageSettingButton.setLabel(languageSettingLabel, CGPoint.make(languageSettingButton.getContentSize().width/2, languageSettingButton.getContentSize().height/2));
		}
		
		if(HDButton != null)
		{
			// The label names the resolution to switch to, the opposite of the one in use.
			HDButtonLabel = CCLabel_iPhone.makeLabel(GameUnit.isUsingHD() ? "Switch to SD" : "Switch to HD", CGSize.zero(), CCLabel.TextAlignment.CENTER, "DEFAULT_FONT", fontSize);
			HDButton.setLabel(HDButtonLabel, CGPoint.make(HDButton.getContentSize().width/2, HDButton.getContentSize().height/2));
		}
	}

	public void setPosition() 
	{
		
	}

	@Override
	public boolean ccTouchesBegan (MotionEvent event) 
	{
		// Each button is tested on its own, so one touch event can act on more than one button. A
		// toggle flips its flag, then updates visuals, then stores and applies the value.
		if (soundButton != null && soundButton.containsTouch(event) && soundButton.getVisible() == true)
		{
			bSfxEnable = !bSfxEnable;
			this.updateButton();
			this.updateSetting();
		}
		if (musicButton != null && musicButton.containsTouch(event) && musicButton.getVisible() == true)
		{
			bBgmEnable = !bBgmEnable;
			this.updateButton();
			this.updateSetting();
		}
		if (closeButton != null && closeButton.containsTouch(event) && closeButton.getVisible() == true)
		{
			this.hideView();
		}
		if (CSButton != null && CSButton.containsTouch(event) && CSButton.getVisible() == true)
		{
			if (rootViewController != null)
				rootViewController.showCustomerServiceReport();
		}
		if (languageSettingButton != null && languageSettingButton.containsTouch(event) && languageSettingButton.getVisible() == true)
		{
			//Hide Setting View
			this.hideView();
			
			//Show Language Setting View
			CCLanguageSettingView languageSettingView = (CCLanguageSettingView)AutoClass.newInstance("com.velvovan.dcgt.setting.CCLanguageSettingView");
			if (languageSettingView != null)
			{
				// The new view gets the same root and stage controllers, which its locale handling
				// needs.
				languageSettingView.setRootViewController(rootViewController);
				languageSettingView.setStageViewController(this.stageViewController);
				languageSettingView.showView();
			}
		}
		if (HDButton != null && HDButton.containsTouch(event) && HDButton.getVisible() == true)
		{
			HashMap<String, String> userInfo = new HashMap<String, String>();
			// The value is the target resolution: "SD" while HD is in use, otherwise "HD".
			userInfo.put("RESOLUTION_KEY", GameUnit.isUsingHD() ? "SD" : "HD");
			((RootActivity)NSObject.sharedActivity).showForceCloseAlertBox(userInfo);
		}

		return super.ccTouchesBegan(event);
    }
	
	/**
	 * Both flags are stored and applied on every call, whichever one changed.
	 */
	public void updateSetting()
	{
		DataManager.setBoolForKey(BGM_ENABLE_KEY, bBgmEnable);
		SoundEngine.sharedManager().enableMusicTrack(bBgmEnable);
		DataManager.setBoolForKey(SFX_ENABLE_KEY, bSfxEnable);
		SoundEngine.sharedManager().enableSound(bSfxEnable);
	}
	
	public void updateButton()
	{
		// Depends on setupButtons and setupInfoLabels having created both toggle buttons and their
		// labels.
		soundButton.setTextureWithFilename(bSfxEnable ? soundButtonOnPath : soundButtonOffPath);
		musicButton.setTextureWithFilename(bBgmEnable ? musicButtonOnPath : musicButtonOffPath);
		
		soundLabel.setString(bSfxEnable ? soundOn : soundOff);
		musicLabel.setString(bBgmEnable ? musicOn : musicOff);

    }
	
	@Override
	public void showView()
	{
		if (this != null)
		{
			// Running actions are stopped first so an unfinished scale animation does not overlap
			// the new one.
			this.stopAllActions();
			this.CCScaleAppear(); 
		}
	}
	
	@Override
	public void hideView()
	{
		if (this != null)
		{
			this.stopAllActions();
			this.CCScaleDisappear(); 
		}
	}
}
