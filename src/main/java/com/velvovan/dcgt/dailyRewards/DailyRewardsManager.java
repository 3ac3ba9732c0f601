/*
 * Grants a daily reward at most once per interval, timed by a clock fetched from a network server
 * and not by the device clock alone. A lazily created shared instance requests server time in
 * checkDailyRewards, and timeDidRecieved stores the offset between server and device time. Only
 * after that do getCurrentTime, canCollectDailyRewards and getTimeRemain report real values.
 * Collecting picks the next day's reward from a cycle of getDailyRewardsCycleDays days and credits
 * money to a stage or to the current profile, or adds game points. It then records the day and
 * time in the system profile and shows a dialog on the UI thread. Observers learn of changes
 * through DailyRewardsManagerUpdatedNotification.
 */
package com.velvovan.dcgt.dailyRewards;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.PrettyStage;
import com.velvovan.utilities.Utilities;

import java.util.Date;

public class DailyRewardsManager 
{
	/**
	 * Posted with this manager as sender after server time arrives and after each successful
	 * collection.
	 */
	public static final String  DailyRewardsManagerUpdatedNotification = "DailyRewardsManagerUpdatedNotification";

	public DailyRewardsManager()
	{
		if (this != null)
		{
			_haveInternetConnection=false;
			// Without server time, getCurrentTime returns 0 until timeDidRecieved runs.
			_isServerTimeReceived=false;
			
			_localTimeDifferent=0;
			// -1 marks the stored reward time and day as not yet loaded; their getters read the
			// system profile lazily on first use.
			_lastRewardTime=-1;
			_lastRewardDay=-1;

			// Calls checkDailyRewards when an ApplicationOnCreate notification is posted.
			NSNotificationCenter.defaultCenter().addObserver(this, "ApplicationOnCreate", "checkDailyRewards", null);
			NSNotificationCenter.defaultCenter().addObserver(this, "ApplicationOnStart", "ApplicationOnPause", null);
		}
	}
	
	public static DailyRewardsManager sharedManager() 
	{
		// Created by class name through AutoClass on the first call; later calls return the same
		// instance until releaseManager runs.
		if (pSharedManager == null) pSharedManager = (DailyRewardsManager)AutoClass.newInstance("com.velvovan.dcgt.dailyRewards.DailyRewardsManager");
		return pSharedManager;
	}
	
	public static void releaseManager()
	{
		// Only drops the reference; the old instance's notification registrations are not removed
		// here, and the next sharedManager call builds a new instance that registers again.
		if (pSharedManager != null) pSharedManager = null;
	}
	
	public long getDailyRewardsInterval()
	{
		// 24 hours in milliseconds, which is 86,400,000.
		return 24*60*60*1000;
	}
	//allow same reward over cycle days => 5,10...
	public int getDailyRewardsCycleDays()
	{
		return 5;
	}

	//the reward for a day, chosen by day modulo getDailyRewardsCycleDays();
	//defaults to type=DAILY_REWARDS_MONEY and value=0.
	public DAILY_REWARDS dailyRewardsForDay(int day)
	{
		DAILY_REWARDS rewards = new DAILY_REWARDS(); 
		
		rewards.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY;
		rewards.value = 0;
		// Day 1 gives $1000, day 2 $1500, day 3 $2000, day 4 $2500, day 5 gives 20 points, and day
		// 6 starts again at $1000. A negative day yields a negative remainder and falls to the
		// default of zero money.
		switch (day%getDailyRewardsCycleDays()) 
		{
			case 0:
				rewards.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT;
				rewards.value = 20;
				break;
			case 1:
				rewards.value = 1000;
				break;
			case 2:
				rewards.value = 1500;
				break;
			case 3:
				rewards.value = 2000;				
				break;	
			case 4:
				rewards.value = 2500;				
				break;				
			default:
				break;
		}
		return rewards;
	}

