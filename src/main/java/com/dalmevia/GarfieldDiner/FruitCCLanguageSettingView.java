package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.setting.CCLanguageSettingView;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

//Class for Language Setting View
public class FruitCCLanguageSettingView extends CCLanguageSettingView {
	
	protected DCSprite mSettingsTitleBaseImg;
	protected String mSettingsTitleBaseImgPath;
	public DCSprite tick;
	
	//Call it to setup resource information for your user interface. you can overwrite it
	protected void onConfigureImagePaths(){
		settingBgPath = "settings_bg.png";
		
		buttonContainerImagePath = "flag_square.png";

		// RGB 87,66,36 tints the flag containers.
		buttonContainerColor = ccColor3B.ccc3(87,66,36);
		
		closeButtonPath = "gd_close_btn.png";
		
		mSettingsTitleBaseImgPath = "title_baseline.png";
		// Order of flag images must match the base class's locale order, since buttons are matched
		// by index.
		buttonListImagePath = new String[]{"localization_en.png","localization_zh-t.png","localization_zh-s.png", "localization_ko.png", "localization_ja.png", "localization_fr.png", "localization_de.png", "localization_it.png", "localization_es.png", "localization_pt.png"};
		
		titleFont = TextFormatManager.sharedManager().getTextFormat("GD_settingsTitleLabelFont");
	}
	
	//Call it to setup Background of your View.you can overwrite it.
	protected void setupBackgroundSprite(){
		super.setupBackgroundSprite();
		//Add decorations
		setupGarfieldDecorations();
	}
	
	protected void setupGarfieldDecorations() {
		DCSprite footPrint1 = new DCSprite("profile_bg_mk1.png");
		footPrint1.setAnchorPoint(0.5f, 0.5f);
		footPrint1.setPosition( posFromXIB(74, 51) );
		addChild(footPrint1, 3);
		
		DCSprite footPrint2 = new DCSprite("profile_bg_mk2.png");
		footPrint2.setAnchorPoint(0.5f, 0.5f);
		footPrint2.setPosition( posFromXIB(98, 66) );
		addChild(footPrint2, 3);
		
		DCSprite footPrint3 = new DCSprite("profile_bg_mk3.png");
		footPrint3.setAnchorPoint(0.5f, 0.5f);
		footPrint3.setPosition( posFromXIB(376, 56) );
		addChild(footPrint3, 3);
	}
	
	//Setup Base Button.Don't Call this function directly.it's protected method
	protected void setupButtons(){
		super.setupButtons();
		tick = new DCSprite("localization_click.png");
		tick.setAnchorPoint(0.5f, 0.5f);
		addChild(tick, 10);		
		tick.setVisible(false);
		
		
		//Add Title Base
		if(mSettingsTitleBaseImgPath != null) {
			mSettingsTitleBaseImg = new DCSprite(mSettingsTitleBaseImgPath);
			mSettingsTitleBaseImg.setAnchorPoint(0.5f, 0.5f);
			willScaleToScreenSize(mSettingsTitleBaseImg, false);
			mSettingsTitleBaseImg.setPosition( posFromXIB(screenCenter().x, screenCenter().y) );
			addChild(mSettingsTitleBaseImg,4);
		}
	}
		
	//call it to setup of position of button inside your view. you can overwrite it
	public void setPosition(){
		
		settingBg.setPosition(posFromXIB(240.0f, 165.0f));
		
		mTitle.setPosition(posFromXIB(246.0f, 56.0f));
		
		mSettingsTitleBaseImg.setPosition(posFromXIB(246.0f, 70.0f));
		
		closeButton.setPosition(posFromXIB(424.0f, 37.0f));
		

		// The grid spans 0.7619048 of the scaled background width and 0.6451613 of its height.
		float settingBgWidth = (settingBg.getContentSize().width  * settingBg.getScaleX() * 0.7619048f);
		float settingBgHeight = (settingBg.getContentSize().height * settingBg.getScaleY() * 0.6451613f);
		int buttonPerRow = 4;
		int buttonPerCol = 3;
		float gapX = settingBgWidth / buttonPerRow;
		// Rows step downward: a negative gap lowers y for each later row.
		float gapY = -(settingBgHeight / buttonPerCol); //in Cocos2D the gap is negative since it is numbered from left to right and top to bottom
		//lay the buttons out in a grid centred on the screen
		float firstButtonX = (GameUnit.getDeviceScreenSize().width)/2.0f-(buttonPerRow-1)*gapX/2.0f;
		// Centres the 4 by 3 grid on the screen, nudged 10 units down; e.g. with gapX 80, the
		// first column sits 120 left of centre.
		float firstButtonY = (GameUnit.getDeviceScreenSize().height)/2.0f-(buttonPerCol-1)*gapY/2.0f - 10.0f;
		// Indexes buttonList by locale count, so the list must hold at least one button per
		// available locale; more than 12 locales overflow the 3-row grid downward.
		for(int i=0; i<Localization.shareManager().getAvailableLocale().length; i++) {
			
			// i%4 gives the column and i/4 the row, so locale 5 lands in row 1, column 1.
			buttonList[i].setPosition(CGPoint.make(i%buttonPerRow*gapX + firstButtonX,(i/buttonPerRow)*gapY + firstButtonY));
		}
		
		setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		tuneViewForSmallDevices(0.93f);
		
		// Widens the title base by 137/86 relative to its current uniform scale, after the view
		// scaling has been applied.
		mSettingsTitleBaseImg.setScaleX(mSettingsTitleBaseImg.getScale()*137.0f/86.0f);
	}
	
	public void updateButton() {
		int i;
		for (i=0; i<buttonList.length; i++) {
			if (buttonList[i] != null) {
				// Compares only the language part of the locale, e.g. "zh" from "zh_TW", so
				// locales sharing a language all match.
				if ((buttonMap.get(buttonList[i]).equals(Localization.shareManager().getCurrentLocale().split("_")[0])) )
				{
					// The current language's button is disabled so it cannot be chosen again.
					buttonList[i].setButtonEnable(false);
					// Places the tick at the bottom-right corner of the selected flag, using its
					// scaled size.
					tick.setPosition(CGPoint.make(buttonList[i].getPosition().x + ((buttonList[i].getScaleX())*buttonList[i].getContentSize().width/2),buttonList[i].getPosition().y - ((buttonList[i].getScaleY())*buttonList[i].getContentSize().height/2)));
					tick.setVisible(true); 
				}
				else
				{
					buttonList[i].setButtonEnable(true);
				}
			}
		}
	}
}
