/*
 * One day's tile in the daily-rewards strip, made of a background, a reward icon, an "X<value>"
 * label and a "DAY n" badge. updateRewardCell reduces the last reward day to a day inside the
 * current cycle and compares the cell's order with it to pick lit or dimmed textures. Money
 * rewards use the bonus1 images and any other type uses bonus3. posFromXIBInCell turns 480x320
 * layout coordinates into cell coordinates with the y axis flipped, and setupPosition uses it to
 * lay out the parts.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS;
import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS_TYPE;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.dailyRewards.RewardCell;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.CGPoint;

public class FruitRewardCell extends RewardCell {

	public FruitRewardCell(String filename, int order, DAILY_REWARDS InReward) {
		super(filename, order, InReward);
		
        setAnchorPoint(0.5f, 0.5f);
        setScale(1.0f);
        
        // This refresh relies on moneyIcon, mRewardBG and moneyValueLbl already existing, since it
        // sets their textures and text directly.
        updateRewardCell();
	}
	
	protected void onConfigureImagePaths() {
		
		// Fonts are looked up by name, and a null font leaves the matching label uncreated in
		// setupElements.
		mRewardValueFont = TextFormatManager.sharedManager().getTextFormat("GD_dailyRewardsValueLabelFont");
		mRewardDayFont = TextFormatManager.sharedManager().getTextFormat("GD_dailyRewardsDayLabelFont");
	}

	protected void setupElements()
	{
		// The background is added with the default z, so the icon, the value label and the day
		// base, all at z 2, draw above it.
		setupBackgroundSprite();  //BG
				
		//  icon
		moneyIcon = new DCSprite("gd_bonus1_off.png");
		//  anchor
		moneyIcon.setAnchorPoint(0.5f, 0.5f);
		//  scale
		moneyIcon.setScale(1);
		//  position
		moneyIcon.setPosition(getContentSize().width/2, getContentSize().height/2);		
		
		addChild(moneyIcon, 2);
		
		//  money value
		if (mRewardValueFont != null)
		{
			// For a reward value of 50 the label reads X50.
			moneyValueLbl = CCLabel_iPhone.makeLabel(String.format("X%d", reward.value) , mRewardValueFont, false);
			  
			//  anchor
			moneyValueLbl.setAnchorPoint(0.5f, 0.5f);	
			//  position
			moneyValueLbl.setPosition(getContentSize().width/2, getContentSize().height/2);
			//  scale
			moneyValueLbl.setScale(1);
			
			addChild(moneyValueLbl,2);
		}
		
		//  day base img
		mDayBaseImg = new DCSprite("gd_day_base.png");
		  
		//  anchor
		mDayBaseImg.setAnchorPoint(0.5f, 0.5f);
		  
		//  scaling
		mDayBaseImg.setScale(1);
		  
		//  position
		mDayBaseImg.setPosition(getContentSize().width/2, getContentSize().height/2);
		  
		addChild(mDayBaseImg,2);	  	
						
		//  day
		if (mRewardDayFont != null)
		{
			// For order 3 the text is DAY 3; the label is a child of the day base and is centered
			// in it, so it moves with the base.
			dayLbl = CCLabel_iPhone.makeLabel(String.format("DAY %d", order), mRewardDayFont, false);
			  
			//  anchor
			dayLbl.setAnchorPoint(0.5f, 0.5f);
		  
			//  position
			dayLbl.setPosition(mDayBaseImg.getContentSize().width/2, mDayBaseImg.getContentSize().height/2);
						
			//  scale
			dayLbl.setScale(1);
			//  add
			mDayBaseImg.addChild(dayLbl, 1);	  
		}  
		  
	}
	
	protected void setupBackgroundSprite() 
	{
		
		  //  setup the reward cell's background image
		  mRewardBG = new DCSprite("gd_bonus1_base2.png");
		  
		  //  anchor
		  mRewardBG.setAnchorPoint(0.5f,0.5f);
		  //  scaling
		  mRewardBG.setScale(1);
		  
		  //  position
		  mRewardBG.setPosition(getContentSize().width/2, getContentSize().height/2);
		  
		  addChild(mRewardBG);
	}
	
	protected void updateRewardCell()
	{
		// Example with a 7-day cycle and last reward day 9: lastDay is 10, cycle is 9/7 = 1 and
		// day is 10 - 7 = 3. With last reward day 6, lastDay 7 gives cycle 0 and day 7, so
		// positive lastDay values map to 1..cycleDays.
		int cycleDays = DailyRewardsManager.sharedManager().getDailyRewardsCycleDays();
		int lastDay = DailyRewardsManager.sharedManager().getLastRewardDay() + 1;
		int cycle = (lastDay-1) / DailyRewardsManager.sharedManager().getDailyRewardsCycleDays();
		int day = lastDay - (cycle * cycleDays);

		String imgName = "";
		
		if (reward.type == DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY)
		{
			//  update the icon
			imgName = order <= day ? "gd_bonus1.png" : "gd_bonus1_off.png";
			
			// Days up to and including today get the lit icon. The background then marks past days
			// with base3, today with base1 and later days with base2, so with day 3 order 2 gets
			// base3, order 3 gets base1 and order 4 gets base2.
			moneyIcon.setTextureWithFilename(imgName);

			//  update the background
			if (order < day)
			{
				imgName = "gd_bonus1_base3.png";
			}
			else if (order == day)
			{
				imgName = "gd_bonus1_base1.png";
			}
			else
			{
				imgName = "gd_bonus1_base2.png";
			}
		}
		else
		{
			//  update the icon
			imgName = order <= day ? "gd_bonus3.png" : "gd_bonus3_off.png";
			
			moneyIcon.setTextureWithFilename(imgName);
			
			//  update the background
			if (order < day)
			{
				imgName = "gd_bonus3_base3.png";
			}
			else if (order == day)
			{
				imgName = "gd_bonus3_base1.png";
			}
			else
			{
				imgName = "gd_bonus3_base2.png";
			}
		}
		  
		mRewardBG.setTextureWithFilename(imgName);
		// The value text is refreshed together with the textures so the label matches the reward.
		moneyValueLbl.setString(String.format("X%d", reward.value));
	  
	}
	
	protected void setupPosition()
	{
		  // These layout-coordinate positions replace the centered positions set in setupElements.
		  mRewardBG.setPosition( posFromXIBInCell( 33.0f, 42.0f));
		  moneyIcon.setPosition( posFromXIBInCell( 34.0f, 32.0f));
		  moneyValueLbl.setPosition( posFromXIBInCell( 34.0f, 66.0f)); 
		
		  mDayBaseImg.setPosition( posFromXIBInCell( 33.0f, 92.0f ));
		
	}
	
	/**
	 * With HD detection active, x is scaled by 1024/480 and y by 768/320; with LD detection, by
	 * 320/480 and 240/320. On HD, (34, 66) becomes about (72.5, 158.4), and y is then measured
	 * down from the cell's top.
	 */
	public CGPoint posFromXIBInCell(float xibX, float xibY)
	{
		float tempX;
		float tempY;	
		tempX = xibX;
		tempY = xibY;
		if (GameSetting.DETECT_HD && GameUnit.isUsingHD()) {
			tempX = 1024 * tempX / 480;
			tempY = 768 * tempY / 320;
		}
	
		if (GameSetting.DETECT_LD && GameUnit.isUsingLD()) {
			tempX = 320 * tempX / 480;
			tempY = 240 * tempY / 320;
		}
	
		// Layout y runs downward, while the node's y runs upward from the bottom, so y is
		// subtracted from the content height.
		tempY = getContentSize().height - tempY;
	
		return (CGPoint.ccp(tempX, tempY));
	}

	protected DCSprite mDayBaseImg;  //  the bg with 'DAY'
}
