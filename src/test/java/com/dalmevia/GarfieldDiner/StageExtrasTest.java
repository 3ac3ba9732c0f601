package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.*;

import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.prettytemplate.FACILITY_STATE;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.PrettyStage;

import java.lang.reflect.Field;

import muneris.android.core.Muneris;
import muneris.android.core.messages.CreditsMessage;

import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The stage's other jobs: VIP day, points to money, special facilities, report and pause, day-end extras, gifts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StageExtrasTest
{
	private GameDriver game;
	private boolean giftShown;
	private com.velvovan.timeserver.TimeServer timeServer;

	@After
	public void tearDown()
	{
		if (game != null)
			game.finish();
		if (timeServer != null)
		{
			System.clearProperty(com.velvovan.dcgt.dailyRewards.NetworkTime.TIME_URL_PROPERTY);
			timeServer.stop();
		}
	}

	private CCStageView topView()
	{
		int n = game.activity.activeViewList.size();
		return n == 0 ? null : game.activity.activeViewList.get(n - 1);
	}

	/** Taps away what shows over the stage: tutorial dialogue, update gift, new-day banner, quest report. */
	private void closePopUps()
	{
		for (int i = 0; i < 30 && topView() != null; i++)
		{
			if (topView() instanceof FruitCCStageDialogueView)
				game.tapXib(60, 200);
			else if (topView() instanceof FruitCCGameUpdateMsgView)
			{
				giftShown = true;	// it shows once the tutorial's last taps are run
				game.tapXib(240, 220);	// close
			}
			else if (topView() instanceof FruitPrettyQuestReport)
				game.tapXib(366, 254);	// OK
			else if (!(topView() instanceof FruitCCNewDay))
				return;
			game.run(1000);
		}
	}

	/** Menu, Play, the first prepare with its tutorial tapped through. */
	private PrettyStage toStage() throws Exception
	{
		game = GameDriver.start().toMenu();
		game.tapXib(243, 265);
		assertTrue(game.waitForState(PROGRAM_STATE.PROGRAM_STAGE_STATE, 60));
		game.run(2000);
		closePopUps();
		// the update gift is shown once the tutorial is over
		for (int i = 0; i < 200 && !giftShown && !(topView() instanceof FruitCCGameUpdateMsgView); i++)
		{
			Thread.sleep(100);
			game.run(100);
		}
		giftShown |= topView() instanceof FruitCCGameUpdateMsgView;
		closePopUps();
		GameDriver.metTheVIP();
		return game.stage();
	}

	/** Next Day, then the new-day banner and the daily quest report it opens. */
	private void startDay(PrettyStage s)
	{
		game.tapXib(435, 304);
		game.run(1000);
		closePopUps();
		assertEquals(STAGE_STATE.STAGE_STARTED, s.stageState);
	}

	/** Taps a node until the condition holds: a customer walking over it may take a tap. */
	private void tapUntil(CCNode n, java.util.function.BooleanSupplier done)
	{
		for (int i = 0; i < 10 && !done.getAsBoolean(); i++)
		{
			tapNode(n);
			game.run(200);
		}
	}

	/** Taps a node of the stage's layer (GL coordinates, origin bottom-left). */
	private void tapNode(CCNode n)
	{
		game.tap(game.surface(), n.getPosition().x, game.surface().getHeight() - n.getPosition().y);
	}

	private PrettyFacility facility(PrettyStage s, int dna)
	{
		for (PrettyFacility f : s.mFacilityArray)
			if (f.getDnaID() == dna)
				return f;
		return null;
	}

	private static Object field(Object o, Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void vipPopUpAsksOnTheIntervalDayAndTheAnswerSetsTheVIPDay() throws Exception
	{
		PrettyStage s = toStage();
		s.setDay(5);	// StageDNA: VIPDayInterval 5
		game.tapXib(435, 304);
		game.run(1000);
		assertTrue(topView() instanceof FruitCCStageVIPPopUpView);
		assertEquals(STAGE_STATE.STAGE_PREPARE, s.stageState);
		game.tapXib(240, 144);	// Yes
		game.run(1000);
		assertTrue(s.mIsVIPDay);
		assertEquals(STAGE_STATE.STAGE_STARTED, s.stageState);
		assertFalse(game.activity.activeViewList.contains(s.vipPopUpView));
	}

	@Test
	public void transferViewTurnsTenPointsIntoFiveHundredMoney() throws Exception
	{
		PrettyStage s = toStage();
		game.tapXib(28, 42);	// facility upgrades
		game.run(500);
		tapNode(facility(s, 3).sprite());	// the table's upgrade
		game.run(800);
		assertTrue(topView() instanceof FruitCCStagePurchaseView);
		game.tapXib(349, 250);	// get money
		game.run(800);
		assertTrue(topView() instanceof FruitCCStageTransferPtView);
		int money = s.mMoney, points = GamePointManager.sharedManager().gamePoint();
		org.cocos2d.nodes.CCSprite ok = (org.cocos2d.nodes.CCSprite) GameDriver.field(topView(), "mTransferOKButton");
		assertEquals(points < 10 ? 127 : 255, ok.getOpacity());
		Muneris.queueMessage(new CreditsMessage(15, ""));	// 15 points come in
		game.activity.checkMunerisMessage();
		game.run(500);
		assertEquals(points + 15, GamePointManager.sharedManager().gamePoint());
		// the open view follows the balance
		assertEquals(Integer.toString(points + 15), GameDriver.field(GameDriver.field(topView(), "mExistingGamePt"), "string_"));
		assertEquals(255, ok.getOpacity());
		game.tapXib(112, 257);	// OK
		game.run(1500);
		assertEquals(money + 500, s.mMoney);
		assertEquals(points + 5, GamePointManager.sharedManager().gamePoint());
		for (int i = 0; i < 20 && GamePointManager.sharedManager().gamePoint() >= 10; i++)
		{
			game.tapXib(112, 257);
			game.run(1000);
		}
		money = s.mMoney;
		points = GamePointManager.sharedManager().gamePoint();
		game.tapXib(112, 257);	// fewer than 10 points: refused
		game.run(500);
		assertEquals(money, s.mMoney);
		assertEquals(points, GamePointManager.sharedManager().gamePoint());
	}

	@Test
	public void musicBoxBlockerAndOverchargeDuringTheDay() throws Exception
	{
		PrettyStage s = toStage();
		PrettyFacility music = facility(s, 8), blocker = facility(s, 7), host = facility(s, 1);
		tapNode(music.sprite());	// no music in the prepare phase
		assertEquals(3, music.getMaxUserCount());
		startDay(s);
		// the first customer is served at the host stand: five quick taps on him overcharge it
		for (int i = 0; i < 200 && host.getFacilityState() != FACILITY_STATE.FACILITY_SERVICE_STARTED; i++)
			game.run(50);
		assertEquals(FACILITY_STATE.FACILITY_SERVICE_STARTED, host.getFacilityState());
		PrettyFacilityUser served = (PrettyFacilityUser) host.getFacilityUserArray().elementAt(0);
		assertEquals(1f, (Float) field(host, PrettyFacility.class, "overchargeMult"), 0);
		Field mult = PrettyFacility.class.getDeclaredField("targetOverchargeMult");
		mult.setAccessible(true);
		mult.setFloat(host, 0.25f);	// as a facility whose overcharge block gives serviceTimeMult 0.25
		for (int i = 0; i < 5; i++)
			tapNode(served.sprite());
		assertEquals(0.25f, (Float) field(host, PrettyFacility.class, "overchargeMult"), 0);
		tapUntil(blocker.sprite(), () -> s.mIsEntryBlocked);
		assertTrue(s.mIsEntryBlocked);
		int users = s.mFacilityUserArray.size();
		game.run(12000);
		assertEquals(users, s.mFacilityUserArray.size());	// nobody enters while blocked
		tapUntil(blocker.sprite(), () -> !s.mIsEntryBlocked);
		assertFalse(s.mIsEntryBlocked);
		tapUntil(music.sprite(), () -> s.mMusicPlayerUsedCount > 0);
		game.run(1500);
		assertEquals(2, music.getMaxUserCount());
		assertEquals(1, s.mMusicPlayerUsedCount);
		assertTrue(s.isMusicPlayerActive());
		for (int i = 0; i < 12; i++)
		{
			game.run(1000);
		}
		assertFalse(s.isMusicPlayerActive());
		tapUntil(blocker.sprite(), () -> s.mBlockerUsedCount == 2);	// the second and last use
		assertTrue(s.mIsEntryBlocked);
		tapUntil(blocker.sprite(), () -> !s.mIsEntryBlocked);
		tapNode(blocker.sprite());	// no use left: stays open
		assertFalse(s.mIsEntryBlocked);
		assertEquals(2, s.mBlockerUsedCount);
	}

	@Test
	public void reportFromTheTopBarPausesAndResumesTheDay() throws Exception
	{
		PrettyStage s = toStage();
		startDay(s);
		game.tapXib(158, 14);
		game.run(500);
		assertTrue(topView() instanceof FruitCCStageReportView);
		float t = s.stageTime;
		game.run(2000);
		assertEquals(t, s.stageTime, 0.001);
		game.tapXib(240, 160);
		game.run(2000);
		assertTrue(s.stageTime > t);
		assertTrue(game.activity.activeViewList.isEmpty());
		game.activity.findViewById(com.bririfen.google.GarfieldsDiner.R.id.stage_pause_button).performClick();
		game.run(1000);
		assertTrue(topView() instanceof FruitPrettyQuestReport);
	}

	@Test
	public void dayEndRatesTheAppWhenDueAndGoesOnWithoutATakeover() throws Exception
	{
		PrettyStage s = toStage();
		s.setDay(2);	// customers lose patience from day 2
		game.activity.appRater.remindMeAt = 2;	// "remind me later" was chosen for day 2
		startDay(s);
		tapNode(facility(s, 7).sprite());	// block the entrance for the day
		for (int i = 0; i < 80 && s.stageState != STAGE_STATE.STAGE_RESULT; i++)
			game.run(5000);
		assertEquals(STAGE_STATE.STAGE_RESULT, s.stageState);
		assertTrue(Muneris.takeoverZonesForTests().contains("stageEnd"));
		assertFalse(game.activity.showingTakeOver.get());
		for (int i = 0; i < 10 && s.stageState != STAGE_STATE.STAGE_PREPARE; i++)
		{
			if (topView() instanceof FruitPrettyQuestReport)
				game.tapXib(366, 254);
			else
				game.tapXib(240, 160);
			game.run(1500);
		}
		assertEquals(STAGE_STATE.STAGE_PREPARE, s.stageState);
		assertEquals(3, s.mDay);
		int wild = com.velvovan.prettytemplate.PrettyConsumableItemController.sharedManager().getItemCount("WildCardFacility");
		game.run(2000);	// this prepare gives no second update gift
		for (CCStageView v : game.activity.activeViewList)
			assertFalse(v instanceof FruitCCGameUpdateMsgView);
		assertEquals(wild, com.velvovan.prettytemplate.PrettyConsumableItemController.sharedManager().getItemCount("WildCardFacility"));
		android.app.Dialog rate = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertNotNull(rate);
		assertTrue(rate.isShowing());
		android.widget.LinearLayout ll = (android.widget.LinearLayout) ((android.view.ViewGroup) rate.findViewById(android.R.id.content)).getChildAt(0);
		ll.getChildAt(2).performClick();	// remind me later
		game.run(500);
		assertFalse(rate.isShowing());
		assertEquals(3 - 1 + 5, game.activity.appRater.remindMeAt);
		assertFalse(game.activity.appRater.checkCondition(1, 3));	// not due again before day 7
	}

	@Test
	public void updateGiftOnceAndLoyaltyRewardMakesTheLockedStaffHireable() throws Exception
	{
		timeServer = com.velvovan.timeserver.TimeServer.start();	// the daily rewards' server time
		System.setProperty(com.velvovan.dcgt.dailyRewards.NetworkTime.TIME_URL_PROPERTY, timeServer.url());
		PrettyStage s = toStage();	// the gift was shown and closed at the first prepare
		assertNotNull(com.velvovan.dcgt.storage.dcprofile.DCProfileManager.sharedManager().getSystemProfile().dict().getData(FruitPrettyStage.V1_1_2_UPDATE_GIFT_KEY));
		assertTrue(giftShown);

		assertEquals(0, FruitPrettyManager.getPlayerLoyalty());
		org.json.JSONObject body = new org.json.JSONObject("{\"cargo\":{\"xpromoAction\":{\"actionId\":\"Reach_Level_4\",\"srcApp\":{\"platform\":\"android\",\"packageName\":\"com.bririfen.google.GarfieldsDinerHawii\"}}}}");
		Muneris.queueMessage(new muneris.android.core.messages.TextMessage("Thanks", body));
		game.activity.checkMunerisMessage();
		game.run(500);
		assertEquals(1, FruitPrettyManager.getPlayerLoyalty());
		assertEquals(2, FruitPrettyManager.getNewStaffRewardDayLeft());
		assertFalse(FruitPrettyManager.getCanGetNewStaff());
		assertFalse(hireButtonOfLockedStaff(s).getVisible());

		// each collected daily reward counts a day down
		com.velvovan.dcgt.dailyRewards.DailyRewardsManager rewards = com.velvovan.dcgt.dailyRewards.DailyRewardsManager.sharedManager();
		game.tapXib(188, 42);	// daily bonus
		game.run(1000);
		for (int day = 2; day > 0; day--)
		{
			for (int i = 0; i < 50 && !rewards.canCollectDailyRewards(); i++)
			{
				Thread.sleep(100);
				game.run(100);
			}
			int money = s.mMoney;
			game.tapXib(388, 208);	// collect
			game.run(1000);
			assertTrue(s.mMoney > money || day == 1);	// day 1 pays money, day 2 points
			assertEquals(day - 1, FruitPrettyManager.getNewStaffRewardDayLeft());
			// a day later
			Field last = com.velvovan.dcgt.dailyRewards.DailyRewardsManager.class.getDeclaredField("_lastRewardTime");
			last.setAccessible(true);
			last.setLong(rewards, last.getLong(rewards) - 24L * 3600 * 1000);
		}
		assertTrue(FruitPrettyManager.getCanGetNewStaff());
		game.tapXib(454, 27);	// close
		game.run(1000);
		assertTrue(hireButtonOfLockedStaff(s).getVisible());
	}

	/** Opens the hire view of the loyalty staff (staff DNA 1) from the staff upgrades and returns its OK button. */
	private CCNode hireButtonOfLockedStaff(PrettyStage s) throws Exception
	{
		game.tapXib(68, 42);	// staff upgrades
		game.run(500);
		for (com.velvovan.prettytemplate.PrettyStaff staff : s.mStaffArray)
			if (staff.getDnaID() == 1)
				tapNode(staff.sprite());
		game.run(800);
		assertTrue(topView() instanceof FruitCCStagePurchaseView);
		CCNode ok = (CCNode) field(topView(), com.velvovan.dcgt.stage.CCStagePurchaseView.class, "mPurchaseOKButton");
		game.tapXib(ok.getVisible() ? 228 : 320, 243);	// cancel (it moves right while the staff is locked)
		game.run(1000);
		assertFalse(topView() instanceof FruitCCStagePurchaseView);
		return ok;
	}
}
