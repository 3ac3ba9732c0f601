package com.velvovan.prettytemplate;
import android.util.Log;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.stage.CCStageReportView;
import com.velvovan.dcgt.stage.CCStageUpgradeView;
import com.velvovan.dcgt.stage.SHOP_STATE;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionContainer;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionManager;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestController;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestReport;
import com.velvovan.prettytemplate.QuestSystem.QuestConditionState;
import com.velvovan.prettytemplate.QuestSystem.QuestItem;
import com.velvovan.prettytemplate.QuestSystem.QuestItemProtocol;
import java.util.Vector;
import org.cocos2d.nodes.CCNode;

/**
 * Stage-side hook for the quest system: answers condition queries by checking level, score and
 * today's counters, and pays out rewards when a quest is marked complete.
 */
public class PrettyStage implements QuestItemProtocol{

	public PrettyQuestController mQuestController;
	public StageViewController stageViewController;
	
	protected boolean isQuestSystemEnabled;
	
	public PrettyQuestReport questReportView;
	
	
	protected boolean isUsingQuestSystem;
	public boolean isUsingCardSystem;
		
	//Public Variable
	
	public boolean isPlayingAnimation;        // Is an animation playing ?

	public int mLevel;       // Current level
	public int mDay;         // Current day
	public float mScore;     //Current score
	
	public int todayMoney;
	public float todayScore;
	public int todayNormalFacilityUser;
	public int todayPerfectFacilityUser;
	public int todayWastedFacilityUser;
	
	public CCStageUpgradeView UpgradeView;

	public CCStageReportView reportView;
	
	public int mMusicPlayerUsedCount;
	
	public STAGE_STATE stageState;

	public Vector<PrettyStaff> mStaffArray;
	public Vector<PrettyFacility> mFacilityArray;
	public Vector<PrettyObstacle> mObstacleArray;


