/*
 * Customises the screen that converts game points into in-game money. It supplies image paths and
 * fonts, adds a title underline, footprint and notice-plate artwork, point and money icons, and an
 * arrow between the input and output fields. It also places every superclass element at fixed
 * layout coordinates. setupBackgroundSprite adds the decorations right after the superclass
 * creates the background, and setupPositions needs titleBase and the superclass's icons, labels
 * and buttons to exist already.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageTransferPtView;
import com.velvovan.text.TextFormatManager;

public class FruitCCStageTransferPtView extends CCStageTransferPtView {
	protected DCSprite titleBase;

	/**
	 * Every path and font is assigned directly here; the money icon uses the same
	 * gd_report_money.png image as the report view, and the game-point icon uses wheel_pt.png, the
	 * image also used for the decoration icon below.
	 */
	@Override
    public void onConfigureImagePaths() {
		mBGImagePath = "wheel_base.png";
		mGamePtIconPath = "wheel_pt.png";
		mMoneyIconPath = "gd_report_money.png";
		mTransferOKButtonPath = "btn_resume.png";
		mTransferCancelButtonPath = "btn_not.png";
		mGetGamePtButtonPath = "gd_buy_gp.png";
		
		mTransferTitleFont = TextFormatManager.sharedManager().getTextFormat("GD_transferTitleFont");
		mExistingGamePtFont = TextFormatManager.sharedManager().getTextFormat("GD_transferExistingGamePtFont");
		mExistingMoneyFont = TextFormatManager.sharedManager().getTextFormat("GD_transferExistingMoneyFont");
		mInputGamePtFont = TextFormatManager.sharedManager().getTextFormat("GD_transferInputGamePtFont");
		mOutputMoneyFont = TextFormatManager.sharedManager().getTextFormat("GD_transferInputMoneyFont");
	}
	
	protected void setupBackgroundSprite() {
		super.setupBackgroundSprite();
		
		setupGarfieldDecorations();
	}
	
	/**
	 * Plates sit at z-order 2 and icons and the arrow at 3 above them; the arrow at x 240 sits
	 * between the point input plate at x 154 and the money output plate at x 332 on the y 183–188
	 * row.
	 */
	protected void setupGarfieldDecorations() {
		titleBase = new DCSprite("title_baseline.png");
		titleBase.setAnchorPoint(0.5f, 0.5f);
		titleBase.setPosition(posFromXIB(240,64));
		addChild(titleBase, 2);
		
		DCSprite footPrint1 = new DCSprite("profile_bg_mk1.png");
		footPrint1.setAnchorPoint(0.5f, 0.5f);
		footPrint1.setPosition(posFromXIB(438, 46));
		addChild(footPrint1, 2);
		
		DCSprite footPrint2 = new DCSprite("profile_bg_mk2.png");
		footPrint2.setAnchorPoint(0.5f, 0.5f);
		footPrint2.setPosition(posFromXIB(36, 64));
		addChild(footPrint2, 2);
		
		DCSprite footPrint3 = new DCSprite("profile_bg_mk3.png");
		footPrint3.setAnchorPoint(0.5f, 0.5f);
		footPrint3.setPosition(posFromXIB(50,44));
		addChild(footPrint3, 2);
		
		DCSprite mExistingGamePtNotice = new DCSprite("gd_report_notice.png");
		mExistingGamePtNotice.setAnchorPoint(0.5f, 0.5f);
		mExistingGamePtNotice.setPosition(posFromXIB(154, 113));
		addChild(mExistingGamePtNotice, 2);
		
		DCSprite mExistingMoneyNotice = new DCSprite("transfer_info_base.png");
		mExistingMoneyNotice.setAnchorPoint(0.5f, 0.5f);
		mExistingMoneyNotice.setPosition(posFromXIB(332, 113));
		addChild(mExistingMoneyNotice, 2);
		
		DCSprite mInputGamePtNotice = new DCSprite("gd_report_notice.png");
		mInputGamePtNotice.setAnchorPoint(0.5f,0.5f);
		mInputGamePtNotice.setPosition(posFromXIB(154,183));
		addChild(mInputGamePtNotice, 2);
		
		DCSprite mInputGamePtIcon = new DCSprite("wheel_pt.png");
		mInputGamePtIcon.setAnchorPoint(0.5f, 0.5f);
		mInputGamePtIcon.setPosition(posFromXIB(105, 188));
		addChild(mInputGamePtIcon, 3);
		
		DCSprite mInputMoneyNotice = new DCSprite("transfer_info_base.png");
		mInputMoneyNotice.setAnchorPoint(0.5f, 0.5f);
		mInputMoneyNotice.setPosition(posFromXIB(332, 183));
		addChild(mInputMoneyNotice, 2);
		
		DCSprite mInputMoneyIcon = new DCSprite("gd_report_money.png");
		mInputMoneyIcon.setAnchorPoint(0.5f, 0.5f);
		mInputMoneyIcon.setPosition(posFromXIB(280, 188));
		addChild(mInputMoneyIcon, 3);

		DCSprite mArrow = new DCSprite ("transferarrow.png");
		mArrow.setAnchorPoint(0.5f, 0.5f);
		mArrow.setPosition(posFromXIB(240, 188));
		addChild(mArrow, 3);
	}
	
	protected void setupInfoLabels() {
		// The superclass builds the labels first; the title text is replaced only when a title
		// font was configured, relying on mTransferTitle having been created in that case.
		super.setupInfoLabels();
		if (mTransferTitleFont != null) {
			mTransferTitle.setString("Transfer Garfield Points to Money");
		}
	}
	
	public void setupPositions() {
		// Every element is positioned here in full without the superclass's positioning, so each
		// of these fields must be non-null when this runs; the scaling calls follow the positions.
		mBGImage.setPosition(posFromXIB(240, 166));
		mGamePtIcon.setPosition(posFromXIB(105, 115));
		mMoneyIcon.setPosition(posFromXIB(280, 115));
		mTransferTitle.setPosition(posFromXIB(248, 44));
		mExistingGamePt.setPosition(posFromXIB(172, 114));
		mExistingMoney.setPosition(posFromXIB(352, 114));
		mInputGamePt.setPosition(posFromXIB(172, 188));
		mOutputMoney.setPosition(posFromXIB(352, 188));
		mTransferOKButton.setPosition(posFromXIB(112, 257));
		mTransferCancelButton.setPosition(posFromXIB(220, 257));
		mGetGamePtButton.setPosition(posFromXIB(352, 256));
		
		setViewScale(GameUnit.ScaleType.SCREEN_HEIGHT_SCALE);
		tuneViewForSmallDevices(0.9f);
		
		// Stretches the title underline to 280/86 (about 3.26) times its current uniform scale on
		// the X axis, wider than the report view's 240/86, to span this title.
		titleBase.setScaleX(titleBase.getScale()*280/86);
	}

}
