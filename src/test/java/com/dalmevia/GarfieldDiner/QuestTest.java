package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.*;

import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.QuestSystem.QuestConditionState;
import com.velvovan.prettytemplate.QuestSystem.QuestItem;


import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The daily challenge (QuestDNADict.plist): picked as the day starts, advanced by service, paid at the day's end. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QuestTest
{
	private GameDriver game;
	private FruitPrettyStage stage;

	@After
	public void tearDown()
	{
		if (game != null)
			game.finish();
	}

	/**
	 * A null, detached or hidden node all count as not on screen.
	 */
	private static boolean onScreen(CCNode view)
	{
		return view != null && view.getParent() != null && view.getVisible();
	}

	@Test
	public void dailyChallengePickedProgressedAndPaid() throws Exception
	{
		game = GameDriver.start();
		stage = (FruitPrettyStage) game.toPreparedStage();
		game.tapXib(435, 304);	// Next Day
		// Up to 20 rounds of 500 ms, 10 s of game time.
		for (int i = 0; i < 20 && !onScreen(stage.questReportView); i++)
			game.run(500);	// the new-day banner, then the day's challenge
		assertEquals(STAGE_STATE.STAGE_STARTED, stage.stageState);
		assertEquals(1, stage.mQuestController.getActiveQuests().size());
		QuestItem quest = stage.mQuestController.getActiveQuests().elementAt(0);
		assertTrue(onScreen(stage.questReportView));
		game.tapXib(366, 254);	// OK
		game.run(1500);
		assertFalse(onScreen(stage.questReportView));
		// The challenge is not met before anyone is served.
		assertFalse(quest.checkCondition());

		// three customers finish their service, each paying 20 (the stage's own end-of-service handler)
		for (int i = 0; i < 100 && stage.mFacilityUserArray.isEmpty(); i++)
			game.run(500);
		PrettyFacilityUser customer = stage.mFacilityUserArray.elementAt(0);
		int notes = 0;
		// The same customer is finished three times by calling the handler directly, so the count
		// rises without customers walking through the diner.
		for (int served = 1; served <= 3; served++)
		{
			customer.setProfit(20);
			stage.facilityUserOnFinishedAllService(customer);
			game.run(200);
		}
		assertTrue(quest.checkCondition());
		for (CCNode n : com.velvovan.dcgraphicengine.DCGraphicEngine.sharedManager().layer().getChildren())
			if (n instanceof FruitPrettyQuestNotification)
				notes++;
		// Counted over the engine layer's children after the third service; a second notification
		// would make this 2.
		assertEquals(1, notes);	// "complete" shows once

		// the day ends: the report, then its quest report pays the reward
		int money = stage.mMoney;
		int points = GamePointManager.sharedManager().gamePoint();
		stage.stageEnd();
		game.run(2000);
		assertEquals(STAGE_STATE.STAGE_RESULT, stage.stageState);
		game.tapXib(240, 160);	// the report
		game.run(2000);
		assertTrue(onScreen(stage.questReportView));
		assertTrue(stage.mQuestController.getActiveQuests().isEmpty());
		// Either reward may be drawn; any code but "coin:100" is expected to add one game point.
		if (quest.getRewardCode().equals("coin:100"))
			assertEquals(money + 100, stage.mMoney);
		else
			assertEquals(points + 1, GamePointManager.sharedManager().gamePoint());
		// The completed count is kept in the system profile, not the current one.
		assertEquals(1, ((NSNumber) DCProfileManager.sharedManager().getSystemProfile().dict().getData("DATA_CHALLENGE_DICT_KEY/DATA_CHALLENGE_COMPLETED")).intValue());

		// closing it goes on to the next day
		game.tapXib(366, 254);
		game.run(3000);
		assertEquals(2, stage.mDay);
		assertEquals(STAGE_STATE.STAGE_PREPARE, stage.stageState);
		assertTrue(stage.mQuestController.getActiveQuests().isEmpty());
	}

	@Test
	public void conditionAndRewardRules() throws Exception
	{
		game = GameDriver.start();
		stage = (FruitPrettyStage) game.toPreparedStage();
		// "service": in progress until the day's result, where a shortfall is a fail
		QuestConditionState state = stage.checkQuestConditionState("service", new NSNumber(3));
		assertFalse(state.complete);
		assertFalse(state.fail);
		assertEquals("Serve 3 customers (0/3)", state.customdata);
		// The state is set by hand only to reach the result branch, then set back so the checks
		// below run in prepare.
		stage.stageState = STAGE_STATE.STAGE_RESULT;
		assertTrue(stage.checkQuestConditionState("service", new NSNumber(3)).fail);
		stage.stageState = STAGE_STATE.STAGE_PREPARE;
		// "maxangry": fails as soon as the limit is reached, and says so at once
		assertTrue(stage.checkQuestConditionState("maxangry", new NSNumber(1)).complete);
		stage.todayWastedFacilityUser = 1;
		state = stage.checkQuestConditionState("maxangry", new NSNumber(1));
		assertTrue(state.fail);
		assertTrue(state.reportFail);
		// "money_gain": the progress shown stops at the target
		stage.todayMoney = 80;
		// 80 earned against a target of 50 shows 50/50, not 80/50.
		assertEquals("Earn $50 (50/50)", stage.checkQuestConditionState("money_gain", new NSNumber(50)).customdata);
		// conditions joined by commas must all hold
		assertFalse(stage.questConditionFinished("money_gain:50,service:1"));
		assertTrue(stage.questConditionFinished("money_gain:50,lvl:1"));

		// rewards: money, game points, score and boosts; a code without a number gives nothing
		int money = stage.mMoney;
		int points = GamePointManager.sharedManager().gamePoint();
		int boosts = ((NSNumber) DCProfileManager.sharedManager().getCurrentProfile().dict().getData("ConsumableItem/StaffBoostCountKey")).intValue();
		QuestItem reward = new QuestItem();
		// The trailing "coin" has no number and adds nothing, so money rises by exactly 100.
		reward.setRewardCode("coin:100,pp:2,staffboost:1,coin");
		stage.markQuestComplete(reward);
		assertEquals(money + 100, stage.mMoney);
		assertEquals(points + 2, GamePointManager.sharedManager().gamePoint());
		assertEquals(boosts + 1, ((NSNumber) DCProfileManager.sharedManager().getCurrentProfile().dict().getData("ConsumableItem/StaffBoostCountKey")).intValue());
	}
}
