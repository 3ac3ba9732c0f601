/*
 * Builds one daily-reward cell: a background sprite that holds a currency icon, an "x value"
 * label, a "DAY n" label and an optional collected mark. The three-argument constructor stores the
 * reward and day, calls onConfigureImagePaths to fill the fonts and image paths, and then calls
 * setupElements. setupElements builds the background first, because every other element is placed
 * relative to its size and added to it. The cell whose day equals DailyRewardsManager's last
 * reward day plus one gets the current background and fonts, and a null path or font skips the
 * matching element.
 */
package com.velvovan.dcgt.dailyRewards;

import android.util.Log;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.CGPoint;

public class RewardCell extends DCSprite {
	protected DAILY_REWARDS reward;
	protected DCSprite moneyIcon;
	protected CCLabel_iPhone moneyValueLbl;
	protected CCLabel_iPhone dayLbl;
	protected DCSprite mCollectedIcon;
	/**
	 * Day number of this cell; it is shown as "DAY n" and compared with the last reward day plus
	 * one to pick the current styling.
	 */
	protected int order;
	
	
	//Reward cell style
	protected TextFormat mRewardValueFont;
	protected TextFormat mCurrentRewardValueFont;
	
	protected TextFormat mRewardDayFont;
	protected TextFormat mCurrentRewardDayFont;
	
	protected String mGamePointIconImagePath;
	protected String mMoneyIconImagePath;
	protected String mRewardGainedImagePath;
	protected String mRewardBGImagePath;
	protected String mCurrentRewardBGImagePath;
	protected String mCollectedIconPath;
	
	/**
	 * Parent of the icon, labels and collected mark; it stays null if the background path was null
	 * when the cell was built.
	 */
	public DCSprite mRewardBG;
	
	/**
	 * Leaves reward, order and every sprite unset; setReward only stores its value and does not
	 * build or refresh any element.
	 */
	public RewardCell(){
		
	}
	
	public void setReward(DAILY_REWARDS t){
		this.reward = t;
	}
	
	public RewardCell(int i, DAILY_REWARDS InReward){
		// empty.png is the image of the cell sprite itself; the visible background is the separate
		// mRewardBG child.
		this("empty.png", i, InReward);
	}
	
	public RewardCell(String filename, int i, DAILY_REWARDS InReward){
		super(filename);
		this.reward = InReward;		
		this.order = i;
		// Must run before setupElements, which reads the fonts and paths set here, so a subclass
		// overriding it changes them before anything is built.
		onConfigureImagePaths();
		this.setupElements();
		this.setupPosition();
	}
	
	protected void onConfigureImagePaths(){
		mRewardValueFont = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		mCurrentRewardValueFont = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");;
		
		mRewardDayFont = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		mCurrentRewardDayFont = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
		
		mGamePointIconImagePath = "";
		mMoneyIconImagePath = "";
		mRewardGainedImagePath = "";
		mRewardBGImagePath = "";
		mCurrentRewardBGImagePath = "";	
		mCollectedIconPath = "";
	}
	
	protected void setupElements(){
		setupBackgroundSprite();
		
		if((mGamePointIconImagePath != null) && (mMoneyIconImagePath != null)){
			if (reward.type == DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT)
			{
				Log.d("network","Game Point");
				moneyIcon = new DCSprite(mGamePointIconImagePath);//game point!
			}
			else if (reward.type == DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY)
			{
				Log.d("network","money");
				moneyIcon = new DCSprite(mMoneyIconImagePath);
			}
			
			
			moneyIcon.setAnchorPoint(0.5f, 0.5f);
			moneyIcon.setScale(1.0f);
			// The icon sits at x 43 on the top edge of the background, because the background's
			// full height is used as y.
			moneyIcon.setPosition(43, mRewardBG.getContentSize().height);
			mRewardBG.addChild(moneyIcon,1);
		}
		
		if (mRewardValueFont != null)
		{	
			// Example: if getLastRewardDay() returns 3, the cell with order 4 uses the current
			// font, and a reward value of 50 reads "x 50".
			if(order == DailyRewardsManager.sharedManager().getLastRewardDay()+1 && mCurrentRewardValueFont != null)
				moneyValueLbl = CCLabel_iPhone.makeLabel(String.format("x %d", reward.value), mCurrentRewardValueFont, false );
			else
				moneyValueLbl = CCLabel_iPhone.makeLabel(String.format("x %d", reward.value), mRewardValueFont, false );
			
			moneyValueLbl.setAnchorPoint(0.5f, 0.5f);
			moneyValueLbl.setScale(1.0f);
			moneyValueLbl.setPosition(mRewardBG.getContentSize().width/2f,mRewardBG.getContentSize().height -37  );
			mRewardBG.addChild(moneyValueLbl,1);
		}
		
		if (mRewardDayFont != null)
		{
			if(order == DailyRewardsManager.sharedManager().getLastRewardDay()+1 && mCurrentRewardDayFont != null)
				dayLbl = CCLabel_iPhone.makeLabel(String.format("DAY %d", order), mCurrentRewardDayFont);
			else
				dayLbl = CCLabel_iPhone.makeLabel(String.format("DAY %d", order), mRewardDayFont);
			dayLbl.setAnchorPoint(0.5f, 0.5f);
			dayLbl.setScale(1.0f);
			dayLbl.setPosition(44,mRewardBG.getContentSize().height -65  );
			mRewardBG.addChild(dayLbl, 1);
		}
	}
	
