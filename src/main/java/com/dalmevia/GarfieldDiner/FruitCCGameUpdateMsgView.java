/*
 * A popup that announces an update's rewards, made of a centered background, a title banner, three
 * reward icons each with a "+1" label, and a close sprite placed with posFromXIB. Only a touch on
 * the visible close sprite is handled here, and it hides the view; every other touch goes to
 * CCStageView. The view appears and disappears with a scale animation.
 */
package com.dalmevia.GarfieldDiner;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

public class FruitCCGameUpdateMsgView extends CCStageView {
	protected DCSprite mCloseBtn;
	protected DCSprite mTitleIcon;
	protected DCSprite mUpdateViewBg;
	protected DCSprite mItem1Icon, mItem2Icon, mItem3Icon;
	protected CCLabel_iPhone mItem1Label, mItem2Label, mItem3Label;
	protected TextFormat mLabelFormat;
	
	public FruitCCGameUpdateMsgView()
	{
		// No explicit super call, so Java runs CCStageView's no-argument constructor first and the
		// elements are built after it.
		setupElements();
	}

	public void setupElements() {
		// Looked up once by name and shared by all three labels.
		mLabelFormat = TextFormatManager.sharedManager().getTextFormat("GD_GameUpdateStageViewFont");
		
		mUpdateViewBg = new DCSprite("option_bg.png");
		mUpdateViewBg.setAnchorPoint(0.5f, 0.5f);
		mUpdateViewBg.setPosition(
				GameUnit.getDeviceScreenSize().width / 2, 
				GameUnit.getDeviceScreenSize().height / 2);
		addChild(mUpdateViewBg, 1);

		
		mTitleIcon = new DCSprite("gift_banner.png");
		mTitleIcon.setAnchorPoint(0.5f, 0.5f);
		mTitleIcon.setPosition(posFromXIB(240, 70));
		addChild(mTitleIcon, 2);

		
		// The close control is a plain DCSprite, hit-tested by hand in ccTouchesBegan.
		mCloseBtn = new DCSprite("btn_resume.png");
		mCloseBtn.setAnchorPoint(0.5f, 0.5f);
		mCloseBtn.setPosition(posFromXIB(240, 220));
		addChild(mCloseBtn, 3);
		
		
		// The three icons share y 155 at x 160, 235 and 310, 75 units apart, and each is enlarged
		// to 1.2 times its current scale.
		mItem1Icon = new DCSprite("reward_power.png");
		mItem1Icon.setAnchorPoint(0.5f, 0.5f);
		mItem1Icon.setPosition(posFromXIB(160, 155));
		mItem1Icon.setScale(mItem1Icon.getScale() * 1.2f);
		addChild(mItem1Icon, 2);
		
		mItem1Label = CCLabel_iPhone.makeLabel("+1", mLabelFormat);
		mItem1Label.setAnchorPoint(0.5f, 0.5f);
		// Each label is placed 3 units, converted to pixels, right of its icon's center on the
		// same y, so it must come after the icon's setPosition.
		mItem1Label.setPosition(
				mItem1Icon.getPosition().x + GameUnit.pixelLengthFromUnitLength(3),
				mItem1Icon.getPosition().y);
		addChild(mItem1Label, 2);
		
		
		mItem2Icon = new DCSprite("reward_instant.png");
		mItem2Icon.setAnchorPoint(0.5f, 0.5f);
		mItem2Icon.setPosition(posFromXIB(235, 155));
		mItem2Icon.setScale(mItem2Icon.getScale() * 1.2f);
		addChild(mItem2Icon, 2);
		
		mItem2Label = CCLabel_iPhone.makeLabel("+1", mLabelFormat);
		mItem2Label.setAnchorPoint(0.5f, 0.5f);
		mItem2Label.setPosition(
				mItem2Icon.getPosition().x + GameUnit.pixelLengthFromUnitLength(3),
				mItem2Icon.getPosition().y);
		addChild(mItem2Label, 2);
		
		
		mItem3Icon = new DCSprite("reward_wildcard.png");
		mItem3Icon.setAnchorPoint(0.5f, 0.5f);
		mItem3Icon.setScale(mItem3Icon.getScale() * 1.2f);
		mItem3Icon.setPosition(posFromXIB(310, 155));
		addChild(mItem3Icon, 2);
		
		mItem3Label = CCLabel_iPhone.makeLabel("+1", mLabelFormat);
		mItem3Label.setAnchorPoint(0.5f, 0.5f);
		mItem3Label.setPosition(
				mItem3Icon.getPosition().x + GameUnit.pixelLengthFromUnitLength(3),
				mItem3Icon.getPosition().y);
		addChild(mItem3Label, 2);

	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// Stays true when the close sprite handles the touch; otherwise it takes the base view's
		// result.
		boolean isConsume = true;
		if ( mCloseBtn != null
				&&  mCloseBtn .containsTouch(event) &&  mCloseBtn .getVisible())
		{
			hideView();
		}
		else {
			isConsume = super.ccTouchesBegan(event); // let the base view handle other touches
		}
		return isConsume;
	}
	public void showView() {
		// Stopping running actions first keeps a scale animation that is still running from
		// overlapping the new one.
		if (this != null) {
			this.stopAllActions();
		}
		CCScaleAppear();
	}
	public void hideView() {
		if (this != null) {
			this.stopAllActions();
		}
		CCScaleDisappear();
	}

	
}
