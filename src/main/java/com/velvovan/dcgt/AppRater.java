/*
 * Decides when to show a rating dialog and builds it. init fills the title and package from the
 * running activity, and it leaves enable false, so a caller must set enable to true before
 * anything happens. app_launched counts launches and stores the first-launch time in the
 * "apprater" SharedPreferences. checkCondition is given the current game level and day. It shows
 * the dialog only if enable is true, the system profile has no true "dontshowagain" flag, both
 * thresholds are met, and either the level is listed or the day equals remindMeAt. showRateDialog
 * posts the dialog to RootActivity's handler, and its buttons update remindMeAt and the profile
 * flag.
 */
package com.velvovan.dcgt;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;

import java.util.ArrayList;

public class AppRater
{
    protected static String APP_TITLE = "YOUR-APP-NAME";
    protected static String APP_PNAME = "YOUR-PACKAGE-NAME";

    /**
     * Format with one %s, filled with the package name; it is used only when the package name
     * contains neither "amazon" nor "google".
     */
    protected static String UriFormat = "market://details?id=%s";
      
    /**
     * Both thresholds are 0 after init, so the first counted launch passes at once. With
     * DAYS_UNTIL_PROMPT 3, the wait is 3*24*60*60*1000 = 259,200,000 ms after the first launch.
     */
    protected static int DAYS_UNTIL_PROMPT = 0;//Min number of days
    protected static int LAUNCHES_UNTIL_PROMPT = 0;//Min number of launches

	public static boolean enable = false;
	/**
	 * Levels at which the dialog may appear; showRateDialog removes the entry for the level it is
	 * shown at.
	 */
	public ArrayList<Integer> showRaterAtLevel = new ArrayList<Integer>();
	/**
	 * -1 means no reminder day is set. "Remind me later" on day 12 with interval 5 sets it to 17;
	 * rating or "No, thanks" resets it to -1.
	 */
	public int remindMeAt = -1;
	public int remindMeInterval = 5;
	
	/**
	 * Set only by app_launched, so checkCondition called before it compares against 0 for both
	 * values.
	 */
	public long launch_count;
	public long date_firstLaunch;
	
	/**
	 * Kept from app_launched for the rate button; it stays null if app_launched returned early.
	 */
	public SharedPreferences.Editor editor;
	
	public void init() {
		String packageName = NSObject.sharedActivity.getPackageName();
		// The app name is read from the "app_name" string resource of the running package.
		String appName = NSObject.sharedActivity.getString(GameSetting.getIdentifier("app_name","string", packageName));
		
		APP_TITLE = appName;
		APP_PNAME = packageName;
		
		DAYS_UNTIL_PROMPT = 0;
		LAUNCHES_UNTIL_PROMPT = 0;
		
		enable = false;
		
		UriFormat = "market://details?id=%s";
	}
	
	public void app_launched(Context context) {
	    	if (enable) {
	        	DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
	            // The profile flag, not the preferences flag, gates counting: once it is true,
	            // launches are no longer counted.
	            if (sysProfile.dict().getData("dontshowagain") == null || !sysProfile.dict().getNSNumber("dontshowagain").boolValue()) {
		    		SharedPreferences prefs = context.getSharedPreferences("apprater", 0);
		            editor = prefs.edit();
		    
		            // Increment launch counter
		            launch_count = prefs.getLong("launch_count", 0) + 1;
		            editor.putLong("launch_count", launch_count);
		    
		            // Get date of first launch
		            date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		            // A stored value of 0 means unset, so only the first counted launch records a
		            // time.
		            if (date_firstLaunch == 0) {
		                date_firstLaunch = System.currentTimeMillis();
		                editor.putLong("date_firstlaunch", date_firstLaunch);
		            }
		    
		                // Commit changes
		                editor.commit();
	               

	            }    		
	    	}
	}
	
