/*
 * Sets the daily login reward schedule: the interval between claims and, for a given day count, a
 * money or Garfield Points reward chosen by the day's position in the reward cycle, logging each
 * computed reward as an analytics event through Muneris.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS;
import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS_TYPE;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;

import java.util.HashMap;
import java.util.Map;

import muneris.android.core.Muneris;

public class FruitDailyRewardsManager extends DailyRewardsManager {
	public long getDailyRewardsInterval() {
		// 86,400,000 ms is 24 hours and 3,600,000 ms is one hour, so the interval is 23 hours.
		return 86400000 - 3600000;
	}
	
	public DAILY_REWARDS dailyRewardsForDay (int days) {
		DAILY_REWARDS reward = new DAILY_REWARDS();
		reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY;
		reward.value = 0;
		
		// The remainder picks the reward; a remainder with no case, including a negative one from
		// a negative day count, keeps the money default of 0.
		switch (days % getDailyRewardsCycleDays()) {
		case 0:
			reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT;
			// The last day of each cycle gives points that grow by 2 per completed cycle, capped
			// at 10; with a 5-day cycle, day 10 gives 5 + (9 / 5) * 2 = 7 and day 20 gives min(10,
			// 11) = 10.
			reward.value = Math.min(10, 5 + ((days - 1) / getDailyRewardsCycleDays() * 2) );  // 5, 7, 9, 10
			break;
			
		case 1:
			reward.value = 1000;
			break;
			
		case 2:
			reward.type = DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT;
			reward.value = 5;
			break;
			
		case 3:
			reward.value = 2000;
			break;
			
		case 4:
			reward.value = 3000;
			break;
		}
		
		Map<String, String> para = new HashMap<String, String>();
		// The logged text pairs the day with a point count or a dollar amount, e.g. day 3 logs "3,
		// $2000" when the cycle is longer than 3 days.
		para.put("Day & Rewards", String.format("%d, %s", days, reward.type == DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT ? reward.value + " Garfield Points" : "$" + reward.value));
        
		Muneris.logEvent("Daily Rewards", para);
		
		return reward;
	}
}
