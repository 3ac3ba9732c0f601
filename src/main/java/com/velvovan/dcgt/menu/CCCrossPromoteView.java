/*
 * A cross-promotion overlay on the stage, made of a background, a close button and a download
 * button. The constructor calls onConfigureImagePaths, then setupElements, then setupPositions, so
 * a subclass supplies image paths and mDownloadLink through the first hook before anything is
 * built. A touch on the close button slides the view out to the left. A touch on the download
 * button logs a Muneris event and opens mDownloadLink through an ACTION_VIEW intent. Any other
 * touch goes to the base stage view.
 */
package com.velvovan.dcgt.menu;

import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.iPhoneToAndroid.NSObject;

import java.util.HashMap;
import java.util.Map;

import muneris.android.core.Muneris;

public class CCCrossPromoteView extends CCStageView{
	
	protected CCButton mCrossPromoteDownloadBtn;
	protected CCButton mCrossPromoteCloseBtn;
	protected DCSprite mCrossPromoteBg;
	
	protected String mCrossPromoteDownloadBtnPath;
	protected String mCrossPrmoteCloseBtnPath;
	protected String mCrossPromoteBgPath;
	
	protected String mDownloadLink; // Download page link
	/**
	 * The order matters: setupElements reads the paths that onConfigureImagePaths set, and
	 * setupPositions runs last so an override can move elements that already exist.
	 */
	public CCCrossPromoteView(){
		super();
		onConfigureImagePaths();
		setupElements();
		setupPositions();
	}
	
	/**
	 * Each element is created only when its path is non-null, so a subclass can drop one by
	 * nulling its path; z-orders 1, 2 and 3 stack background, close button and download button.
	 */
	public void setupElements(){
		if(mCrossPromoteBgPath != null){
			mCrossPromoteBg = new DCSprite(mCrossPromoteBgPath);
			mCrossPromoteBg.setAnchorPoint(0.5F, 0.5F);
			mCrossPromoteBg.setPosition(GameUnit.getDeviceScreenSize().width/2, GameUnit.getDeviceScreenSize().height/2);
			GameUnit.scale(mCrossPromoteBg, GameUnit.ScaleType.FIT_FULL_SCREEN_WIDTH);
			addChild(mCrossPromoteBg, 1);
		}
		
		if(mCrossPrmoteCloseBtnPath != null){
			mCrossPromoteCloseBtn = new CCButton(mCrossPrmoteCloseBtnPath);
			mCrossPromoteCloseBtn.setAnchorPoint(1, 0.5F); // anchor point: middle-right
			// Because of the middle-right anchor, x equal to the screen width puts the button's
			// right edge on the screen's right edge, centred vertically.
			mCrossPromoteCloseBtn.setPosition(GameUnit.getDeviceScreenSize().width, GameUnit.getDeviceScreenSize().height/2);
			addChild(mCrossPromoteCloseBtn, 2);
		}
		
		if(mCrossPromoteDownloadBtnPath != null){
			mCrossPromoteDownloadBtn = new CCButton(mCrossPromoteDownloadBtnPath);
			mCrossPromoteDownloadBtn.setAnchorPoint(0.5F, 0.5F);
			// Unlike the other two elements, this position comes from posFromXIB rather than from
			// the device screen size.
			mCrossPromoteDownloadBtn.setPosition(posFromXIB(240,290));
			addChild(mCrossPromoteDownloadBtn, 3);
		}
	}
	
	/**
	 * Empty hook that the constructor calls last, so a subclass can adjust layout.
	 */
	public void setupPositions(){
		
	}
	
	/**
	 * Subclasses override this to set the three image paths and mDownloadLink.
	 */
	protected void onConfigureImagePaths(){
		
		mCrossPromoteDownloadBtnPath = "";
		mCrossPrmoteCloseBtnPath = "";
		mCrossPromoteBgPath = "";
		
		mDownloadLink = "";
	}
	
	/**
	 * A null link skips both the analytics event and the browser launch.
	 */
	private void openDownloadPage(){
		if(mDownloadLink != null){
			
			Map<String, String> para = new HashMap<String, String>();
			para.put("download_on_click", "download_on_click");
			Muneris.logEvent("CrossPromoteLog", para);
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mDownloadLink));
			NSObject.sharedActivity.startActivity(intent);
		}
	}
	
	/**
	 * Close is tested first, so it wins where the two buttons overlap. A button counts only if it
	 * exists, contains the touch and is visible; otherwise the base class result is returned.
	 */
	public boolean ccTouchesBegan(MotionEvent event){
		boolean handled = true;
		
		if(mCrossPromoteCloseBtn != null && mCrossPromoteCloseBtn.containsTouch(event)  && mCrossPromoteCloseBtn.getVisible()){
			hideView();
			
		}else if (mCrossPromoteDownloadBtn != null && mCrossPromoteDownloadBtn.containsTouch(event)  && mCrossPromoteDownloadBtn.getVisible()){
			openDownloadPage();
		
		}else{
			handled = super.ccTouchesBegan(event);
		}
		
		return handled;
	}
	
	/**
	 * stopAllActions runs first so that a running transition does not compete with the new slide.
	 */
	public void showView(){
		if(this != null){
			this.stopAllActions();
			this.CCSlideAppear("left");
		}
	}
	
	public void hideView(){
		if(this != null){
			this.stopAllActions();
			this.CCSlideDisappear("left");
		}
	}
}
