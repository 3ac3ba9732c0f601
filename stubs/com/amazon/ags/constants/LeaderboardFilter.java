// Stand-in for the Amazon GameCircle SDK: not the real SDK; the service is never ready and every request answers with an error.
package com.amazon.ags.constants;

public enum LeaderboardFilter {
	GLOBAL_ALL_TIME
}