	protected void setupBackgroundSprite(){
		if (mRewardBGImagePath != null)
		{
			if(order == DailyRewardsManager.sharedManager().getLastRewardDay()+1 && mCurrentRewardBGImagePath != null)
				mRewardBG = new DCSprite(mCurrentRewardBGImagePath);
			else
				mRewardBG = new DCSprite(mRewardBGImagePath);
			
			mRewardBG.setAnchorPoint(0.5f,0.5f);
			mRewardBG.setScale(1.0f);
			this.addChild(mRewardBG);
			
			// The cell takes the background's size and then centers the background in it; reading
			// getContentSize before this line would give the cell's previous size.
			this.setContentSize(mRewardBG.getContentSize().width, mRewardBG.getContentSize().height);
			this.setScale(1.0f);
			mRewardBG.setPosition(getContentSize().width/2f, getContentSize().height/2f);
		}
	}
	
	protected void setupPosition(){
		
	}
	
	/**
	 * Swaps the background texture in place; it needs mRewardBG to exist, and a null path leaves
	 * the texture unchanged.
	 */
	public void setIsCurrentBg(boolean isCurrent){
		if(isCurrent == true){
			if(mCurrentRewardBGImagePath != null){
				mRewardBG.setTextureWithFilename(mCurrentRewardBGImagePath);
			}
		}
		else{
			if(mRewardBGImagePath != null){
				mRewardBG.setTextureWithFilename(mRewardBGImagePath);
			}
		}
	}
	
	/**
	 * Replaces each label with a new one in the chosen font, copying text, anchor and position
	 * from the old label, which is removed and cleaned up first; the new labels are added to the
	 * cell itself.
	 */
	public void setFont(boolean isCurrent){
		CGPoint anchorPoint;
		CGPoint position;
		String string;
		
		anchorPoint = dayLbl.getAnchorPoint();
		position = dayLbl.getPosition();
		string = dayLbl.text;
		
		dayLbl.removeFromParentAndCleanup(true);
		if(isCurrent)
			dayLbl = new CCLabel_iPhone(string, mCurrentRewardDayFont);
		else
			dayLbl = new CCLabel_iPhone(string, mRewardDayFont);
		
		dayLbl.setAnchorPoint(anchorPoint);
		dayLbl.setPosition(position);
		dayLbl.setScale(1.0f);
		this.addChild(dayLbl);
		
		
		string = moneyValueLbl.text;
		anchorPoint = moneyValueLbl.getAnchorPoint();
		position = moneyValueLbl.getPosition();
		moneyValueLbl.removeFromParentAndCleanup(true);
		if(isCurrent)
			moneyValueLbl = new CCLabel_iPhone(string, mCurrentRewardValueFont, false);
		else
			moneyValueLbl = new CCLabel_iPhone(string, mRewardValueFont, false);
		
		moneyValueLbl.setAnchorPoint(anchorPoint);
		moneyValueLbl.setPosition(position);
		moneyValueLbl.setScale(1.0f);
		this.addChild(moneyValueLbl);
	}
	
	public void addCollectedMark(){
		// Adds at most one mark: a call while mCollectedIcon is set does nothing, and
		// removeCollectedMark clears it so the mark can be added again.
		if((mCollectedIconPath != null) && (mCollectedIcon == null)){
			mCollectedIcon = new DCSprite(mCollectedIconPath);
			
			mCollectedIcon.setAnchorPoint(0.5f, 0.5f);
			mCollectedIcon.setScale(1.0f);
			mCollectedIcon.setPosition(58, mRewardBG.getContentSize().height - 16f);
			mRewardBG.addChild(mCollectedIcon, 1);
		}
	}
	
	public void removeCollectedMark(){
		if((mCollectedIconPath != null) && (mCollectedIcon != null)){
			mRewardBG.removeChild(mCollectedIcon, true);
			mCollectedIcon = null;
		}
	}

}
