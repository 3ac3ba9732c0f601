/*
 * A cross-promotion overlay that slides in and out from the left, made of a full-width background,
 * a close button on the right edge and a download button. Touches are tested against the close
 * button first, then the download button, and every other touch goes to CCStageView. A download
 * tap logs a Muneris event and opens a store link through an ACTION_VIEW intent started from the
 * shared activity.
 */
package com.dalmevia.GarfieldDiner;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.utilities.Utilities;

import java.util.HashMap;
import java.util.Map;

import muneris.android.core.Muneris;

public class FruitCCCrossPromoteView extends CCStageView {
	protected DCSprite mCrossPromoteBg;
	protected CCButton mCrossPromoteCloseBtn;
	protected CCButton mCrossPromoteDownloadBtn;
	 
	public FruitCCCrossPromoteView()
	{
		super();
		// Runs right after super so the sprites exist before the view can be shown or touched.
		setupElements();
	}

	public void setupElements() {
		// Centered on the screen and scaled to the full screen width; z-orders 1 to 3 keep both
		// buttons above the background.
		mCrossPromoteBg = new DCSprite("gd_ad_notice2.png");
		mCrossPromoteBg.setAnchorPoint(0.5f, 0.5f);
		mCrossPromoteBg.setPosition(
				GameUnit.getDeviceScreenSize().width/2, 
				GameUnit.getDeviceScreenSize().height/2);
		GameUnit.scale(mCrossPromoteBg, GameUnit.ScaleType.FIT_FULL_SCREEN_WIDTH);
		addChild(mCrossPromoteBg, 1);

		mCrossPromoteCloseBtn = new CCButton("gd_ad_back_btn.png");
		// Anchor (1, 0.5) pins the button's right edge to the screen's right edge, vertically
		// centered.
		mCrossPromoteCloseBtn.setAnchorPoint(1f, 0.5f);
		mCrossPromoteCloseBtn.setPosition(
				GameUnit.getDeviceScreenSize().width, 
				GameUnit.getDeviceScreenSize().height/2);
		addChild(mCrossPromoteCloseBtn, 2);
		mCrossPromoteDownloadBtn = new CCButton("gd_ad_download_btn.png");
		mCrossPromoteDownloadBtn.setAnchorPoint(0.5f, 0.5f);
		mCrossPromoteDownloadBtn.setPosition(posFromXIB(240, 290));
		addChild(mCrossPromoteDownloadBtn, 3);

	}
	private void openDownloadPage()
	{
		Map<String, String> para = new HashMap<String, String>();
		para.put("download_on_click", "download_on_click");
		Muneris.logEvent("CrossPromoteLog", para);
		String downloadLink = "https://play.google.com/store/apps/details?id=com.bririfen.google.GarfieldsDinerHawii";
		if (NSObject.sharedActivity.getApplicationContext()
				.getPackageName()
				.equals("com.bririfen.amazon.GarfieldsDiner")) {

			if (Utilities.isKindleFire())
				downloadLink = "https://play.google.com/store/apps/details?id=com.bririfen.google.GarfieldsDinerHawii";
			else
				downloadLink = "https://play.google.com/store/apps/details?id=com.bririfen.google.GarfieldsDinerHawii";
		}
		// ACTION_VIEW lets the system choose an app to open the link, and it is started from the
		// shared activity, not from this view.
		Intent downloadIntent = new Intent(
				Intent.ACTION_VIEW, Uri.parse(downloadLink));
		NSObject.sharedActivity
				.startActivity(downloadIntent);
	}
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		// A touch that either button handles is consumed; only other touches take the base view's
		// result.
		boolean isConsume = true;
		// A button counts only while it is visible and under the touch, so touches on hidden
		// buttons fall through to the next check.
		if ( mCrossPromoteCloseBtn != null
				&&  mCrossPromoteCloseBtn .containsTouch(event) &&  mCrossPromoteCloseBtn .getVisible())
		{
			hideView();
		}
		else if(mCrossPromoteDownloadBtn != null && mCrossPromoteDownloadBtn.containsTouch(event) && mCrossPromoteDownloadBtn.getVisible())
		{
			openDownloadPage();
			
		} 
		else {
			isConsume = super.ccTouchesBegan(event); // let the base view handle other touches
		}
		return isConsume;
	}
	public void showView() {
		if (this != null) {
			// Stopping running actions first keeps an unfinished slide from running on against the
			// new one when show and hide are called in quick succession.
			this.stopAllActions();
		}
		CCSlideAppear("left");
	}
	public void hideView() {
		if (this != null) {
			this.stopAllActions();
		}
		CCSlideDisappear("left");
	}

	
}