	public boolean checkCondition(int currentGameLevel, int currentGameDay) {
	    if (!enable) return false;
	DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
        if (sysProfile.dict().getData("dontshowagain") != null && sysProfile.dict().getNSNumber("dontshowagain").boolValue()) {
            return false;
        }
	    if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {
                boolean check = false;
                for (int i = 0; i < showRaterAtLevel.size(); i ++) {
                    // The Integer element is unboxed for ==, so this compares numeric values
                    // rather than object identity.
                    if (showRaterAtLevel.get(i) == currentGameLevel)
                        check = true;
                }
                if (check || remindMeAt == currentGameDay) {
                    check = true;
                } else {
                	check = false;
                }
                if (check) {
                	// Passes the editor field saved by app_launched.
                	showRateDialog(NSObject.sharedActivity, editor, currentGameLevel, currentGameDay);
                	return true;
                }
            }
	    }
	    return false;
	}
	
	public void showRateDialog(final Context context, final SharedPreferences.Editor editor, final int currentGameLevel, final int currentGameDay) {
	    for (int i = 0; i < showRaterAtLevel.size(); i ++) {
	        // i is an int, so ArrayList.remove(int) removes by position, not by value.
	        if (showRaterAtLevel.get(i) == currentGameLevel)
	            showRaterAtLevel.remove(i);
	    }
	    
	    // sharedActivity must be a RootActivity, or this cast throws ClassCastException.
	    final RootActivity myActivity = (RootActivity)NSObject.sharedActivity;
	    
        myActivity.mUIThreadHandler.post(new Runnable() {
            public void run() {
                // The dialog and its views are created inside the posted Runnable, on the thread
                // of the activity's handler.
                final Dialog dialog = new Dialog(context);
                dialog.setTitle(String.format(Localization.localizingLabel("Rate %s"), APP_TITLE));

                LinearLayout ll = new LinearLayout(context);
                ll.setOrientation(LinearLayout.VERTICAL);

                TextView tv = new TextView(context);
                tv.setText(String.format(Localization.localizingLabel("If you enjoy using %s, please take a moment to rate it. Thanks for your support!"), APP_TITLE));
                
                tv.setWidth(240);
                tv.setPadding(4, 0, 4, 10);
                ll.addView(tv);

                Button rateButton = new Button(context);
                rateButton.setText(String.format(Localization.localizingLabel("Rate %s"), APP_TITLE));
                rateButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The store URL is chosen by substring tests on the lowercased package
                        // name, with UriFormat as the fallback.
                        if (APP_PNAME.toLowerCase().contains("amazon"))
                        {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("http://www.amazon.com/gp/mas/dl/android?p=%s", APP_PNAME))));
                        }
                        else if (APP_PNAME.toLowerCase().contains("google"))
                        {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://play.google.com/store/apps/details?id=%s", APP_PNAME))));
                        }
                        else
                        {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(String.format(UriFormat, APP_PNAME))));
                        }
                        
                        // The preferences flag is written only when an editor exists; the profile
                        // flag below is always set and saved, and that flag is the one the checks
                        // read.
                        if (editor != null) {
                            editor.putBoolean("dontshowagain", true);
                            editor.commit();
                        }
                        DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
                        sysProfile.dict().setObjectForKey(NSNumber.numberWithBoolean(true), "dontshowagain");
                        DCProfileManager.sharedManager().saveAllProfiles();
                        remindMeAt = -1;
                        dialog.dismiss();
                    }
                });        
                ll.addView(rateButton);

                Button remindLaterButton = new Button(context);
                remindLaterButton.setText(Localization.localizingLabel("Remind me later"));
                remindLaterButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        remindMeAt = currentGameDay + remindMeInterval;
                        dialog.dismiss();
                    }
                });        
                ll.addView(remindLaterButton);                

                Button noThanksButton = new Button(context);
                noThanksButton.setText(Localization.localizingLabel("No, thanks"));
                noThanksButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Sets the same profile flag as rating but opens no store page and leaves
                        // the preferences untouched.
                        DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
                        sysProfile.dict().setObjectForKey(NSNumber.numberWithBoolean(true), "dontshowagain");
                        DCProfileManager.sharedManager().saveAllProfiles();
                        remindMeAt = -1;
                        dialog.dismiss();
                    }
                });        
                ll.addView(noThanksButton);

                dialog.setContentView(ll);        
                dialog.show();   
            }
        });
	}
}
