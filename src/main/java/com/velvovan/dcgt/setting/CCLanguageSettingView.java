/*
 * Builds a language-picker popup with one button per available locale, laid out in a grid over a
 * background sprite, plus a close button. The constructor configures image paths, builds and
 * positions the elements, then calls updateButton, so a subclass that overrides
 * onConfigureImagePaths has its images in place before anything is created. buttonMap links each
 * button to its locale string. A touch looks the locale up there and either passes it to the
 * activity's force-close alert or applies it at once, and updateButton greys out and disables the
 * current locale's button.
 */
package com.velvovan.dcgt.setting;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.text.TextFormat;

import java.util.HashMap;

import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class CCLanguageSettingView extends CCStageView 
{
	protected RootActivity rootViewController;
	
	protected DCSprite settingBg;
	
	protected CCButton[] buttonList;
	protected CCButton closeButton;
	protected CCLabel_iPhone mTitle;
	
	protected TextFormat buttonFont, titleFont;

	protected String settingBgPath;
	protected String[] buttonListImagePath;
	protected String closeButtonPath;
	
	protected ccColor3B buttonContainerColor;
	protected String buttonContainerImagePath;
	
	/**
	 * When true, a locale tap only passes the chosen locale to the force-close alert under
	 * "currentLocaleKey"; when false, the locale is set immediately.
	 */
	protected boolean forceClose = true;
	
	/**
	 * Field initializers run before the constructor body, so the locale list is already read when
	 * it sizes the map below.
	 */
	protected String[] localeList = Localization.shareManager().getAvailableLocale();
	protected HashMap<CCButton, String> buttonMap =  new HashMap<CCButton, String>(localeList.length);
	
	/**
	 * Order matters: setupButtons indexes buttonListImagePath, and updateButton needs buttonList
	 * and buttonMap filled.
	 */
	public CCLanguageSettingView()
	{
		onConfigureImagePaths();
		setupElements();
		updateButton();
	}
	
	public void setRootViewController (RootActivity rootView)
	{
		rootViewController = rootView;
	}
	
	protected void onConfigureImagePaths ()
	{
		settingBgPath = "empty.png";
		
		// Holds one image path per available locale, in the same order setupButtons walks the
		// locales.
		buttonListImagePath = new String[Localization.shareManager().getAvailableLocale().length];
		for(int i=0;i<buttonListImagePath.length;i++)
		{
			buttonListImagePath[i] = "empty.png";
		}
		
		closeButtonPath = "empty.png";
		
		buttonContainerImagePath = "empty.png";
	}
	
	/**
	 * setPosition reads the background's size and moves buttonList and closeButton, so it must
	 * follow the sprite and button setup.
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
		buttonList = new CCButton[Localization.shareManager().getAvailableLocale().length];
		
		for (int i = 0; i < Localization.shareManager().getAvailableLocale().length; i++) 
		{
			buttonList[i] = new CCButton(buttonListImagePath[i]);
			this.addChild(buttonList[i], 3);
			
			// Button i maps to locale i, which is the key later used for labels, highlighting and
			// locale changes.
			buttonMap.put(buttonList[i], Localization.shareManager().getAvailableLocale()[i]);
			buttonList[i].setAnimationEnabled(false);
		}

		if (closeButtonPath != null)
		{
			closeButton = new CCButton(closeButtonPath);
			closeButton.setAnchorPoint(0.5f, 0.5f);
	
			willScaleToScreenSize(closeButton, false);
			closeButton.setPosition(posFromXIB(240, screenCenter().y));
			this.addChild(closeButton, 3);
		}		
	}
	
	protected void setupInfoLabels ()
	{
		if (titleFont != null)
		{
			mTitle = CCLabel_iPhone.makeLabel("Languages", titleFont);
			mTitle.setPosition(posFromXIB(240, screenCenter().y));
			mTitle.setScale (PIXELSCALE);
			this.addChild(mTitle,4);
		}
				
		if (buttonFont != null)
		{
			for(int i=0;i<buttonList.length;i++)
			{
				// The label text is the locale string itself, centred horizontally on the button
				// and placed 10 units below its origin.
				buttonList[i].setLabel(CCLabel_iPhone.makeLabel(buttonMap.get(buttonList[i]), buttonFont), CGPoint.make(buttonList[i].getContentSize().width/2, -10));
				buttonList[i].childLabel.setColor(ccColor3B.ccBLACK);
			}
		}
		
		if (buttonContainerImagePath != null)
		{
			for(int i=0;i<buttonList.length;i++)
			{
				// The container sprite is anchored at its lower-left corner on the button's
				// origin, so it sits behind the button's content area.
				buttonList[i].setImage(new DCSprite(buttonContainerImagePath), CGPoint.zero());
				buttonList[i].childSprite.setAnchorPoint(CGPoint.zero());
				if (buttonContainerColor != null)
					buttonList[i].childSprite.setColor(buttonContainerColor);
			}
		}
	}

	public void setPosition() 
	{
		float settingBgWidth = settingBg.getContentSize().width * settingBg.getScaleX();
		float settingBgHeight = settingBg.getContentSize().height * settingBg.getScaleY();
		
		// grid layout of the locale buttons over the background
		int buttonPerRow = 4;
		int buttonPerCol = 3;
		
		float gapX = settingBgWidth/ buttonPerRow;
		// gapY is negative so each new row steps downward on screen.
		float gapY = (-settingBgHeight)/ buttonPerCol;
		// Example with a 480x320 scaled background: gapX is 120, so the four columns sit at -180,
		// -60, 60 and 180 from screen centre; gapY is about -106.7, so the three rows sit at
		// +106.7, 0 and -106.7.
		float firstButtonX = ( GameUnit.getDeviceScreenSize().width / 2 )-(gapX*3)/2;
		float firstButtonY = ( GameUnit.getDeviceScreenSize().height / 2 )-(gapY*2)/2;
		
		for(int i=0;i<Localization.shareManager().getAvailableLocale().length;i++)
		{
			// Column is i%4 and row is i/4, so i=5 lands in column 1 of row 1.
			buttonList[i].setPosition(CGPoint.make(firstButtonX + (i%buttonPerRow)*gapX, firstButtonY + (i/buttonPerRow)*gapY));
		}
		
		closeButton.setPosition(posFromXIB(50, 50));
	}

	@Override
	public boolean ccTouchesBegan (MotionEvent event) 
	{
		//Change language
		for(int i=0;i<buttonList.length;i++)
		{
			// The grey tint on the current locale's button is set or cleared before the choice is
			// applied.
			if (buttonList[i] != null && buttonList[i].containsTouch(event) && buttonList[i].getVisible() == true)
			{
				this.updateButton();
				if (forceClose)
				{
					HashMap<String, String> userInfo = new HashMap<String, String>();
					userInfo.put("currentLocaleKey", buttonMap.get(buttonList[i]));
					((RootActivity)NSObject.sharedActivity).showForceCloseAlertBox(userInfo);
				}
				else
				{
					Localization.shareManager().setCurrentLocale(buttonMap.get(buttonList[i]));
					// Only while the program is in the stage state, closing all views and quitting
					// the game are queued through stageViewController.post instead of run inline.
					if (((RootActivity)NSObject.sharedActivity).getCurrentProgramState() == PROGRAM_STATE.PROGRAM_STAGE_STATE)
					{
						stageViewController.post(new Runnable()
						{
							@Override
							public void run() 
							{
								((RootActivity)NSObject.sharedActivity).closeAllView();
								stageViewController.mStage.quitGame();
								
							}
						});
					}
				}
			}
		}
		
		//Close Setting View
		if (closeButton != null && closeButton.containsTouch(event) && closeButton.getVisible() == true)
		{
			this.hideView();
		}
		
		// A touch always falls through to the superclass handler, whether or not a button was hit.
		return super.ccTouchesBegan(event);
    }
	
	public void updateButton()
	{
		for(int i=0;i<buttonList.length;i++)
		{
			// The button whose mapped locale equals the current locale is disabled and tinted
			// (196,196,196); every other button is enabled and drawn white.
			if (buttonList[i] != null && buttonMap.get(buttonList[i]).equals(Localization.shareManager().getCurrentLocale()))
			{
				buttonList[i].setButtonEnable (false);
				buttonList[i].setColor(ccColor3B.ccc3(196, 196, 196));
			}
			else
			{
				buttonList[i].setButtonEnable (true);
				buttonList[i].setColor(ccColor3B.ccWHITE);
			}
		}
    }
	
	@Override
	public void showView()
	{
		if (this != null)
		{
			// Stopping running actions first keeps an unfinished appear or disappear animation
			// from overlapping the new one.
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
