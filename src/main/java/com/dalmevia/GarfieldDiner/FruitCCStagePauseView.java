/*
 * Customises the stock pause menu: a dimmed backdrop, its own background and button images and
 * fonts, three vertically stacked elements, and a sound when it opens.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStagePauseView;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormatManager;

public class FruitCCStagePauseView extends CCStagePauseView{

	public FruitCCStagePauseView() {
		super();
		withDimBackGroundShown = true;
	}

	@Override
	public void onConfigureImagePaths()
	{
		// The superclass defaults are set first; these assignments then override the background,
		// buttons and fonts.
		super.onConfigureImagePaths();

		mBGImagePath = "ui_pause_bg.png";
		mResumeButtonPath = "buttom_ora2.png";
		mQuitButtonPath = "buttom_ora2.png";
						
		mResumeLabelFont = TextFormatManager.sharedManager().getTextFormat("myCarSalonButton");
		mQuitLabelFont = TextFormatManager.sharedManager().getTextFormat("myCarSalonButton");
		mPauseMenuLabelFont = TextFormatManager.sharedManager().getTextFormat("myCarSalonTitle");
	}
	
	@Override
	protected void setupBackgroundSprite()
	{
		super.setupBackgroundSprite();
		GameUnit.scale(mBGImage ,   GameUnit.ScaleType.FLAT);
	}

	@Override
	public void setupPositions()
	{
		// The elements sit 62 units above, 6 units above and 44 units below the screen centre in
		// XIB coordinates: title, resume, quit.
		mPauseMenuLabel.setPosition(posFromXIB(screenCenter().x,screenCenter().y-62f));
		mResumeButton.setPosition(posFromXIB(screenCenter().x,screenCenter().y-6f));
		mQuitButton.setPosition(posFromXIB(screenCenter().x,screenCenter().y+44f));
	}
	
	@Override
	public void showView()
	{
		SoundEngine.sharedManager().playSoundEffect("purchase.ogg");
		super.showView();		
	}
}
