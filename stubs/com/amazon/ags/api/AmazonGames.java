// Stand-in for the Amazon GameCircle SDK: not the real SDK; the service is never ready and every request answers with an error.
package com.amazon.ags.api;

import com.amazon.ags.api.achievements.AchievementsClient;
import com.amazon.ags.api.leaderboards.LeaderboardsClient;

public interface AmazonGames {
	LeaderboardsClient getLeaderboardsClient();
	AchievementsClient getAchievementsClient();
}
