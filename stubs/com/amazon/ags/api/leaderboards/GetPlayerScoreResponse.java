// Stand-in for the Amazon GameCircle SDK: not the real SDK; the service is never ready and every request answers with an error.
package com.amazon.ags.api.leaderboards;

public class GetPlayerScoreResponse {
	public boolean isError() {
		return true;
	}

	public long getScoreValue() {
		return 0;
	}
}
