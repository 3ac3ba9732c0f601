// Stand-in for the Amazon GameCircle SDK: not the real SDK; the service is never ready and every request answers with an error.
package com.amazon.ags.api.achievements;

import com.amazon.ags.api.AGResponseHandle;

public class AchievementsClient {
	public AGResponseHandle<UpdateProgressResponse> updateProgress(String achievementId, float percentComplete, Object... userData) {
		return new AGResponseHandle<UpdateProgressResponse>(new UpdateProgressResponse());
	}
}
