/*
 * A main menu view that inflates its layout, wires the start and profile buttons, and keeps the
 * profile button's label in step with the current profile. inflateView registers for
 * "CurrentProfileDidChangeNotification" so that updateCurrentProfileLabel runs again when the
 * profile changes. It then looks up each button by resource name through GameSetting. Each click
 * handler except moreAppsOnClick plays the click sound and forwards to rootViewController, and
 * does nothing when that is null.
 */
package com.velvovan.dcgt.menu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.standardviewcontroller.StandardViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSObject;

import java.util.HashMap;
import java.util.Map;

import muneris.android.core.Muneris;

public class MenuViewController extends StandardViewController{

	// Main Menu
	protected boolean mShowTitle = false;
	protected Button mStartGameButton;
	
	protected Button mCurProfile;
	
	public MenuViewController(Context context) {
		super(context);
	}
	
	public MenuViewController(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	public MenuViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	protected void inflateView(){
		super.inflateView();
		// The observer is registered before the layout exists; updateCurrentProfileLabel checks
		// mCurProfile for null, so an early notification skips the label.
		NSNotificationCenter.defaultCenter().addObserver(this, "CurrentProfileDidChangeNotification", "updateCurrentProfileLabel", null);
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		inflater.inflate(GameSetting.AutoLayout("menuviewcontroller"), this);
		
		// Ids are resolved by name at runtime against the activity's package, so the layout must
		// contain a view with this name.
		mStartGameButton = (Button)findViewById(GameSetting.getIdentifier("ui_menu_start_btn","id", NSObject.sharedActivity.getPackageName()));
		mStartGameButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newGameOnClick();
				
			}
		});
		

		
		mCurProfile = (Button)findViewById(GameSetting.getIdentifier("ui_menu_profile_btn","id", NSObject.sharedActivity.getPackageName()));
		mCurProfile.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				profileOnClick();
				
			}
		});
		
		// Sets the label once at inflation; later updates come through the observer registered
		// above.
		updateCurrentProfileLabel();
      
		// Records how many profiles exist as a decimal string, e.g. 3 profiles gives "3" under
		// "Number Of Profile".
		Map<String, String> para = new HashMap<String, String>();
    	para.put("Number Of Profile", String.format("%d", DCProfileManager.sharedManager().getAllProfiles().size()));
		Muneris.logEvent("Profile", para);
	}
	
	public void updateCurrentProfileLabel(){
		DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
		
		if(profile != null){
			// The level is stored as a string under "Level" and defaults to "1". Integer.parseInt
			// throws NumberFormatException for non-numeric text. For example, name "Chef", level
			// "4" and index 2 give "Chef Lv4 (ID:2)".
			int level = Integer.parseInt((String)profile.dict().objectForKey("Level", "1"));
			
			if(mCurProfile != null)
				mCurProfile.setText(profile.name + " Lv" + level + " (ID:" +profile.index + ")");
			
		}else{
			
			if(mCurProfile != null){
				mCurProfile.setText("No profile");
				
			}
		}
	}
	
	protected void profileOnClick(){
		if(rootViewController != null){
			playClickSound();
			rootViewController.showProfile();
		}
	}
	
	/**
	 * Start switches to the map state, while resume switches to the loading state.
	 */
	protected void newGameOnClick(){
		if(rootViewController != null){
			playClickSound();
			rootViewController.setNextProgramState(PROGRAM_STATE.PROGRAM_MAP_STATE);
		}
	}
	
	protected void resumeOnClick(){
		if(rootViewController != null){
			playClickSound();
			rootViewController.setNextProgramState(PROGRAM_STATE.PROGRAM_LOADING_STATE);
		}
	}
	
	protected void achievementsOnClick(){
		if(rootViewController != null){
			playClickSound();
			rootViewController.showAchievements();
		}
	}
	
	/**
	 * Opens a fixed URL through the view's context, with no click sound and no rootViewController
	 * check.
	 */
	protected void moreAppsOnClick(){
	    	Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com"));
	    	getContext().startActivity(i);
	}
 }
