/*
 * Customises the VIP prompt popup: a dimmed background, a flat-scaled option background, yes and
 * no buttons that share one base image and font, and a title underline, all at fixed layout
 * coordinates. setupElements fixes the build order so that setupPositions, which moves the
 * buttons, the title and the underline, runs last, once all of them exist.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageVIPPopUpView;
import com.velvovan.text.TextFormatManager;

public class FruitCCStageVIPPopUpView extends CCStageVIPPopUpView {

	protected DCSprite mVIPPopUpTitleBaseImg;

	public FruitCCStageVIPPopUpView(){
		super();
		withDimBackGroundShown = true;
	}

	@Override
	public void onConfigureImagePaths() {
		super.onConfigureImagePaths();
		
		mBGImagePath = "option_bg.png";
		mYesButtonPath = "gd_btn_base.png";
		mNoButtonPath = "gd_btn_base.png";

		mYesLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_vipPopUpBtnFont");
		mNoLabelFont = TextFormatManager.sharedManager().getTextFormat("GD_vipPopUpBtnFont");
		mVIPPopIpViewTitleFont = TextFormatManager.sharedManager().getTextFormat("GD_vipPopUpTitleFont");
	}

	/**
	 * Decorations follow the background and come before the buttons and labels, so the underline
	 * exists before setupPositions moves it.
	 */
	protected void setupElements() {
		setupBackgroundSprite();
		setupGarfieldDecorations();
		setupButtons();
		setupInfoLabels();
		setupPositions();
	}

	protected void setupBackgroundSprite(){
		super.setupBackgroundSprite();
		// Right after the superclass creates the background, it is rescaled with GameUnit's FLAT
		// scale type.
		GameUnit.scale(mBGImage, GameUnit.ScaleType.FLAT);
	}

	protected void setupGarfieldDecorations() {
		mVIPPopUpTitleBaseImg = new DCSprite("title_baseline.png");
		mVIPPopUpTitleBaseImg.setAnchorPoint(0.5f, 0.5f);
		willScaleToScreenSize(mVIPPopUpTitleBaseImg,false);
		// This centred position is temporary; setupPositions moves the underline to (240, 111).
		mVIPPopUpTitleBaseImg.setPosition(posFromXIB(screenCenter().x, screenCenter().y));
		addChild(mVIPPopUpTitleBaseImg, 2);
	}

	@Override
	public void setupPositions() {
		mBGImage.setPosition(posFromXIB(240, 160));
		mYesButton.setPosition(posFromXIB(240, 144));
		mNoButton.setPosition(posFromXIB(240, 203));
		mVIPPopIpViewTitle.setPosition(posFromXIB(245, 97));
		mVIPPopUpTitleBaseImg.setPosition(posFromXIB(240, 111));
		
		setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		tuneViewForSmallDevices(0.93f);
		
		// Stretches the underline on the X axis by 118/86 (about 1.37) of its uniform scale, after
		// the view scaling and the 0.93 small-device adjustment.
		mVIPPopUpTitleBaseImg.setScaleX(mVIPPopUpTitleBaseImg.getScale() * 118 / 86);
	}
}
