/*
 * Wraps the Amazon GameCircle client for leaderboard and achievement calls, and enables it only
 * when the app runs under one fixed package name on a device that Utilities.isKindleFire accepts.
 * The constructor makes that decision, initializes AmazonGamesClient with achievements,
 * Whispersync and leaderboards, and publishes itself in the static client field. Each submit or
 * update method checks the static canUseAmazonGameCircle flag before it touches the sub-clients.
 * Results arrive asynchronously through AGResponseCallback handlers, which mostly just log. A
 * completed quest is counted by reading the player's global all-time score and submitting it again
 * plus one.
 */
package com.dalmevia.GarfieldDiner;

import android.util.Log;

import com.amazon.ags.api.AGResponseCallback;
import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.api.AmazonGames;
import com.amazon.ags.api.AmazonGamesCallback;
import com.amazon.ags.api.AmazonGamesClient;
import com.amazon.ags.api.AmazonGamesFeature;
import com.amazon.ags.api.AmazonGamesStatus;
import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.achievements.UpdateProgressResponse;
import com.amazon.ags.api.leaderboards.GetPlayerScoreResponse;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;
import com.amazon.ags.api.leaderboards.SubmitScoreResponse;
import com.amazon.ags.constants.LeaderboardFilter;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.utilities.Utilities;

import java.util.EnumSet;

public class AmazonGameCircle {
	/**
	 * game circle client object
	 */
	public static AmazonGameCircle client;
	/**
	 * Amazon Games client
	 */
	public AmazonGames agsClient;
	
	/**
	 * Fetched from agsClient right after initialize; both sub-clients stay null when GameCircle is
	 * not usable.
	 */
	LeaderboardsClient lbClient;
	AchievementsClient acClient;

	/**
	 * if can use Game Circle
	 */
	public static boolean canUseAmazonGameCircle = false;
	/**
	 * Init Game Circle Client
	 */
	public AmazonGameCircle() {
		// Reset first so that building on a setup that does not qualify clears a true left by an
		// earlier construction.
		canUseAmazonGameCircle = false;
		if (isAmazonPackage() && Utilities.isKindleFire())
			canUseAmazonGameCircle = true;
		Log.i("Sam Lee Amazon canUseAmazonGameCircle", String.valueOf(canUseAmazonGameCircle));
		
		// Create EnumSet of features your game uses
		if (canUseAmazonGameCircle) {
			EnumSet<AmazonGamesFeature> myGameFeatures = 
					 EnumSet.of(AmazonGamesFeature.Achievements,
					        AmazonGamesFeature.Whispersync,AmazonGamesFeature.Leaderboards);
			
			// Initialize AmazonGamesClient with callback
			 agsClient = AmazonGamesClient.initialize(
					GarfieldDinerActivity.pRootActivity.getApplication(), 
					new AmazonGamesCallback() {
					    @Override
					    public void onServiceNotReady(AmazonGamesStatus status) {
					        // handle failures
					    	switch (status) {
					    	
					    	case CANNOT_BIND:
					    		Log.i("Amazon", "CANNOT_BIND");
					    		break;
					    	case CANNOT_AUTHORIZE:
					    		Log.i("Amazon", "CANNOT_AUTHORIZE");
					    		break;
					    	case NOT_AUTHORIZED:
					    		Log.i("Amazon", "NOT_AUTHORIZED");
					    		break;
					    	case NOT_AUTHENTICATED:
					    		Log.i("Amazon", "NOT_AUTHENTICATED");
					    		break;
					    	default:
					    		break;
					    	}
					    }
					 
					    @Override
					    public void onServiceReady() {
					        // Loading required data and ready to display components
					    	Log.i("Amazon", "onServiceReady");
					    }
					}, myGameFeatures);
			client = this;
			 // The sub-clients are requested as soon as initialize returns, without waiting for
			 // onServiceReady.
			 lbClient = agsClient.getLeaderboardsClient();
			acClient = agsClient.getAchievementsClient();
			 Log.i("Sam Lee Amazon After canUse", String.valueOf(canUseAmazonGameCircle));
		} else {
			AmazonGameCircle.client = null;
			agsClient = null;
			lbClient = null;
			acClient = null;
		}
	}
	
	/**
	 * Show leaderboards UI
	 */
	public void showLeaderBoardsView()
	{
		// Needs an instance built while canUseAmazonGameCircle was true, since lbClient is null
		// otherwise.
		lbClient.showLeaderboardsOverlay();
	}
	
	/**
	 * Submit score to leaderboard
	 * @param leaderboardId Leaderboard ID
	 * @param aScore value
	 */
	public void lbSubmitScoreInGameCircle(String leaderboardId, long aScore)
	{
		// When GameCircle is not usable the score is dropped without any log.
		if (canUseAmazonGameCircle) {
			// The call returns at once; the outcome reaches the callback later, which logs either
			// an error marker or the response text.
			AGResponseHandle<SubmitScoreResponse> handle = 
					lbClient.submitScore(leaderboardId, aScore, null);
			handle.setCallback(new AGResponseCallback<SubmitScoreResponse>() {
			    @Override
			    public void onComplete(SubmitScoreResponse result) {
			        if (result.isError()) {
			            Log.i("Amazon-LeaderBoard after onComplete", " is Error");
			        }else
			        {
			        	Log.i("Amazon-LeaderBoard after onComplete", result.toString());
			        }
			    }
			});
		}
	}
	
	public static boolean isAmazonPackage()
	{
		// Needs NSObject.sharedActivity set; only an exact match with this one package string
		// counts.
		return NSObject.sharedActivity.getApplicationContext().getPackageName()
				.equals("com.bririfen.amazon.GarfieldsDiner");
	}
	
	/**
	 * Update achievement progress
	 * @param achievementID achievement ID
	 * @param value progress percent
	 */
	public void achievementUnlockInGameCircle(String achievementID,float value)
	{
		if (canUseAmazonGameCircle) {
			// value is passed straight through as the progress percent; the response is not acted
			// on whether or not it reports an error.
			AGResponseHandle<UpdateProgressResponse> handle = 
					acClient.updateProgress(achievementID, value, null);
			handle.setCallback(new AGResponseCallback<UpdateProgressResponse>() {
			    @Override
			    public void onComplete(UpdateProgressResponse result) {
			        if (result.isError()) {
			        }
			    }
			});
		}
	}

	/**
	 * Counts one more completed quest by reading the local player's global all-time score on
	 * leaderboardId, then submitting a value one higher.
	 */
	public void lbSubmitScore_diner_lb_questcompleted(String leaderboardId) {
		if (canUseAmazonGameCircle) {
			AGResponseHandle<GetPlayerScoreResponse> handle = 
					lbClient.getLocalPlayerScore(leaderboardId, LeaderboardFilter.GLOBAL_ALL_TIME, null);
			handle.setCallback(new AGResponseCallback<GetPlayerScoreResponse>(){
			    @Override
			    public void onComplete(GetPlayerScoreResponse result) {
			        if (result.isError()) {
			        }
			        long score=  result.getScoreValue();
			        Log.i("Sam Lee lb score", score+"");
			        
			        // increment the player's current quest count by one
			        lbSubmitScoreInGameCircle("diner_lb_questcompleted",score+1);
			    }
			});
		}
	}
	
}
