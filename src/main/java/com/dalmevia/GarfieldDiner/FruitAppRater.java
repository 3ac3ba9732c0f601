/*
 * Configures and shows the rate-this-app dialog on top of the AppRater base. init sets the title
 * and package name from the shared activity, zero minimum days and launches, and level 4 as the
 * one trigger level. showRateDialog takes the current level out of that trigger list, then builds
 * the dialog on the UI thread. Each of its three buttons logs a Muneris event and sets remindMeAt,
 * and two of them also store a dontshowagain flag in the system profile and save all profiles.
 */
package com.dalmevia.GarfieldDiner;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovan.dcgt.AppRater;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.R;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;

import java.util.HashMap;
import java.util.Map;

import muneris.android.core.Muneris;

public class FruitAppRater extends AppRater {

	@Override
	public void init() {
		APP_TITLE =  NSObject.sharedActivity.getString(R.string.app_name);
		APP_PNAME = NSObject.sharedActivity.getPackageName();

		// Zero means no minimum wait, counted either in days or in launches.
		DAYS_UNTIL_PROMPT = 0; //Min number of days
		LAUNCHES_UNTIL_PROMPT = 0; //Min number of launches
		
		// This is the first-class level number the player reaches, so 4 fires on level 4 itself.
		showRaterAtLevel.add(4); // NOTE: this is the level you show it at,  not an index.
		enable = true;

	}
	
	
	@Override
	public void showRateDialog(final Context mContext, final SharedPreferences.Editor editor,
			final int currentGameLevel, final int currentGameDay) {
		
		for(int i=0;i<showRaterAtLevel.size();i++)
		{
			// Removing the matched level takes it out of the trigger list, so this list does not
			// offer it again.
			if (showRaterAtLevel.get(i) == currentGameLevel) 
			{
				showRaterAtLevel.remove(i);
			}
		}
		((RootActivity)(NSObject.sharedActivity)).mUIThreadHandler.post(new Runnable() {

			@Override
			public void run() {
				// Runs inside a post to the root activity's UI handler because Android views must
				// be built and shown on the UI thread, so showRateDialog may return before the
				// dialog appears.
				final Dialog dialog = new Dialog(mContext);
				dialog.setTitle(Localization.localizingLabel("Give_Review"));

				LinearLayout layout = new LinearLayout(mContext);

				layout.setOrientation(LinearLayout.VERTICAL);
				
				//Adding the message
				TextView messageView = new TextView(mContext);
				messageView.setText(Localization.localizingLabel("alertViewLikeThisApp"));
				// The width is 240 units times the image scale width; a scale of 2.0 gives 480
				// pixels.
				messageView.setWidth((int)Math.round((240 * GameUnit.getImageScale().width)));
				messageView.setPadding(4, 0, 4, 10);
				layout.addView(messageView);
				
				Button rateButton = new Button(mContext);
				rateButton.setText(Localization.localizingLabel("Give_Review"));
				rateButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// Open the store page
						
						DCSystemProfile sysProfile = DCProfileManager
								.sharedManager().getSystemProfile();
					
						
						// UriFormat from the base class is filled in with APP_PNAME, so the view
						// intent opens this app's own store page.
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(String.format(UriFormat, APP_PNAME))));
						
						// Writing dontshowagain and then saving all profiles keeps the choice
						// after a restart, while remindMeAt -1 clears any pending reminder.
						sysProfile.dict().setObjectForKey(
								NSNumber.numberWithBoolean(true),
								"dontshowagain");
						
						DCProfileManager.sharedManager().saveAllProfiles();
						remindMeAt = -1;
						Map<String, String> para = new HashMap<String, String>();
						para.put("rate_button_on_click", "Rated");
						Muneris.logEvent("Rating Event Log", para);
						dialog.dismiss();
					}
				});
				layout.addView(rateButton);

				Button remindLaterButton = new Button(mContext);
				remindLaterButton.setText(Localization.localizingLabel("Remind Me Later"));
				remindLaterButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Map<String, String> para = new HashMap<String, String>();
						para.put("rate_button_on_click", "Remind_Me_Later");
						Muneris.logEvent("Rating Event Log", para);
						// Schedules the next prompt for a later game day, for example day 10 plus
						// an interval of 3 sets 13; no profile flag is written.
						remindMeAt = currentGameDay + remindMeInterval;
						dialog.dismiss();
					}
				});
				layout.addView(remindLaterButton);

				Button neverRemindButton = new Button(mContext);
				neverRemindButton.setText(Localization.localizingLabel("Don_t_Remind_Me"));
				neverRemindButton.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						DCSystemProfile sysProfile = DCProfileManager
								.sharedManager().getSystemProfile();

						// Same persisted flag and the same -1 reminder as the rate button, but no
						// store page is opened.
						sysProfile.dict().setObjectForKey(
								NSNumber.numberWithBoolean(true),
								"dontshowagain");
						
						DCProfileManager.sharedManager().saveAllProfiles();
						Map<String, String> para = new HashMap<String, String>();
						para.put("rate_button_on_click", "Don_t_Remind_Me");
						Muneris.logEvent("Rating Event Log", para);
						remindMeAt = -1;
						dialog.dismiss();
					}
				});
				layout.addView(neverRemindButton);
				dialog.setContentView(layout);
				dialog.show();

			}
		});
	}
}
