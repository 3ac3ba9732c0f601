/*
 * Decides when the stage may spawn a new facility user and picks the DNA ID it gets.
 * canGenerateFacilityUser compares the time since the last spawn with an interval that shrinks as
 * the score rises, down to a floor, and also enforces an optional cap on the current user count.
 * generateFacilityUser and generateVIPFacilityUser record the spawn time and draw an ID, either
 * uniformly from a list or by weight from a dictionary. The interval, the lists and maxWeight have
 * to be set through the setters before spawning.
 */
package com.velvovan.prettytemplate;

import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

import java.util.Iterator;
import java.util.Random;

import org.cocos2d.types.CGPoint;

public class PrettyFacilityUserGenerator {
	protected float spawnInterval;                 //每次客人生成的时间间隔（单位为秒）
	protected float mAffectByScore=0;         		//用来根据目前分数计算时间间隔的
	protected float mMinSpawnInterval=0;           //生成客人的时间间隔最小值
	/**
	 * Starts far in the past, so the first check passes once the stage time exceeds the interval
	 * minus 9999.
	 */
	protected float spawnTimer=-9999;      			//上次生成客人的时间（单位为秒）
	protected int enterFacilityDNAID;       		//入口设施的DNAID
	protected int enterFacilityID;          		//入口设施的ID
	protected CGPoint enterCoordinate;       		//生成位置

	protected NSArray dnaIDArray;             		//客人的DNAID列表
	protected NSDictionary dnaIDDict;             	// For weight使用
	private static Random sRandom = new Random();
	protected int maxWeight = 0;

	protected boolean mIgnoreDayEnd = false;

	// VIP相关
	protected NSArray VIPdnaIDArray;			// VIP客人的DNAID列表
	/**
	 * A value of zero or less turns the cap off.
	 */
	protected int mMaxFacilityUserCount = -1;

	public float getSpawnInterval() {
		return spawnInterval;
	}
	public void setSpawnInterval(float value) {
		spawnInterval = value;
	}

	public float getSpawnTimer() {
		return spawnTimer;
	}

	public void setSpawnTimer(float  value) {
		spawnTimer = value;
	}

	public int getEnterFacilityDNAID() {
		return enterFacilityDNAID;
	}
	public void setEnterFacilityDNAID(int value) {
		enterFacilityDNAID = value;
	}

	public int getEnterFacilityID() {
		return enterFacilityID;
	}
	public void setEnterFacilityID(int value) {
		enterFacilityID = value;
	}

	public CGPoint getEnterCoordinate() {
		return enterCoordinate;
	}
	public void setEnterCoordinate(CGPoint value) {
		enterCoordinate =value;
	}

	public NSArray getDnaIDArray() {
		return dnaIDArray;
	}
	public void setDnaIDArray(NSArray value) {
		dnaIDArray = value;
	}
	public NSDictionary getDnaIDDict() {
		return dnaIDDict;
	}
	public void setDnaIDDict(NSDictionary value) {
		dnaIDDict = value;
	}
	public NSArray getVIPdnaIDArray() {
		return VIPdnaIDArray;
	}
	public void setVIPdnaIDArray(NSArray value) {
		VIPdnaIDArray = value;
	}

	public int getMaxWeight() {
		return maxWeight;
	}
	public void setMaxWeight(int value) {
		maxWeight = value;
	}

	public boolean getIgnoreDayEnd() {
		return mIgnoreDayEnd;
	}
	public void setIgnoreDayEnd(boolean value) {
		mIgnoreDayEnd = value;
	}

	public float getAffectByScore() {
		return mAffectByScore;
	}
	public void setAffectByScore(float value) {
		mAffectByScore=value;
	}

	public float getMinSpawnInterval() {
		return mMinSpawnInterval;
	}
	public void setMinSpawnInterval(float value) {
		mMinSpawnInterval = value;
	}

	public int getMaxFacilityUserCount() {
		return mMaxFacilityUserCount;
	}
	public void setMaxFacilityUserCount(int value) {
		mMaxFacilityUserCount = value;
	}

	//Reset the spawn timer to a time
	public void resetSpawnTimer(float time)
	{
		this.spawnTimer = time;
	}

	public boolean canGenerateFacilityUser( float stageTime, float CurrentScore, int CurrentUserCount) {
		return this.canGenerateFacilityUser(stageTime, CurrentScore, CurrentUserCount, false);
	}

	public boolean canGenerateFacilityUser( float stageTime, float CurrentScore, int CurrentUserCount, boolean isBlocked) {
		if (isBlocked)
		{
			return false;
		}
		if(this.mMaxFacilityUserCount > 0 && CurrentUserCount >= this.mMaxFacilityUserCount)
		{
			return false;
		}
		// The interval shrinks linearly with the score and is floored at mMinSpawnInterval, and
		// the elapsed time must exceed it strictly. Example: interval 10, factor 0.01 and score
		// 300 give 7; with a floor of 5 it stays 7, so a last spawn at 12 and a stage time of 20
		// give 8 > 7, which is true.
		float resultSpawnInterval = this.spawnInterval - this.mAffectByScore*CurrentScore;
		if( resultSpawnInterval < this.mMinSpawnInterval )
		{
			return stageTime - this.spawnTimer > this.mMinSpawnInterval;
		}
		else
		{
			return stageTime - this.spawnTimer > resultSpawnInterval;
		}
	}

	public int generateFacilityUser(float stageTime)
	{
		int dnaID = -1;

		// The spawn time is recorded even when no ID can be drawn.
		this.spawnTimer = stageTime;

		// The list takes priority over the weight dictionary and must be non-empty, because
		// Random.nextInt rejects a bound of zero. Entries may be NSNumber or numeric String; any
		// other type leaves the result at -1.
		if( null != this.dnaIDArray ) {
			Object dnaObj =  this.dnaIDArray.objectAtIndex(sRandom.nextInt(this.dnaIDArray.count()));
			if( dnaObj instanceof NSNumber )
			{
				dnaID = ((NSNumber)dnaObj).intValue();
			}
			else if( dnaObj instanceof String )
			{
				dnaID = Integer.parseInt((String)dnaObj);
			}
		}
		else if( null != this.dnaIDDict ) {
			// Weighted pick: walk the keys until the random number falls into a key's weight range
			int randNum = Math.round(sRandom.nextInt(this.maxWeight));
			int weight = 0;
            String key;
			for( Iterator i = dnaIDDict.iterator();i.hasNext();) {
                key = (String)i.next();
				if( randNum >= weight && randNum <=  dnaIDDict.getNSNumber(key).intValue()+weight )
				{
					return Integer.parseInt(key);
				}
				weight +=  dnaIDDict.getNSNumber(key).intValue();
			}

		}
		return dnaID;
	}


	public int generateVIPFacilityUser(float stageTime)
	{
		this.spawnTimer = stageTime;
		// Uses a fresh Random on each call and expects every VIP entry to be an NSNumber; returns
		// -1 when no VIP list is set.
		Random rand = new Random();

		int returnResult = -1;

		if( null != this.VIPdnaIDArray) {
			int randomItem = rand.nextInt(this.VIPdnaIDArray.count());
			returnResult = ((NSNumber)this.VIPdnaIDArray.objectAtIndex(randomItem)).intValue();
		}

		return returnResult;
	}
}
