package com.dalmevia.GarfieldDiner;

import static com.dalmevia.GarfieldDiner.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgt.FACILITY_USER_STATE;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettyStage;

import java.util.ArrayList;

import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The day loop: Next Day starts the day, customers are seated by drag, served
 * by staff and pay or time out, the speed control changes speed and profit, and the end of the day
 * opens the report, levels up and goes on to the next prepare phase.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DayLoopTest
{
	private GameDriver game;

	@After
	public void tearDown()
	{
		if (game != null)
			game.finish();
	}

	/** A whole first day, from Next Day to the report and the next prepare phase. */
	@Test
	public void aDayRunsFromNextDayToTheReportAndTheNextPrepare() throws Exception
	{
		PrettyStage stage = play();
		assertEquals(STAGE_STATE.STAGE_PREPARE, stage.stageState);
		assertEquals(1, stage.mDay);
		// A new diner starts on day 1 with 500 money.
		assertEquals(500, stage.mMoney);
		int exp = stage.mExp;

		game.tapXib(435, 304);	// Next Day
		assertEquals(STAGE_STATE.STAGE_STARTED, stage.stageState);
		assertTrue(shown(stage.newDayView));
		String clock = clock(stage);
		dismissDailyChallenge(stage);
		// The clock runs while the challenge is being closed, so the time label has changed.
		assertTrue(stage.stageTime > 2);
		assertNotEquals(clock, clock(stage));

		// customers walk to the bench and the host; each is dragged to the table, served, pays at the cashier
		serveUntil(stage, () -> stage.todayPerfectFacilityUser + stage.todayNormalFacilityUser >= 1, 60);
		assertEquals(540, stage.mMoney);	// 10 (customer) + 20 (table) + 10 (cashier)
		assertEquals(40, stage.todayMoney);
		assertTrue(stage.mScore > 0);
		assertTrue(stage.mExp > 0);
		assertEquals(stage.mExp - exp, stage.todayExp);	// today's exp is the gain alone

		// the clock reaches the end of the day; the diner closes once the last customer has left
		serveUntil(stage, () -> shown(stage.reportView), 600);
		assertEquals(STAGE_STATE.STAGE_RESULT, stage.stageState);
		assertEquals(0, stage.mFacilityUserArray.size());
		assertEquals(0, stage.todayWastedFacilityUser);	// patience never runs out on day 1
		// todayMoney counts every gain since the day began.
		assertEquals(stage.mMoney - 500, stage.todayMoney);
		assertEquals(2, stage.mLevel);	// level 1's targets (money 100) are met
		assertTrue(stage.hasLevelUp);
		assertEquals(1.0f, stage.mGameSpeed, 0f);
		// Gives the report's animations time before the background is tapped.
		game.run(3000);

		game.tapXib(240, 160);	// the report's background
		// Up to 10 s; the challenge report can follow the day report and must be closed before the
		// prepare phase.
		for (int i = 0; i < 40 && stage.stageState != STAGE_STATE.STAGE_PREPARE; i++)
		{
			game.run(250);
			if (shown(stage.questReportView))
				game.tapXib(366, 254);	// the day-end challenge report's OK
		}
		assertEquals(STAGE_STATE.STAGE_PREPARE, stage.stageState);
		assertEquals(2, stage.mDay);
		assertEquals(0, stage.todayMoney);
		// The new level is written to the saved profile, not only held in memory.
		assertEquals(2, ((NSNumber) savedStage().getData("level")).intValue());
	}

	/** The other ending: a customer nobody seats runs out of patience and leaves angry. */
	@Test
	public void aCustomerLeftWaitingTimesOutAndLeavesAngry() throws Exception
	{
		game = GameDriver.start();
		// Hour-long tracks, as in play(), set before the menu starts its music.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		game.toMenu();
		// Day 2 rather than day 1 because patience never runs out on day 1; score 1 so the penalty
		// shows.
		savedDiner(1, 2, 600, 1, 0);
		PrettyStage stage = play();
		game.tapXib(435, 304);
		dismissDailyChallenge(stage);

		// Up to 60 s of game time with nobody seating the first customer.
		for (int i = 0; i < 240 && stage.todayWastedFacilityUser == 0; i++)
			game.run(250);
		assertEquals(1, stage.todayWastedFacilityUser);
		PrettyFacilityUser angry = null;
		for (PrettyFacilityUser u : stage.mFacilityUserArray)
			if (u.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_TIMEOUT)
				angry = u;
		assertTrue(angry != null);
		assertEquals(0f, stage.mScore, 0f);	// 1 - 1 for the angry customer
		assertEquals(600, stage.mMoney);
		assertEquals(0, stage.todayPerfectFacilityUser + stage.todayNormalFacilityUser);
		// 10 s lets the angry customer walk out of the diner.
		game.run(10000);
		assertFalse(stage.mFacilityUserArray.contains(angry));	// walked out
	}

	/** The speed control sets 1x-4x, and profits get +10 % per step above 1x. */
	@Test
	public void speedControlChangesTheSpeedAndTheProfitBonus() throws Exception
	{
		PrettyStage stage = play();
		game.tapXib(435, 304);
		dismissDailyChallenge(stage);
		FruitCCStageMenuBar bar = (FruitCCStageMenuBar) stage.topMenuBar;

		CCNode faster = (CCNode) field(bar, "mGameAccelerateBtn"), slower = (CCNode) field(bar, "mGameDecelerateBtn");
		tapNode(faster);
		tapNode(faster);
		assertEquals(3f, stage.mGameSpeed, 0f);
		// Ratio = 1 + 0.1 × (speed - 1), so 3x gives 1.3.
		assertEquals(1.3f, stage.getSpeedUpBonusRatio(), 1e-6f);
		assertEquals("3x", ((CCLabel_iPhone) field(bar, "mGameSpeedLabel")).text);
		assertEquals("+30%", ((CCLabel_iPhone) field(bar, "mGameProfitLabel")).text);

		float start = stage.stageTime;
		game.run(2000);
		assertEquals(6f, stage.stageTime - start, 0.5f);	// three units of day time per second

		// the first customer is served at 3x: 10 + 20 x 1.3 + 10 x 1.3
		serveUntil(stage, () -> stage.todayPerfectFacilityUser + stage.todayNormalFacilityUser >= 1, 20);
		// 500 + 10 + 26 + 13 = 549; the customer's own 10 is not scaled.
		assertEquals(549, stage.mMoney);

		tapNode(faster);
		tapNode(faster);	// stays at 4x
		assertEquals(4f, stage.mGameSpeed, 0f);
		tapNode(slower);
		assertEquals(3f, stage.mGameSpeed, 0f);
		for (int i = 0; i < 3; i++)
			tapNode(slower);	// stays at 1x
		assertEquals(1f, stage.mGameSpeed, 0f);
		assertEquals("+0%", ((CCLabel_iPhone) field(bar, "mGameProfitLabel")).text);
	}

	/** The rating prompt: a player's day at level 3 levels up to 4, the prompt asks, and the choice is kept. */
	@Test
	public void levelUpToFourAsksForARatingAndKeepsTheChoice() throws Exception
	{
		game = GameDriver.start();
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		game.toMenu();
		savedDiner(3, 4, 600, 1, 600);	// level 3's exp target met
		PrettyStage stage = play();
		assertEquals(3, stage.mLevel);
		game.tapXib(435, 304);
		dismissDailyChallenge(stage);
		serveUntil(stage, () -> shown(stage.reportView), 600);
		assertEquals(4, stage.mLevel);
		game.run(3000);
		game.tapXib(240, 160);	// the report's background
		for (int i = 0; i < 40 && stage.stageState != STAGE_STATE.STAGE_PREPARE; i++)
		{
			game.run(250);
			if (shown(stage.questReportView))
				game.tapXib(366, 254);
		}
		// The rating prompt is a plain Android dialog, found as the latest one shown.
		android.app.Dialog rate = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(rate.isShowing());
		android.widget.LinearLayout ll = (android.widget.LinearLayout) ((android.view.ViewGroup) rate.findViewById(android.R.id.content)).getChildAt(0);
		ll.getChildAt(3).performClick();	// don't remind me
		assertFalse(rate.isShowing());
		assertTrue(((NSNumber) DCProfileManager.sharedManager().getSystemProfile().dict().getData("dontshowagain")).boolValue());
		// The kept choice holds the prompt back even at level 4.
		assertFalse(game.activity.appRater.checkCondition(4, stage.mDay));
	}

	/** Rules the loop rests on: level-up targets and the score floor of the timeout penalty. */
	@Test
	public void levelUpNeedsEveryTargetAndTimeoutsNeverTakeTheScoreBelowZero() throws Exception
	{
		PrettyStage stage = play();
		assertFalse(stage.checkLevelUp());	// only on the report, not in the prepare phase
		stage.stageState = STAGE_STATE.STAGE_RESULT;
		stage.mMoney = 99;
		assertFalse(stage.checkLevelUp());	// level 1 wants 100 money
		stage.mMoney = 100;
		assertTrue(stage.checkLevelUp());
		stage.mLevel = 4;
		assertFalse(stage.checkLevelUp());	// level 4 is the last (maxLevel 4)
		stage.mLevel = 1;
		stage.stageState = STAGE_STATE.STAGE_PREPARE;

		game.tapXib(435, 304);
		dismissDailyChallenge(stage);
		// The first customer of the new day; its timeout is forced directly.
		PrettyFacilityUser customer = stage.mFacilityUserArray.elementAt(0);
		stage.mScore = 0;
		stage.facilityUserOnTimeout(customer);
		// The penalty is floored, so from 0 the score stays at 0 while the wasted count still
		// rises.
		assertEquals(0f, stage.mScore, 0f);
		assertEquals(1, stage.todayWastedFacilityUser);
	}

	/** Starts the game, taps Play and taps through the first prepare dialogue and the update gift. */
	private PrettyStage play() throws Exception
	{
		if (game == null)
		{
			game = GameDriver.start();
			// Robolectric schedules a looping track's next loop twice per loop: with a 1 s track the
			// day's music would flood the main looper, so tracks are an hour long here
			ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
			game.toMenu();
		}
		game.tapXib(243, 265);
		assertTrue(game.waitForState(PROGRAM_STATE.PROGRAM_STAGE_STATE, 60));
		PrettyStage stage = game.stage();
		GameDriver.metTheVIP();
		// Stops after 8 quiet steps (2.4 s) with nothing to tap, or after 60 steps (18 s) at most.
		for (int i = 0, quiet = 0; i < 60 && quiet < 8; i++)
		{
			game.run(300);
			quiet++;
			if (shown(stage.dialogueView))
			{
				game.tapXib(300, 290);	// the text box: next line
				quiet = 0;
			}
			else if (shown(field(stage, "mGameUpdateMsgView")))
			{
				game.tapXib(240, 220);	// the gift's OK
				quiet = 0;
			}
		}
		assertFalse(shown(stage.dialogueView));
		return stage;
	}

	/** Lets the new-day banner go and closes the daily challenge that follows it. */
	private void dismissDailyChallenge(PrettyStage stage) throws Exception
	{
		for (int i = 0; i < 20 && !shown(stage.questReportView); i++)
			game.run(250);
		game.run(1500);	// it scales in; mid-way its Quit button lies under the OK point
		game.tapXib(366, 254);	// its OK
		game.run(1000);
		assertFalse(shown(stage.questReportView));
	}

	/** Runs the day, dragging each customer that waits at the host stand to a free table. */
	private void serveUntil(PrettyStage stage, java.util.function.BooleanSupplier done, int seconds) throws Exception
	{
		// seconds * 4 steps of 250 ms cover the given seconds of game time.
		for (int i = 0; i < seconds * 4 && !done.getAsBoolean(); i++)
		{
			game.run(250);
			// Iterates a copy, so the loop survives the list changing under it.
			for (PrettyFacilityUser u : new ArrayList<PrettyFacilityUser>(stage.mFacilityUserArray))
				if (u.getFacilityUserState() == FACILITY_USER_STATE.FACILITY_USER_WAIT_FOR_NEXT_FACILITY && u.getNextFacilityDNAID() == 3)
					for (PrettyFacility table : stage.mFacilityArray)
						if (table.getDnaID() == 3 && table.canFacilityUserEnter(u))
						{
							game.dragTo(u, table);
							// One table per customer; the break leaves the table search.
							break;
						}
		}
		assertTrue(done.getAsBoolean());
	}

	private void tapNode(CCNode node)
	{
		game.tapNode(node);
		// Each tap is followed by 400 ms so the bar updates before the next assertion.
		game.run(400);
	}
	private String clock(PrettyStage stage) throws Exception
	{
		return ((CCLabel_iPhone) field(stage.topMenuBar, "mTimeLabel")).text;
	}

	/** A diner saved at the given level, day, money, score and exp, with level 1's layout. */
	private void savedDiner(int level, int day, int money, int score, int exp)
	{
		DCProfile profile = DCProfileManager.sharedManager().createProfile();
		DCProfileManager.sharedManager().setCurrentProfileIndex(profile.index);
		NSMutableDictionary stage1 = new NSMutableDictionary();
		stage1.setObject(PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/1/level/1/changes"), "changes");
		stage1.setObject(new NSNumber(level), "level");
		stage1.setObject(new NSNumber(exp), "exp");
		stage1.setObject(new NSNumber(money), "money");
		stage1.setObject(new NSNumber(day), "day");
		NSMutableDictionary stages = new NSMutableDictionary();
		stages.setObject("1.3.0", "version");
		stages.setObject(stage1, "1");
		profile.dict().setObject(stages, "stage");
		// The score is stored as a float NSNumber, as mScore is a float.
		profile.dict().setObject(new NSNumber((float) score), "score");
		DCProfileManager.sharedManager().saveAllProfiles();
	}

	private NSDictionary savedStage()
	{
		return (NSDictionary) DCProfileManager.sharedManager().getCurrentProfile().dict().getData("stage/1");
	}

	private boolean shown(Object view)
	{
		// Only attachment to a parent is checked, not visibility.
		return view != null && ((CCNode) view).getParent() != null;
	}
}
