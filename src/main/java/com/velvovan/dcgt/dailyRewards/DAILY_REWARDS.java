/*
 * Holds one daily reward: its kind and its amount, defaulting to zero money.
 */
package com.velvovan.dcgt.dailyRewards;

public class DAILY_REWARDS 
{
	public DAILY_REWARDS()
	{
		type=DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY;
		value=0;
	}
	public DAILY_REWARDS_TYPE type;	
	public int value;
}
