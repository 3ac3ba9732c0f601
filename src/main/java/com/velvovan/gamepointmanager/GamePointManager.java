/*
 * Keeps the player's spendable game-point balance and a running total of every point ever earned,
 * loading both from the system profile once and writing them back on each change. addGamePoint is
 * the single path for changes. It updates both counters, persists them to the profile, posts
 * change notifications through NSNotificationCenter and logs a Muneris event. spendGamePoint goes
 * through it with the amount negated. Display names for the currency are stored separately, and
 * nameByPoint picks one by count.
 */
package com.velvovan.gamepointmanager;

import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.NSNotificationCenter;

import java.util.HashMap;
import java.util.Map;

import muneris.android.core.Muneris;

public class GamePointManager {
	
	/**
	 * Posted after any nonzero change to the current balance; observers register for it by this
	 * name on NSNotificationCenter.
	 */
	public static final String GamePointDidChangeNotification = "GamePointDidChangeNotification";

	public static final String OverAllGamePointDidChangeNotification = "OverAllGamePointDidChangeNotification";
	
	/**
	 * Created lazily by sharedManager and then reused for the rest of the process.
	 */
	private static GamePointManager mGamePointManager = null;

	public final boolean USE_DC_PROFILE_FOR_STORAGE = true ;

	public final String GAMEPOINT_KEY = "GAMEPOINT_KEY";	
	/**
	 * The overall total lives under this key in the profile's dictionary, while the current
	 * balance uses the profile's gamePoint field.
	 */
	public final String OVERALL_GAMEPOINT_KEY = "OVERALL_GAMEPOINT_KEY";		
	
	private String mPluralName = null;
	
	private String mSingularName = null;
		
	private int mGamePoint;
	
	private int mOverallGamePoint;
	
	/**
	 * A missing overall entry means nothing has been earned yet, so it starts at 0. A stored value
	 * that is not an Integer makes the cast throw.
	 */
	private GamePointManager() {
		mGamePoint = DCProfileManager.sharedManager().getSystemProfile().gamePoint;
		if (DCProfileManager.sharedManager().getSystemProfile().dict().objectForKey(OVERALL_GAMEPOINT_KEY) == null) {
			mOverallGamePoint = 0;
		} else{
			mOverallGamePoint = (Integer) DCProfileManager.sharedManager().getSystemProfile().dict().objectForKey(OVERALL_GAMEPOINT_KEY);
		}
	}
	
	public static GamePointManager sharedManager() {
		if  (mGamePointManager == null) {
			mGamePointManager = new GamePointManager();
		}
		return mGamePointManager;
	}
	
	/**
	 * Sets both names to the same string, so nameByPoint gives the same label for any count.
	 */
	public void setName(String name) {
		mPluralName = name;
		mSingularName = name;
	}
	
	public String name() {
		return mPluralName;	
	}
	
	public void setNames (String singularName, String pluralName){
		mSingularName = singularName;
		mPluralName   = pluralName;
	}

  
  public String singularName() {return mSingularName;}

  public String pluralName() {return mPluralName;}

  /* point == 1 uses the singular name, anything else the plural name */
  public String nameByPoint(int point) {
    if(point == 1) return Localization.localizingLabel(singularName());
    else return Localization.localizingLabel(pluralName());
  }
  
  
  /**
   * Worked example: with a balance of 10, addGamePoint(5) gives 15 and raises the overall total by
   * 5. Then addGamePoint(-3) gives 12 and leaves the overall total unchanged. Nothing here stops
   * the balance from going below zero.
   */
  public void addGamePoint(int point) {
	  mGamePoint += point;
	  if (point > 0) {
		  mOverallGamePoint += point;
	  }
	  // The profile is updated, serialized and stored before any notification goes out, so
	  // observers that read the profile already see the new values.
	  DCSystemProfile sysprofile = DCProfileManager.sharedManager().getSystemProfile();
	  sysprofile.gamePoint = mGamePoint;
	  sysprofile.dict().setObject(new Integer(mOverallGamePoint), OVERALL_GAMEPOINT_KEY);
	  sysprofile.serializeCachedDict();
	  DCProfileManager.sharedManager().setSystemProfile(sysprofile);
	  // The overall notification fires only on earnings, and the balance notification fires on any
	  // nonzero amount. A zero amount is still persisted and logged but posts nothing.
	  if (point > 0) 
		  NSNotificationCenter.defaultCenter().postNotification(OverAllGamePointDidChangeNotification, this, null);
	  if (Math.abs(point) > 0) 
		  NSNotificationCenter.defaultCenter().postNotification(GamePointDidChangeNotification, this, null);
	  
	  Map<String, String> para = new HashMap<String, String>();
      para.put("Current Game Points", String.format("%d", mGamePoint));
      para.put("Overall Game Points", String.format("%d", mOverallGamePoint));
      Muneris.logEvent("Game Points", para);
  }
  
  /**
   * Only the balance changes, because the negated amount fails the positive check. A negative
   * argument would add points instead.
   */
  public void spendGamePoint(int point) {
	  addGamePoint(-point);
  }
  
  public int gamePoint() {return mGamePoint;}
}
