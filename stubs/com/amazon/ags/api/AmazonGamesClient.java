// Stand-in for the Amazon GameCircle SDK: not the real SDK; the service is never ready and every request answers with an error.
package com.amazon.ags.api;

import android.app.Application;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;

import java.util.EnumSet;

public class AmazonGamesClient implements AmazonGames {
	private final LeaderboardsClient leaderboards = new LeaderboardsClient();
	private final AchievementsClient achievements = new AchievementsClient();

	/** Reports through the callback's not-ready path (CANNOT_BIND) and returns a client whose requests fail. */
	public static AmazonGamesClient initialize(Application application, AmazonGamesCallback callback, EnumSet<AmazonGamesFeature> features) {
		callback.onServiceNotReady(AmazonGamesStatus.CANNOT_BIND);
		return new AmazonGamesClient();
	}

	public LeaderboardsClient getLeaderboardsClient() {
		return leaderboards;
	}

	public AchievementsClient getAchievementsClient() {
		return achievements;
	}
}