	public void checkDailyRewards()
	{
		// Removes every registration of this object, including the ones made in the constructor,
		// before listening again for server time.
		cancelCheckDailyRewards();
        NSNotificationCenter.defaultCenter().addObserver(this, "NetworkTimeGetServerTimeDidFinishNotification", "timeDidRecieved", null);
		
		_haveInternetConnection = Utilities.haveInternetConnection();
		_isServerTimeReceived = false;
		// Without a connection no request is sent and _isServerTimeReceived stays false, so
		// canCollectDailyRewards returns false.
		if (_haveInternetConnection) NetworkTime.getServerTime();
	}
	
	public void timeDidRecieved()
	{
		Date serverDate = NetworkTime.cachedDate;
		// Nothing changes when no cached date exists.
		if (serverDate != null) 
		{
			// getTimezoneOffset is in minutes and negative east of UTC, so at UTC+2 it is -120 and
			// 7,200,000 ms is added; getCurrentTime then adds this difference to the device clock.
			setLocalTimeDifferent(serverDate.getTime() - new Date().getTime() - (new Date().getTimezoneOffset()*60*1000));
			_isServerTimeReceived = true;

			NSNotificationCenter.defaultCenter().postNotification(DailyRewardsManagerUpdatedNotification, this, null);
		}
	}
	
	protected void cancelCheckDailyRewards()
	{
        NSNotificationCenter.defaultCenter().removeObserver(this);
		_haveInternetConnection = false;
		_isServerTimeReceived = false;
	}
	
	public boolean canCollectDailyRewards()
	{
		boolean returnBool=false;
		// Until server time arrives this returns false, whatever time is stored.
		if (_isServerTimeReceived) 
		{
			long currentTime = getCurrentTime();
			long offset = currentTime - getLastRewardTime();
			// Example: a last reward at T and a current time of T + 86,400,000 give an offset
			// equal to the interval, which counts as collectable.
			if (offset >= getDailyRewardsInterval())
			{
				returnBool=true;
			}
		}
		return returnBool;
	}

	protected String timeToString(long milliseconds)
	{
		String returnString;
		if(milliseconds < 0) {
			returnString = "--:--:--";
		} else {
			long totalSeconds;
			totalSeconds = milliseconds / 1000;
			// Hours are not wrapped: 3,725,000 ms is 3725 s, giving 01:02:05, and 100 hours prints
			// as 100:00:00.
			int hours = (int) totalSeconds / (60 * 60);
			int minutes = (int) ((totalSeconds / 60) % 60);
			int seconds = (int) (totalSeconds % 60);
			String hoursStr = (hours < 10)? ("0" + Integer.toString(hours)) : (Integer.toString(hours));
			String minutesStr = (minutes < 10)? ("0" + Integer.toString(minutes)) : (Integer.toString(minutes));
			String secondsStr = (seconds < 10)? ("0" + Integer.toString(seconds)) : (Integer.toString(seconds));
			returnString = hoursStr + ":" + minutesStr + ":" + secondsStr;
		}
		return returnString;
	}
	
