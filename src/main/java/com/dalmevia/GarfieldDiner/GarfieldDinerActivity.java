/*
 * The game's main activity. It sets up FruitGameSetting before the base activity is created, fixes
 * the banner position when a banner loads and runs checkEarnRatingPoint on start, restart and
 * resume. Incoming Muneris messages are handled one by one. Credit messages show a dialog and add
 * the points. Text messages show their text, and a cross-promotion payload from a specific
 * companion app grants loyalty rewards.
 */
package com.dalmevia.GarfieldDiner;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.RootActivity;

import java.util.Iterator;
import java.util.List;

import muneris.android.core.messages.CreditsMessage;
import muneris.android.core.messages.Message;
import muneris.android.core.messages.MessageType;
import muneris.android.core.messages.TextMessage;

import org.json.JSONObject;

public class GarfieldDinerActivity extends RootActivity
{
    /** Called when the activity is first created. */
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Runs before super.onCreate so the game settings exist when the base activity's creation
		// runs.
		FruitGameSetting.init(this);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onBannerLoaded(View banner) {
		this.setBannerPosition(12);
		super.onBannerLoaded(banner);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		checkEarnRatingPoint();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		checkEarnRatingPoint();
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		checkEarnRatingPoint();
	}

	/**
	 * An empty hook called from onStart, onResume and onRestart.
	 */
	public void checkEarnRatingPoint()
	{
	}

	@Override
	public void onMessagesReceived(List<Message> messages)
	{
		// Clears the pending-call flag as soon as the response arrives.
		callingAPI.set(false);
		Log.i("Muneris", "onMessagesReceived");
		CreditsMessage creditPoint;
		Iterator<Message> messageIterator = messages.iterator();
		Message msg;
		while (messageIterator.hasNext())
		{
			msg = messageIterator.next();
			if (msg.getType() == MessageType.Credits)
			{
				creditPoint = (CreditsMessage) msg;
				creditPoint.getCredits();
				int points = ((CreditsMessage) msg).getCredits();
				Log.i("Muneris", "Credits Msg : " + points);
				String reason = ((CreditsMessage) msg).getReason();
				String msgReason;
				// Prefixes the reason unless it is empty or one of two generic reasons, compared
				// without case. For example, reason "Bonus" with 50 points gives "Bonus\nYou have
				// gained 50 " followed by the points' plural name.
				if (reason != null && !reason.equals("") && !reason.equalsIgnoreCase("tapjoypoint") && !reason.equalsIgnoreCase("w3ibalance"))
					msgReason = reason + "\nYou have gained " + points + " " + GameSetting.GAMEPOINT_PLURALNAME;
				else
					msgReason = "You have gained " + points + " " + GameSetting.GAMEPOINT_PLURALNAME;
				showMsgDailog(msgReason);
				addPoints(points);
			}

			if (msg.getType() == MessageType.Text)
			{
				String text = ((TextMessage) msg).getText();
				if (text != null && !text.equals(""))
				{
					showMsgDailog(text);
					Log.i("Muneris", "Text msg: " + text);
				}
				
				// check json
				String actionId = "";
				String platform = "";
				String packageName = ""; // com.bririfen.google.GarfieldsDinerHawii
				
				if (((TextMessage)msg).getBody().has("cargo"))
				{
					JSONObject cargo = ((TextMessage)msg).getBody().optJSONObject("cargo");
					if (cargo.has("xpromoAction"))
					{
						JSONObject xpromoAction = cargo.optJSONObject("xpromoAction");
						actionId = xpromoAction.optString("actionId");
						
						if (xpromoAction.has("srcApp"))
						{
							JSONObject srcApp = xpromoAction.optJSONObject("srcApp");
							platform = srcApp.optString("platform");
							packageName = srcApp.optString("packageName");
						}
						
						// All three values must match exactly before the reward is granted.
						if (actionId.equals("Reach_Level_4") && platform.equals("android") 
								&& packageName.equals("com.bririfen.google.GarfieldsDinerHawii"))
						{
							// Grants loyalty level 1 and two days of new-staff reward, then thanks
							// the player.
							FruitPrettyManager.setPlayerLoyalty(1);
							FruitPrettyManager.setNewStaffRewardDayLeft(2);
							showMsgDailog(Localization.localizingLabel("LOYALTY_THANKYOU"));
						}
						
					}
				}
			}
		}
	}
}
