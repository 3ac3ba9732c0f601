/*
 * Customizes the inherited settings screen. onConfigureImagePaths sets button texts, image paths
 * and two fonts, the setup overrides add footprint decorations, button icons and labels, and
 * setPosition lays everything out and finishes with updateButton. Sound and music each get an on
 * icon and an off icon at the same spot, and updateButton shows only the icon that matches
 * bSfxEnable or bBgmEnable and swaps the label text. setPosition and updateButton use the icons,
 * labels, title and baseline image without null checks, so setupButtons and setupInfoLabels must
 * have created them first. Showing or hiding the view also shows or hides the ad banner.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.setting.CCSettingView;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.nodes.CCNode;

public class FruitCCSettingView extends CCSettingView {
	
	/**
	 * Fetched by name in onConfigureImagePaths. If a lookup yields null, setupInfoLabels skips the
	 * labels that depend on that font.
	 */
	protected TextFormat mSettingsTitleFont, mSettingsBtnFont;
	
	@Override
	public void onConfigureImagePaths()
	{
		// updateButton switches between these texts according to the sound and music flags.
		soundOn = "Sound ON";
		soundOff = "Sound OFF";
		musicOn = "Music ON";
		musicOff = "Music OFF";
		settingBgPath = "settings_bg.png";
		// All four button states share one base image, so the on/off state shows only through the
		// icons and the label text.
		soundButtonOnPath = "gd_btn_base.png";
		musicButtonOnPath = "gd_btn_base.png";
		soundButtonOffPath ="gd_btn_base.png";
		musicButtonOffPath = "gd_btn_base.png";
		// With HDIconPath null, setupButtons adds no HD icon even when an HD button exists.
		HDButtonPath = null;
		HDIconPath = null;
		languageSettingButtonPath = "gd_btn_base.png";
		langIconPath = "gd_lang.png";
		closeButtonPath = "gd_close_btn.png";
		CSButtonPath = "gd_info.png";
		mSettingsTitleBaseImgPath = "title_baseline.png";
		soundOnIconPath = "gd_sound_on.png";
		soundOffIconPath = "gd_sound_off.png";
		bgmOnIconPath = "gd_music_on.png";
		bgmOffIconPath = "gd_music_off.png";
		mSettingsTitleFont = TextFormatManager.sharedManager().getTextFormat("GD_settingsTitleLabelFont");
		mSettingsBtnFont = TextFormatManager.sharedManager().getTextFormat("GD_settingsBtnLabelFont");
		
	} 


	protected DCSprite langIcon, soundOnIcon, soundOffIcon, bgmOnIcon, bgmOffIcon, HDIcon, mSettingsTitleBaseImg ;
	/**
	 * Set in onConfigureImagePaths. A null path stops setupButtons or setupInfoLabels from
	 * creating the matching sprite.
	 */
	protected String langIconPath, soundOnIconPath, soundOffIconPath, bgmOnIconPath, bgmOffIconPath, mSettingsTitleBaseImgPath, HDIconPath ;
	
	
	@Override
	protected void setupBackgroundSprite() {
		super.setupBackgroundSprite();
		// The footprints are added after the base background setup, at z-order 3.
		setupGarfieldDecorations();
	}
	
	protected void setupGarfieldDecorations() {
		DCSprite footPrint1 = new DCSprite("profile_bg_mk1.png");
		footPrint1.setAnchorPoint(0.5f, 0.5f);
		footPrint1.setPosition(posFromXIB(74, 51));
		addChild(footPrint1, 3);
		DCSprite footPrint2 = new DCSprite("profile_bg_mk2.png");
		footPrint2.setAnchorPoint(0.5f, 0.5f);
		footPrint2.setPosition(posFromXIB(98, 66));
		addChild(footPrint2, 3);
		DCSprite footPrint3 = new DCSprite("profile_bg_mk3.png");
		footPrint3.setAnchorPoint(0.5f, 0.5f);
		footPrint3.setPosition(posFromXIB(376, 56));
		addChild(footPrint3, 3);
		
	}
	@Override
	protected void setupButtons()
	{
		super.setupButtons();
		// The on and off icons are attached at the same point, 30 SD-scale pixels from the
		// button's left edge. updateButton hides whichever one does not match the current flag.
		if(soundOnIconPath != null) {
			soundOnIcon = new DCSprite(soundOnIconPath);
			soundOnIcon.setAnchorPoint(0.5f,0.5f);
			soundOnIcon.setScale(1.0f);
			soundOnIcon.setPosition(GameUnit.pixelWidthFromSDScale(30), soundButton.getContentSize().height/2);
			soundButton.addChild(soundOnIcon);		

		}
		if(soundOffIconPath != null) {
			soundOffIcon = new DCSprite(soundOffIconPath);
			soundOffIcon.setAnchorPoint(0.5f,0.5f);
			soundOffIcon.setScale(1.0f);
			soundOffIcon.setPosition(GameUnit.pixelWidthFromSDScale(30), soundButton.getContentSize().height/2);
			soundButton.addChild(soundOffIcon);		

		}
		
		if(bgmOnIconPath != null) {
			bgmOnIcon = new DCSprite(bgmOnIconPath);
			bgmOnIcon.setAnchorPoint(0.5f,0.5f);
			bgmOnIcon.setScale(1.0f);
			// Music icons sit 35 pixels in from the left edge and 2 pixels below the vertical
			// centre.
			bgmOnIcon.setPosition(GameUnit.pixelWidthFromSDScale(35), (musicButton.getContentSize().height/2) - GameUnit.pixelHeightFromSDScale(2));
			musicButton.addChild(bgmOnIcon);		

		}
		if(bgmOffIconPath != null) {
			bgmOffIcon = new DCSprite(bgmOffIconPath);
			bgmOffIcon.setAnchorPoint(0.5f,0.5f);
			bgmOffIcon.setScale(1.0f);
			bgmOffIcon.setPosition(GameUnit.pixelWidthFromSDScale(35), (musicButton.getContentSize().height/2) - GameUnit.pixelHeightFromSDScale(2));
			musicButton.addChild(bgmOffIcon);		

		}
		
		if(HDButton != null  && HDIconPath != null) {
			// The image depends only on the current HD mode; HDIconPath acts only as an on/off
			// switch for the icon.
			HDIcon = new DCSprite(GameUnit.isUsingHD() ? "title_hd_btn.png" : "title_sd_btn.png");
			HDIcon.setAnchorPoint(0.5f,0.5f);
			HDIcon.setScale(1.0f);
			HDIcon.setPosition(GameUnit.pixelWidthFromSDScale(30), (HDButton.getContentSize().height/2) - GameUnit.pixelHeightFromSDScale(2));
			HDButton.addChild(HDIcon);
		}
		if(languageSettingButton != null && langIconPath != null) {
			langIcon = new DCSprite(langIconPath);
			langIcon.setAnchorPoint(0.5f,0.5f);
			langIcon.setScale(1.0f);
			langIcon.setPosition(GameUnit.pixelWidthFromSDScale(35), (languageSettingButton.getContentSize().height/2) - GameUnit.pixelHeightFromSDScale(2));
			languageSettingButton.addChild(langIcon);
		}
	}
	@Override
	protected void setupInfoLabels()
	{
		if(mSettingsTitleFont != null) {
			// Placed at the screen centre here; setPosition later moves it.
			mTitle = CCLabel_iPhone.makeLabel("Settings", mSettingsTitleFont);
			mTitle.setAnchorPoint(0.5f,0.5f);
			mTitle.setPosition(posFromXIB(screenCenter().x,screenCenter().y));
			mTitle.setScale(PIXELSCALE);
			addChild(mTitle, 4);
		}
		
		if(mSettingsTitleBaseImgPath != null) {
			mSettingsTitleBaseImg = new DCSprite(mSettingsTitleBaseImgPath);
			mSettingsTitleBaseImg.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mSettingsTitleBaseImg, false);
			mSettingsTitleBaseImg.setPosition(posFromXIB( screenCenter().x, screenCenter().y));
			addChild(mSettingsTitleBaseImg, 4);
		}
		
		if(mSettingsBtnFont != null) {
			// Button labels sit 20 pixels right of the button centre, which leaves room for the
			// icon on the left.
			soundLabel = CCLabel_iPhone.makeLabel((bSfxEnable? soundOn:soundOff), mSettingsBtnFont);
			soundLabel.setAnchorPoint(0.5f,0.5f);
			soundLabel.setPosition((soundButton.getContentSize().width/2) + GameUnit.pixelWidthFromSDScale(20), (soundButton.getContentSize().height/2));
			soundButton.addChild(soundLabel, 1);
			musicLabel = CCLabel_iPhone.makeLabel((bSfxEnable? musicOn:musicOff), mSettingsBtnFont);
			musicLabel.setAnchorPoint(0.5f,0.5f);
			musicLabel.setPosition((musicButton.getContentSize().width/2) + GameUnit.pixelWidthFromSDScale(20),(musicButton.getContentSize().height/2));
			musicButton.addChild(musicLabel, 1);
			if(HDButton != null) {
				HDButtonLabel = CCLabel_iPhone.makeLabel(GameUnit.isUsingHD() ? "HD_Display" : "SD_Display", mSettingsBtnFont);
				HDButtonLabel.setAnchorPoint(0.5f,0.5f);
				HDButtonLabel.setPosition((HDButton.getContentSize().width/2) + GameUnit.pixelWidthFromSDScale(20),(HDButton.getContentSize().height/2));
				HDButton.addChild(HDButtonLabel, 1);
			}
			if(languageSettingButton != null) {
				languageSettingLabel = CCLabel_iPhone.makeLabel("Languages", mSettingsBtnFont);
				languageSettingLabel.setAnchorPoint(0.5f,0.5f);
				
				languageSettingLabel.setPosition((languageSettingButton.getContentSize().width/2) + GameUnit.pixelWidthFromSDScale(20),(languageSettingButton.getContentSize().height/2));
				languageSettingButton.addChild(languageSettingLabel, 1);
			}
		}
		
	}
	
	@Override
	public void updateButton()
	{
		// Both textures for each button resolve to the same file, so the visible change comes from
		// icon visibility and label text.
		soundButton.setTextureWithFilename(bSfxEnable ? soundButtonOnPath : soundButtonOffPath);
		musicButton.setTextureWithFilename(bBgmEnable ? musicButtonOnPath : musicButtonOffPath);
		soundOnIcon.setVisible(bSfxEnable);
		soundOffIcon.setVisible(!bSfxEnable);
		bgmOnIcon.setVisible(bBgmEnable);
		bgmOffIcon.setVisible(!bBgmEnable);
		soundLabel.setString(bSfxEnable ? soundOn : soundOff);
		musicLabel.setString(bBgmEnable ? musicOn : musicOff);
	}
	
	
	@Override
	public void setPosition()
	{
		// Positions are in layout coordinates via posFromXIB. The HD and language buttons share
		// one spot.
		settingBg.setPosition(posFromXIB(240,165));
		soundButton.setPosition(posFromXIB( 240, 175));
		musicButton.setPosition(posFromXIB( 240,107));
		if(HDButton != null) HDButton.setPosition(posFromXIB( 240,243));
		if(languageSettingButton != null) languageSettingButton.setPosition(posFromXIB( 240,243));
		closeButton.setPosition(posFromXIB(424,37));
		mTitle.setPosition(posFromXIB(246,56));
		mSettingsTitleBaseImg.setPosition(posFromXIB( 246,70));
		CSButton.setPosition(posFromXIB( 404,264));
	
	
		
		// Each step multiplies the scale left by the step before, so this order sets the final
		// size: screen-height scale, then the small-device shrink, then the widening.
		setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		
		tuneViewForSmallDevices(0.93f);
		// Widen the buttons, then undo the stretch on their contents
		soundButton.setScaleX(soundButton.getScaleX() * 190.0f / 147.0f);
		musicButton.setScaleX(musicButton.getScaleX()* 190.0f / 147.0f);
		if(HDButton != null) 
		{
			HDButton.setScaleX(HDButton.getScaleX()  * 190.0f / 147.0f);
			for(CCNode _child : HDButton.getChildren()) {
				_child.setScaleX(_child.getScaleX() * 147.0f / 190.0f);
			}
		}
		if(languageSettingButton != null) {
			languageSettingButton.setScaleX(languageSettingButton.getScaleX()  * 190.0f / 147.0f);
			for(CCNode _child : languageSettingButton.getChildren()) {
				_child.setScaleX(_child.getScaleX() * 147.0f / 190.0f);
			}
		}
		// Children get 147 / 190 ≈ 0.774 against the button's 190 / 147 ≈ 1.293. A child at scale
		// 1.0 therefore ends at an effective 1.293 × 0.774 = 1.0 and keeps its on-screen width.
		for(CCNode _child : soundButton.getChildren()) {
			_child.setScaleX(_child.getScaleX() * 147.0f / 190.0f);
		}
		for(CCNode _child : musicButton.getChildren()) {
			_child.setScaleX(_child.getScaleX() * 147.0f / 190.0f);
		}
		// Stretches the title baseline horizontally by 137 / 86 ≈ 1.593.
		mSettingsTitleBaseImg.setScaleX(mSettingsTitleBaseImg.getScaleX() * 137.0f / 86.0f);
		updateButton();
		
	}
	
	@Override
	public void showView() {
		super.showView();
		// After the base behaviour, asks rootViewController to show the ad banner; hideView hides
		// it again.
		rootViewController.showAdBanner();
	}
	
	@Override
	public void hideView() {
		super.hideView();
		rootViewController.hideAdBanner();
	}

}