	public boolean collectDailyRewardsWithPrettyStage(PrettyStage theStage) 
	{
		boolean isSuccess=false;

		long currentTime = getCurrentTime();
		long offset = currentTime - getLastRewardTime();
		// Checks the cached server date directly instead of _isServerTimeReceived, while
		// getCurrentTime stays 0 until timeDidRecieved has run.
		if (offset >= getDailyRewardsInterval() && _haveInternetConnection && NetworkTime.cachedDate != null)
		{
			// The stored day starts at 0, so the first collection is day 1.
			int newRewardDay=getLastRewardDay()+1;
			final DAILY_REWARDS rewards = dailyRewardsForDay(newRewardDay);
			Log.d("network", "" + rewards.value + rewards.type);
			String moneyString="0";
			String pointString="0";
			if (rewards.type == DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY) 
			{
				// Money displays like $1000, and pointString stays "0", which later selects this
				// text for the dialog.
				moneyString=String.format("$%d",rewards.value);
				// Returns before any state change, so the day and time do not advance for a zero
				// reward.
				if (rewards.value <= 0) 
				{
					Log.d("network", "Reward money < 0!");
					return false;
				}
				// With a stage, the stage credits and saves itself; otherwise the money is written
				// straight into the current profile's stage data.
				if (theStage!=null) 
				{
					Log.d("network", "stage not null!");
					
					theStage.addMoney(rewards.value);
					
					theStage.saveStageGameDataToProfile();
				} 
				else 
				{
					DCProfile currentProfile = DCProfileManager.sharedManager().getCurrentProfile();
					if(currentProfile == null) 
					{	
						// Dialogs must be built on the UI thread; this one asks the player to pick
						// a profile, and nothing is credited.
						NSObject.sharedActivity.runOnUiThread(new Runnable() 
						{ 
					        @Override
					        public void run() 
					        { 
								AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);
								builder.setTitle("No Profile")
										.setMessage("Please select a profile!")
										.setCancelable(false)
										.setNeutralButton("OK", new DialogInterface.OnClickListener() 
										{
											public void onClick(DialogInterface dialog, int id) 
											{
												dialog.cancel();
											}
										});
								AlertDialog alert = builder.create();
								alert.show();
					        }
						});			

						return false;
					}

					int dnaID = 1;
					Log.d("network", "getDefaultDnaID  "+getDefaultDnaID());
					// The profile's current stage DNA id is used if present; getDefaultDnaID,
					// which returns 1 here, is the fallback.
					if (currentProfile.dict().getNSNumber("currentStageDNAID")!=null) dnaID = currentProfile.dict().getNSNumber("currentStageDNAID").intValue();
					else dnaID = getDefaultDnaID();
					NSMutableDictionary stage = (NSMutableDictionary)currentProfile.dict().objectForKey("stage");
					NSMutableDictionary dna = (NSMutableDictionary)currentProfile.dict().getData(String.format("stage/%d",dnaID));
					// When the stage dictionary or this id's entry is missing, a new PrettyStage
					// initialises it in the profile and both dictionaries are read again.
					if (stage==null || dna==null)
					{
						PrettyStage newStage = (PrettyStage)AutoClass.newInstance("com.velvovan.prettytemplate.PrettyStage");
						newStage.setDNAID(dnaID);
						newStage.initStageInProfile();

						stage = (NSMutableDictionary)currentProfile.dict().objectForKey("stage");
						dna = (NSMutableDictionary)stage.objectForKey(String.format("%d",dnaID));
					}
					int curMoney = 0;
					// A missing money entry counts as 0, so the reward becomes the whole balance.
					if (dna.getNSNumber("money")!=null) curMoney = dna.getNSNumber("money").intValue();
					
					Log.d("network", ""+curMoney);
					curMoney+=rewards.value;
					Log.d("network", curMoney + "  dnaID   " + dnaID);
					dna.setObject(new NSNumber(curMoney),"money");
					stage.setObject(dna, String.format("%d",dnaID));
					DCProfileManager.sharedManager().saveAllProfiles();
				}
			} 
			else if (rewards.type == DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT) 
			{
				// The point text is a space, the amount, another space, then the name
				// GamePointManager gives for that amount.
				pointString=" "+rewards.value+" "+GamePointManager.sharedManager().nameByPoint(rewards.value);
				if (rewards.value <= 0) 
				{
					Log.d("network", "Reward game point < 0!");
					return false;
				}
				
				GamePointManager.sharedManager().addGamePoint(rewards.value);
			} 
			else 
			{
				Log.d("network", "Unknown type");
				return false;
			}
			
			// The day and time are stored only after a successful credit; the time is read again
			// from getCurrentTime instead of reusing currentTime.
			setLastRewardDay(newRewardDay);
			setLastRewardTime(getCurrentTime());
			DCProfileManager.sharedManager().saveAllProfiles();

			final String money = moneyString;
			final String point = pointString; 
			NSObject.sharedActivity.runOnUiThread(new Runnable() 
			{ 
		        @Override
		        public void run() 
		        { 
		        	// The localized template receives the money text, or the point text when the
		        	// money text is "0".
		        	String str = String.format(Localization.localizingLabel("Daily_You_ve_just_earned"),
		        			money.equals("0")?point:money);
					AlertDialog.Builder builder = new AlertDialog.Builder(NSObject.sharedActivity);
					builder.setTitle(Localization.localizingLabel("Daily Rewards Received"))
							.setMessage(str)
							.setCancelable(false)
							.setNeutralButton("OK", new DialogInterface.OnClickListener() 
							{
								public void onClick(DialogInterface dialog, int id) 
								{
									dialog.cancel();
								}
							});
					AlertDialog alert = builder.create();
					alert.show();
		        }
			});			
			
			// Posted once the dialog is queued on the UI thread, which may be before it appears.
			NSNotificationCenter.defaultCenter().postNotification(DailyRewardsManagerUpdatedNotification, this, null);
			
			isSuccess=true;
		}
		return isSuccess;
	}
	protected int getDefaultDnaID() 
	{
		return 1;
	}

	public long getCurrentTime()
	{
		// Device time plus the stored difference; without server time the result is 0.
		return _isServerTimeReceived ? new Date(new Date().getTime()+localTimeDifferent()).getTime():0; 
	}

	public long getLastRewardTime()
	{
		// Loaded once; if the system profile is missing, the field stays -1 and the load is tried
		// again on the next call.
		if (_lastRewardTime<0)
		{
            DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
            if (sysProfile != null) 
            {
    			NSNumber number = (NSNumber)sysProfile.dict().objectForKey(REWARDS_LASTREWARDTIME_KEY);
            	// A missing key sets the time one millisecond more than an interval before now, so
            	// the first check offers a reward.
            	if (number!=null)
            	{
            		// Stored as a double and cut back to a long.
            		_lastRewardTime=(long)number.doubleValue();
            	}
            	else
            	{
                	//allow reward on first load
            		_lastRewardTime=getCurrentTime()-getDailyRewardsInterval()-1;
            	}
            }
		}
		return _lastRewardTime;
	}

	protected void setLastRewardTime(long value)
	{
		_lastRewardTime=value;
        DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
        if (sysProfile != null) 
        {
        	// Only the in-memory dictionary changes here; collectDailyRewardsWithPrettyStage saves
        	// all profiles afterwards.
        	sysProfile.dict().setObject(NSNumber.numberWithDouble(_lastRewardTime), REWARDS_LASTREWARDTIME_KEY);
        }
	}
	
	protected long localTimeDifferent()
	{
		return _localTimeDifferent;
	}

	protected void setLocalTimeDifferent(long value)
	{
		_localTimeDifferent=value;
	}

	public int getLastRewardDay()
	{
		if (_lastRewardDay < 0) 
		{
            DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
            if (sysProfile != null) 
            {
    			NSNumber number = (NSNumber)sysProfile.dict().objectForKey(REWARDS_LASTREWARDDAY_KEY);
            	// A missing key starts the day count at 0.
            	if (number!=null)
            	{
            		_lastRewardDay=number.intValue();
            	}
            	else
            	{
            		_lastRewardDay=0;
            	}
            }
		}
		return _lastRewardDay;
	}

	protected void setLastRewardDay(int value)
	{
		_lastRewardDay=value;
        DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
        if (sysProfile != null) 
        {
        	sysProfile.dict().setObject(NSNumber.numberWithInt(_lastRewardDay), REWARDS_LASTREWARDDAY_KEY);
        }
	}
	
	public boolean getIsServerTimeReceived() 
	{
		return _isServerTimeReceived;
	}

	public boolean getHaveInternetConnection() 
	{
		return _haveInternetConnection;
	}
	
	public long getTimeRemain() 
	{
		// Example: 23 hours since the last reward leave 3,600,000 ms, while a negative result
		// means a reward is due, which timeToString shows as --:--:--.
		return getDailyRewardsInterval() - (getCurrentTime() - getLastRewardTime());
	}
	
	protected boolean _haveInternetConnection;
	protected boolean _isServerTimeReceived;
		
	protected long _localTimeDifferent;
	protected long _lastRewardTime;
	protected int _lastRewardDay;
	
	public final String REWARDS_LASTREWARDTIME_KEY = "REWARDS_LASTREWARDTIME_KEY_WITHOUTTIMEZONE";
	public final String REWARDS_LASTREWARDDAY_KEY = "REWARDS_LASTREWARDDAY_KEY";
	
	private static DailyRewardsManager pSharedManager = null;
}
