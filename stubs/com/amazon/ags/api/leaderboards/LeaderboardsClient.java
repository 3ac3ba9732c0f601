// Stand-in for the Amazon GameCircle SDK: not the real SDK; the service is never ready and every request answers with an error.
package com.amazon.ags.api.leaderboards;

import com.amazon.ags.api.AGResponseHandle;
import com.amazon.ags.constants.LeaderboardFilter;

public class LeaderboardsClient {
	/**
	 * Shows nothing, unlike the GameCircle client, which opens its overlay.
	 */
	public void showLeaderboardsOverlay(Object... userData) {
	}

	public AGResponseHandle<SubmitScoreResponse> submitScore(String leaderboardId, long score, Object... userData) {
		return new AGResponseHandle<SubmitScoreResponse>(new SubmitScoreResponse());
	}

	public AGResponseHandle<GetPlayerScoreResponse> getLocalPlayerScore(String leaderboardId, LeaderboardFilter filter, Object... userData) {
		return new AGResponseHandle<GetPlayerScoreResponse>(new GetPlayerScoreResponse());
	}
}
