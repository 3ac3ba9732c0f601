/*
 * Holds one timed operation on a consumable item as absolute stage times, derived from the item's
 * delay, duration and cooldown, and reports how much of that span remains.
 */
package com.velvovan.prettytemplate;

public class OperationItem
{

    protected EFFECT_TYPE 				mOperation;
    protected float 				mStartTime;
    protected float 				mEventTime;
    protected float 				mEndTime;
    protected float 				mCooldownTime;
    
    protected PrettyConsumableItem		mDelegateItem;
    
	public EFFECT_TYPE getOperation() {
		return mOperation;
	}
	public void setOperation(EFFECT_TYPE operation) {
		mOperation = operation;
	}
	
	public float getStartTime() {
		return mStartTime;
	}
	public void setStartTime(float startTime) {
		mStartTime = startTime;
	}
	public float getEventTime() {
		return mEventTime;
	}
	public void setEventTime(float eventTime) {
		mEventTime = eventTime;
	}
	public float getEndTime() {
		return mEndTime;
	}
	public void setEndTime(float endTime) {
		mEndTime = endTime;
	}
	public float getCooldownTime() {
		return mCooldownTime;
	}
	public void setCooldownTime(float cooldownTime) {
		mCooldownTime = cooldownTime;
	}
	public PrettyConsumableItem getDelegateItem() {
		return mDelegateItem;
	}
	public void setDelegateItem(PrettyConsumableItem delegateItem) {
		this.mDelegateItem = delegateItem;
	}
	public OperationItem( PrettyConsumableItem item, float stageTime, EFFECT_TYPE op  )
	{
		mStartTime = stageTime;
		mEventTime = stageTime + item.getDelay();		
		mEndTime = mEventTime + item.getDuration();
		// Each mark builds on the one before it: with stageTime 10, delay 2, duration 5 and
		// cooldown 3, the marks are 10, 12, 17 and 20.
		mCooldownTime = mEndTime + item.getCooldown();
		
		mOperation = op;
		
		mDelegateItem = item;
	}

	
	
	public float getRemainPercentage(float pStageTime)
	{
		// Divides the time left until the cooldown mark by the whole span, read again from the
		// item. At stage time 15 in the example above this gives (20 - 15) / 10 = 0.5, and before
		// the start time the result is above 1, such as 1.1 at stage time 9.
		float totalTime = mDelegateItem.getCooldown() + mDelegateItem.getDelay() + mDelegateItem.getDuration();
		return (mCooldownTime - pStageTime) / totalTime;
	}
	

}
