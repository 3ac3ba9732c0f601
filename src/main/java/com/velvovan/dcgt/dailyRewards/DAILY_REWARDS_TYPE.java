/*
 * The two kinds of daily reward: money or game points.
 */
package com.velvovan.dcgt.dailyRewards;

public enum DAILY_REWARDS_TYPE {
	DAILY_REWARDS_MONEY,
	DAILY_REWARDS_POINT,
};