	public void showAllFacilityUpgradeBubble()
	{
		// Shop is shown
		if(UpgradeView != null) {
			// If the reskin detail page is open, the original skin is restored before upgrade
			// bubbles are drawn over the stage.
			if(UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
			//Shop is re skin open, restore
				UpgradeView.restoreSkin();
		}
		// Staff are hidden so they don't sit over the facility and obstacle bubbles.
		hideStaff();

		//Show Obstacle
		for(int i = 0; i < mObstacleArray.size();i++)
		{
			PrettyObstacle obstacle = mObstacleArray.elementAt(i);
			if(obstacle != null)
			{
				// An obstacle gets a bubble only once the player level reaches its prerequisite.
				if (obstacle != null && mLevel >= obstacle.getUpgradeLevelPrerequisite())
				{
					obstacle.showFacilityUpgrade();
				}
			}
		}

		// Show facility upgrades
		for(int i = 0; i < mFacilityArray.size();i++)
		{
			PrettyFacility facility = mFacilityArray.elementAt(i);
			if(facility != null)
			{
				// A negative cost on either currency means no upgrade is offered, so no bubble
				// appears.
				if(facility.getUpgradeMoney() >= 0 && facility.getUpgradeGamePoint() >= 0)
					facility.showFacilityUpgrade();
			}
		}

		if(UpgradeView != null) {
			// The shop state is switched to the staff tab, which is the other side of the toggle;
			// showAllStaffUpgradeBubble does the reverse.
			UpgradeView.shopState = SHOP_STATE.SHOP_STAFF;
		}
	}

	public void showAllStaffUpgradeBubble()
	{
		// Shop is shown
		if(UpgradeView != null) {
			if(UpgradeView.shopState == SHOP_STATE.SHOP_RESKIN_DETAIL)
			//Shop is re skin open, restore
				UpgradeView.restoreSkin();
		}
		showStaff();
		// show staff status
		for(int i = 0; i < mStaffArray.size();i++)
		{
			PrettyStaff staff = mStaffArray.elementAt(i);
			if(staff != null)
			{
				// The staff's animation is stopped and its position reset so the bubble appears at
				// the resting spot.
				staff.stopAnimation();
				staff.resetPosition();
				if(staff.getUpgradeMoney() >= 0 && staff.getUpgradeGamePoint() >= 0)
					staff.showUpgrade();
			}
		}

		if(UpgradeView != null) {
			UpgradeView.shopState = SHOP_STATE.SHOP_FACILITY;
		}
	}

	public void hideStaff(){
		for(int i = 0; i < mStaffArray.size();i++)
		{
			PrettyStaff staff = mStaffArray.elementAt(i);
			if(staff != null)
			{
				staff.sprite().setVisible(false);
				staff.staffState = STAFF_STATE.STAFF_HIDDEN;
				Log.d("store","  " +staff.sprite().getVisible());
			}
		}
	}
	
	public void showStaff(){
		for(int i = 0; i < mStaffArray.size();i++)
		{
			PrettyStaff staff = mStaffArray.elementAt(i);
			if(staff != null)
				if(staff.getLevel() >= 1){
					staff.sprite().setVisible(true);
					staff.staffState = STAFF_STATE.STAFF_AVAILABLE;
				}
		}
	}
	
	public boolean getIsQuestSystemActived()
	{
		// Both the stage's use of quests and the runtime enable flag must be true.
		return  this.isUsingQuestSystem && this.isQuestSystemEnabled; 
	}
	
	public boolean prepareDailyChallenge()
	{
		boolean hasAvailableQuest = false;
		Log.d("Quest System","prepareDailyChallenge");
		// Remove all quests aka start a new day
		mQuestController.clearCurrentQuests();
		

		
		// Prepare Daily Challenge
		QuestItem q = mQuestController.getRandomEligibleQuest();

		if(q != null)
		{
			hasAvailableQuest = true;
			// Makes this stage answer the quest's condition checks and receive its notifications;
			// the flags are reset so a reused quest can be marked and notified again.
			q.setQuestDelegate(this);
			q.setMarked(false);
			q.setNotified(false);
			mQuestController.addToCurrentQuests(q);
			// Show the first quest directly
			showQuestReportView(q);
			
		}
		return hasAvailableQuest;
	}
	
	public void clearDailyChallenge()
	{
		// Remove all quests aka start a new day
		mQuestController.clearCurrentQuests();
	}
	
	public void showQuestProgress()
	{
		// Nothing happens when no quest is active; otherwise the game is paused behind the first
		// quest's report.
		if (mQuestController.getActiveQuests().size() > 0)
		{
			QuestItem q = (QuestItem) mQuestController.getActiveQuests().elementAt(0);
			pauseGame();
			showQuestReportView(q);
		}
	}
	
	public QuestConditionState checkQuestConditionState(String command,NSNumber qty)
	{
		QuestConditionState state = new QuestConditionState();
		
		if (command.equals("lvl"))		//Level Require
		{
			state.progress = mLevel;
			state.maxprogress = qty.intValue();
			// maxprogress is set even for "at most" and "exact" commands, so a report's progress
			// bar can overshoot or never fill.
			state.complete = mLevel >= qty.intValue();
			state.fail = false;
			state.reportFail = false;		
		}
		else if (command.equals("lvh"))		//Level at most
		{
			state.progress = mLevel;
			state.maxprogress = qty.intValue();
			state.complete = mLevel <= qty.intValue();
			state.fail = false;
			state.reportFail = false;		
		}
		else if (command.equals("lv"))		//Level exact
		{
			state.progress = mLevel;
			state.maxprogress = qty.intValue();
			state.complete = mLevel == qty.intValue();
			state.fail = false;
			state.reportFail = false;		
		}
		else if (command.equals("scorel"))		//Score Low
		{
			state.progress = mScore;
			state.maxprogress = qty.floatValue();
			state.complete = mScore >= qty.floatValue();
			state.fail = false;
			state.reportFail = false;		
		}
		else if (command.equals("scoreh"))		//Score High
		{
			state.progress = mScore;
			state.maxprogress = qty.floatValue();
			state.complete = mScore <= qty.floatValue();
			state.fail = false;
			state.reportFail = false;		
		}
		else if (command.equals("service")) 	//service X user AT LEAST
		{
			state.progress = todayNormalFacilityUser + todayPerfectFacilityUser;
			state.maxprogress = qty.intValue();
			state.complete = (todayNormalFacilityUser + todayPerfectFacilityUser >= qty.intValue());
			// Only at the day's result screen does missing the target count as a fail; during the
			// day the quest is still in progress.
			if (stageState == STAGE_STATE.STAGE_RESULT)
				state.fail = !state.complete;
			else
				state.fail = false;
			state.reportFail = false;
			state.reportComplete = true;
			// The format string from QuestDNADict.plist receives (target, current, target), so its
			// placeholders must follow that order and take ints.
			state.customdata = String.format((String) PrettyManager.sharedManager().getDNADict("QuestDNADict.plist").getData("questStringDict/service"),qty.intValue(),todayNormalFacilityUser + todayPerfectFacilityUser,qty.intValue());
		}
		else if (command.equals("maxangry"))	//Max angry customer TODAY
		{
			state.progress = todayWastedFacilityUser;
			state.maxprogress = qty.intValue();
			// Strict less-than: with qty 3, a third wasted user already fails the quest.
			state.complete = todayWastedFacilityUser < qty.intValue();
			// These "stay under" conditions fail the moment the limit is reached, even mid-day,
			// and report the fail at once.
			state.fail = !state.complete;
			state.reportFail = true;
			state.reportComplete = false;
			state.customdata = String.format((String) PrettyManager.sharedManager().getDNADict("QuestDNADict.plist").getData("questStringDict/maxangry"),qty.intValue(),todayWastedFacilityUser,qty.intValue());
		}
		else if (command.equals("money_gain"))	//Money gain TODAY
		{
			state.progress = todayMoney;
			state.maxprogress = qty.intValue();
			state.complete = todayMoney >= qty.intValue();
			if (stageState == STAGE_STATE.STAGE_RESULT)
				state.fail = !state.complete;
			else
				state.fail = false;
			state.reportFail = false;
			state.reportComplete = true;
			// Shown progress is capped at the target, so 450 earned against 300 reads as 300 of
			// 300.
			state.customdata = String.format((String) PrettyManager.sharedManager().getDNADict("QuestDNADict.plist").getData("questStringDict/money_gain"),qty.intValue(),Math.min(todayMoney,qty.intValue()),qty.intValue());
		}
		else if (command.equals("score_gain"))	//Score gain TODAY
		{
			state.progress = todayScore;
			state.maxprogress = qty.floatValue();
			state.complete = todayScore >= qty.floatValue();
			if (stageState == STAGE_STATE.STAGE_RESULT)
				state.fail = !state.complete;
			else
				state.fail = false;
			state.reportFail = false;
			state.reportComplete = false;
			// score_gain passes floats, so its format string needs float placeholders, unlike the
			// int-based commands.
			state.customdata = String.format((String) PrettyManager.sharedManager().getDNADict("QuestDNADict.plist").getData("questStringDict/score_gain"),qty.floatValue(),Math.min(todayScore,qty.floatValue()),qty.floatValue());
		}
		else if (command.equals("musicbox"))	//Music box used fewer than qty times TODAY
		{
			state.progress = mMusicPlayerUsedCount;
			state.maxprogress = qty.intValue();
			state.complete = mMusicPlayerUsedCount < qty.intValue();
			state.fail = !state.complete;
			state.reportFail = true;
			state.reportComplete = false;
			state.customdata = String.format((String) PrettyManager.sharedManager().getDNADict("QuestDNADict.plist").getData("questStringDict/musicbox") , qty.intValue(),mMusicPlayerUsedCount,qty.intValue());
		}
		
		
		return state;
	}
	
	@Override
	public void notifyQuestComplete(QuestItem quest) {
		//Complete quest notification
		Log.d("Quest System",String.format("QUEST ID:%s Completed",quest.getQuestId()));
		Class<?>[] params = new Class<?>[1];
		params[0] = boolean.class;
		// The boolean constructor argument chooses the success (true) or failure (false)
		// notification. Z-order 10000 keeps it above the other stage nodes.
		CCNode notification = (CCNode)AutoClass.newInstance("com.velvovan.prettytemplate.QuestSystem.PrettyQuestNotification",params,new Object[]{true});
		DCGraphicEngine.sharedManager().layer().addChild(notification,10000);
	}

	@Override
	public void notifyQuestFail(QuestItem quest) {
		//Fail quest notification
		Log.d("Quest System",String.format("QUEST ID:%s Fail",quest.getQuestId()));
		Class<?>[] params = new Class<?>[1];
		params[0] = boolean.class;
		CCNode notification = (CCNode)AutoClass.newInstance("com.velvovan.prettytemplate.QuestSystem.PrettyQuestNotification",params,new Object[]{false});
		DCGraphicEngine.sharedManager().layer().addChild(notification,10000);
	}

	@Override
	public boolean questConditionFinished(String condition) {
		
		String[] conditions;
		// Example: "lvl:5,money_gain:300" means level at least 5 and at least 300 money earned
		// today.
		conditions = condition.split(",");
		
		boolean result = true;
		
		for (int i = 0;i < conditions.length;i++)
		{
			String s = conditions[i];
			String[] conditionSplit = conditions[i].split(":");
			
			String command = conditionSplit[0];
			// Every condition must be in "command:number" form; a part without ':' throws
			// ArrayIndexOutOfBounds, and a non-numeric qty throws NumberFormatException.
			NSNumber qty = (NSNumber) NSNumber.numberWithDouble(Double.parseDouble(conditionSplit[1]));
			// Conditions are ANDed, so one incomplete part fails the whole quest. Unknown commands
			// come back with the default state from checkQuestConditionState.
			result &= checkQuestConditionState(command, qty).complete;
			
		}

		return result;
	}

	@Override
	public Vector<QuestConditionState> questConditionState(String condition) {
		
		String[] conditions;
		conditions = condition.split(",");
		
		Vector<QuestConditionState> output = new Vector<QuestConditionState>();
		
		for (int i = 0;i < conditions.length;i++)
		{
			QuestConditionState iState = new QuestConditionState();
			
			String[] conditionSplit = conditions[i].split(":");
			
			String command = conditionSplit[0];
			// Same "command:number" rule as questConditionFinished; each part yields one state, in
			// the same order as the string.
			NSNumber qty = (NSNumber) NSNumber.numberWithDouble(Double.parseDouble(conditionSplit[1]));
			iState = checkQuestConditionState(command, qty);
			output.add(iState);
		}

		return output;
	}

	@Override
	public void markQuestComplete(QuestItem quest) {

		String[] rewardcodes;
		// Example: "coin:100,pp:2" adds 100 money and 2 game points.
		rewardcodes = quest.getRewardCode().split(",");
		
		for (int i = 0;i < rewardcodes.length;i++)
		{
			// A bare code with no ':' is paid with qty 0, so "coin" alone adds nothing.
			NSNumber qty = (NSNumber) NSNumber.numberWithInt(0L);
			String code = rewardcodes[i];
			
			if (code.contains(":"))
			{
				String[] codesplit =  rewardcodes[i].split(":");
				code = codesplit[0];
				qty = (NSNumber) NSNumber.numberWithDouble(Double.parseDouble(codesplit[1]));
				
			}
			
			parseReward(code, qty);
		}
		
	}
	
	public void parseReward(String command,NSNumber qty)
	{

		// Unrecognised reward codes are ignored.
		if (command.equals("coin"))
		{
			addMoney(qty.intValue());
		}
		else if (command.equals("pp"))
		{
			GamePointManager.sharedManager().addGamePoint(qty.intValue());
		}
		else if (command.equals("score"))
		{
			addScore(qty.floatValue());
		}
		
	}
	
	public void showDayEndQuestReportView()
	{
		if(getIsQuestSystemActived())
		{
			if (mQuestController.getActiveQuests().size() > 0)
			{
				// Only the first active quest is reported; prepareDailyChallenge adds at most one
				// per day.
				QuestItem curQuest = (QuestItem) mQuestController.getActiveQuests().elementAt(0);
				reportView.hideView();
				
				// Fail or complete is checked here
				mQuestController.markCompletedQuests();
				
				showQuestReportView(curQuest);
				
				questReportView.showResultAnim();
				questReportView.setTarget(this);
				// When the report closes it calls stageNextDay on this stage.
				questReportView.setCloseSEL("stageNextDay");
			}
		}
	}
	
	/**
	 * Like showQuestReportView, but closing the report calls showNewDayView to continue the
	 * day-start flow.
	 */
	public void showDayStartQuestReportView(QuestItem q)
	{
		
		// Any existing report is removed first so two reports never stack.
		if (questReportView != null)
		{
			questReportView.removeView();
			questReportView = null;
		}
		
		// Show Quest
		Class<?>[] params = new Class<?>[3];
		params[0] = QuestItem.class;
		params[1] = PrettyQuestController.class;
		params[2] = StageViewController.class;
		
		questReportView = (PrettyQuestReport)AutoClass.newInstance("com.velvovan.prettytemplate.QuestSystem.PrettyQuestReport",params,new Object[]{q,mQuestController,stageViewController});
		questReportView.withDimBackGroundShown(true);
		questReportView.setTarget(this);
		questReportView.setCloseSEL("showNewDayView");
		questReportView.showView();
		
		isPlayingAnimation = true;
	}
	
	public void showQuestReportView(QuestItem q)
	{
		
		if (questReportView != null)
		{
			questReportView.removeView();
			questReportView = null;
		}
		
		// Show Quest
		Class<?>[] params = new Class<?>[3];
		params[0] = QuestItem.class;
		params[1] = PrettyQuestController.class;
		params[2] = StageViewController.class;
		
		questReportView = (PrettyQuestReport)AutoClass.newInstance("com.velvovan.prettytemplate.QuestSystem.PrettyQuestReport",params,new Object[]{q,mQuestController,stageViewController});
		questReportView.withDimBackGroundShown(true);
		// No close callback, so closing this report does not advance the game flow.
		questReportView.setTarget(null);
		questReportView.setCloseSEL(null);
		questReportView.showView();
		
		// Stays set while the report is on screen.
		isPlayingAnimation = true;
	}
	
	public void checkUnlockCard()
	{
		for (int i = 0;i < PrettyCardCollectionManager.sharedManager().getNumberOfCards();i++)
		{
			// Card DNA IDs are 1-based, so index i maps to card i+1.
			PrettyCardCollectionContainer iCard = PrettyCardCollectionManager.sharedManager().getCardWithDNAID(i+1);
			
			boolean fulfilled = true;
			// Unlock requirements are comma-separated. A code with no ':' gets qty 0, and every
			// code must pass.
			String condition = iCard.getCardUnlockReq();
			
			String[] conditions;
			conditions = condition.split(",");
			
			for (int j = 0; j < conditions.length;j++)
			{
				NSNumber qty = (NSNumber) NSNumber.numberWithInt(0L);
				String command = conditions[j];
				
				if (command.contains(":"))
				{
					String[] conditionsplit =  command.split(":");
					
					command = conditionsplit[0];
					qty = (NSNumber) NSNumber.numberWithDouble(Double.parseDouble(conditionsplit[1]));
				}
				
				fulfilled &= checkUnlockCondition(command,qty);
			}
			
			if (fulfilled)
			{
				// Unlocking raises the card one level above its current one, so this can upgrade a
				// card again each time the conditions still hold.
				PrettyCardCollectionManager.sharedManager().unlockCardWithDNAID(i+1,iCard.getLevel() + 1);
			}
		}
	}
	
	public boolean checkUnlockCondition(String command,NSNumber qty)
	{
		boolean result = true;
		
		// "NA" marks a card that can never be unlocked through conditions.
		if (command.equals("NA"))
		{
			result = false;
		}
		else if (command.equals("level"))
		{
			result = mLevel >= qty.intValue();
		}
		else if (command.equals("staff"))
		{
			for (int i = 0; i < mStaffArray.size(); i++)
			{
				PrettyStaff tStaff = mStaffArray.elementAt(i);
				// Only the first staff with a matching DNA ID is checked. It needs level 1 or
				// more, and a missing staff fails the condition.
				if (tStaff.getDnaID() == qty.intValue())
				{
					if (tStaff.getLevel() <= 0)
					{
						result = false;
					}
					return result;
				}
			}
			
			result = false;
		}
		else if (command.equals("rank_s_quest"))
		{
			DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
			NSMutableDictionary iDict;
			
			// A profile with no challenge dictionary counts as zero completions, so only qty 0 or
			// less passes.
			if (sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") == null)
			{
				iDict = new NSMutableDictionary();
			}
			else
			{
				iDict = (NSMutableDictionary)sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
			}
			
			// Reads the count under key DATA_CHALLENGE_RANK_COMPLETED_s, or 0 if that key is
			// absent.
			int currentValue = ((NSNumber)iDict.objectForKey(String.format("%s_s","DATA_CHALLENGE_RANK_COMPLETED"),NSNumber.numberWithInt(0L))).intValue();
			
			result = currentValue >= qty.intValue();
		}
		
		else if (command.equals("rank_a_quest"))
		{
			DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
			NSMutableDictionary iDict;
			
			if (sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") == null)
			{
				iDict = new NSMutableDictionary();
			}
			else
			{
				iDict = (NSMutableDictionary)sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
			}
			
			int currentValue = ((NSNumber)iDict.objectForKey(String.format("%s_a","DATA_CHALLENGE_RANK_COMPLETED"),NSNumber.numberWithInt(0L))).intValue();
			
			result = currentValue >= qty.intValue();
		}
		
		else if (command.equals("rank_b_quest"))
		{
			DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
			NSMutableDictionary iDict;
			
			if (sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") == null)
			{
				iDict = new NSMutableDictionary();
			}
			else
			{
				iDict = (NSMutableDictionary)sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
			}
			
			int currentValue = ((NSNumber)iDict.objectForKey(String.format("%s_b","DATA_CHALLENGE_RANK_COMPLETED"),NSNumber.numberWithInt(0L))).intValue();
			
			result = currentValue >= qty.intValue();
		}
		
		else if (command.equals("rank_c_quest"))
		{
			DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
			NSMutableDictionary iDict;
			
			if (sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") == null)
			{
				iDict = new NSMutableDictionary();
			}
			else
			{
				iDict = (NSMutableDictionary)sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
			}
			
			int currentValue = ((NSNumber)iDict.objectForKey(String.format("%s_c","DATA_CHALLENGE_RANK_COMPLETED"),NSNumber.numberWithInt(0L))).intValue();
			
			result = currentValue >= qty.intValue();
		}
		
		else if (command.equals("complete_quest"))
		{
			DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
			NSMutableDictionary iDict;
			
			if (sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") == null)
			{
				iDict = new NSMutableDictionary();
			}
			else
			{
				iDict = (NSMutableDictionary)sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
			}
			
			int currentValue = ((NSNumber)iDict.objectForKey("DATA_CHALLENGE_COMPLETED",NSNumber.numberWithInt(0L))).intValue();
			
			result = currentValue >= qty.intValue();
		}
		else
		{
			// Unknown condition
			result = false;
		}
		
		
		return result;
	}
	
	public void checkShouldShowUnlockCardAnim()
	{
		if (PrettyCardCollectionManager.sharedManager().getShouldShowUnlockCardAnim())
		{
			showUnlockCardAnim();
			// The flag is cleared after showing the animation so it plays only once per unlock
			// batch.
			PrettyCardCollectionManager.sharedManager().setShouldShowUnlockCardAnim(false);
		}
	}
	
	/**
	 * No-op here; subclasses provide the unlock animation.
	 */
	public void showUnlockCardAnim()
	{
		//override me!
	};
	
	public void handleUnlockCard()
	{
		if (isUsingCardSystem)
		{
			checkUnlockCard();
			checkShouldShowUnlockCardAnim();	
		}
	}
	public boolean showRateApp()
	{
		// The app-rating prompt depends on the current level and day.
		return ((RootActivity)NSObject.sharedActivity).appRater.checkCondition(mLevel, mDay) ;
	}
}
