/*
 * Tests the daily rewards against a local TimeServer whose URL reaches the game through the
 * NetworkTime.TIME_URL_PROPERTY system property. Each test resets the shared reward and time
 * managers. It then either drives the menu with taps through GameDriver, or writes a saved last
 * reward into the system profile and builds a fresh manager over it. Results are read from the
 * manager, from the current profile's stage/1/money entry, from alert dialogs, and from the view's
 * private timer label, which is reached by reflection. Answers come back on a worker thread, so
 * each check polls real time together with game time.
 */
package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS;
import com.velvovan.dcgt.dailyRewards.DAILY_REWARDS_TYPE;
import com.velvovan.dcgt.dailyRewards.DailyRewardsManager;
import com.velvovan.dcgt.dailyRewards.DailyRewardsViewController;
import com.velvovan.dcgt.dailyRewards.NetworkTime;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.timeserver.TimeServer;

import java.lang.reflect.Field;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Daily rewards from the menu: the time comes from the time server's stand-in on 127.0.0.1;
 * collecting pays the day's reward and starts the countdown; without the server nothing is paid.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyRewardsTest
{
	/**
	 * Milliseconds in an hour, used to age the saved last-reward time and to check the 23-hour
	 * interval.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

	private TimeServer server;
	private GameDriver game;

	@Before
	public void setUp() throws Exception
	{
		server = TimeServer.start();
		// Set before any game starts, because GameDriver.start only falls back to its closed-port
		// address when this property is unset.
		System.setProperty(NetworkTime.TIME_URL_PROPERTY, server.url());
		// as in a new process: the managers keep the last reward and the server time
		DailyRewardsManager.releaseManager();
		NetworkTime.releaseManager();
	}

	@After
	public void tearDown()
	{
		if (game != null)
			game.finish();
		server.stop();
		// Cleared so the stopped server's address does not leak into later tests, whose
		// GameDriver.start would otherwise keep using it.
		System.clearProperty(NetworkTime.TIME_URL_PROPERTY);
	}

	@Test
	public void collectPaysTheDayRewardAndStartsTheCountdown() throws Exception
	{
		game = GameDriver.start().toMenu();
		DCProfile profile = newProfile();
		DailyRewardsViewController view = openRewards();
		// The time request gets about 3 s of real time before the view must read ready.
		assertTrue(waitForTimer(view, "REWARDS_READY"));

		// The point is on the 480x320 layout that tapXib scales to the surface.
		game.tapXib(388, 208);	// collect
		assertEquals(1, DailyRewardsManager.sharedManager().getLastRewardDay());
		// Day 1 pays $1000 into the current profile's first stage, which held no money before.
		assertEquals(1000, profile.dict().getNSNumber("stage/1/money").intValue());
		String shown = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertEquals("You've just earned $1000!", shown);
		game.run(200);
		String countdown = timer(view).text;
		// The countdown is 23 h minus the time since collecting, so about one second later it
		// reads 22:59:59. The pattern allows up to ten seconds for the test to get here.
		assertTrue(countdown, countdown.matches("22:59:5\\d"));

		// a second tap the same day pays nothing
		game.tapXib(388, 208);
		assertEquals(1, DailyRewardsManager.sharedManager().getLastRewardDay());
		assertEquals(1000, profile.dict().getNSNumber("stage/1/money").intValue());
	}

	@Test
	public void withoutTheServerNothingIsPaid() throws Exception
	{
		int closedPort;
		// Port 0 makes the system pick a free port, and the socket closes at the end of the block.
		// Nothing then listens there, so the time request is refused.
		try (ServerSocket socket = new ServerSocket(0))
		{
			closedPort = socket.getLocalPort();
		}
		System.setProperty(NetworkTime.TIME_URL_PROPERTY, "http://127.0.0.1:" + closedPort + "/time.php");
		game = GameDriver.start().toMenu();
		DCProfile profile = newProfile();
		DailyRewardsViewController view = openRewards();
		// With no answer the label never leaves its connecting text, and the wait returns false.
		assertFalse(waitForTimer(view, "REWARDS_READY"));
		assertEquals("REWARDS_CONNECTING", timer(view).text);
		game.tapXib(388, 208);
		assertEquals(0, DailyRewardsManager.sharedManager().getLastRewardDay());
		// No reward was paid, so the money key was never written and reads null.
		assertEquals(null, profile.dict().getNSNumber("stage/1/money"));

		// with no network at all the screen says so
		game.tapXib(454, 27);	// close
		// Gives the view time to go before it is opened again.
		game.run(1000);
		ConnectivityManager cm = (ConnectivityManager) game.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the reopened view reports that instead of trying to connect.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		view = openRewards();
		game.run(200);
		assertEquals("REWARDS_NO_INTERNET", timer(view).text);
	}

	@Test
	public void dayCountWaits23HoursAndGoesOnAfterAMissedDay() throws Exception
	{
		game = GameDriver.start().toMenu();
		DCProfile profile = newProfile();

		// collected day 1 22 hours ago: not yet
		DailyRewardsManager manager = managerWithServerTime(1, 22 * HOUR);
		// 22 h is less than the 23 h interval, so both the check and the collect refuse.
		assertFalse(manager.canCollectDailyRewards());
		assertFalse(manager.collectDailyRewardsWithPrettyStage(null));

		// a little over 23 hours ago (the server's time is in whole seconds): the next day, 5 points
		manager = managerWithServerTime(1, 23 * HOUR + 60 * 1000);
		// Read before collecting so that only the 5-point gain is checked.
		int points = GamePointManager.sharedManager().gamePoint();
		assertTrue(manager.collectDailyRewardsWithPrettyStage(null));
		assertEquals(2, manager.getLastRewardDay());
		assertEquals(points + 5, GamePointManager.sharedManager().gamePoint());

		// three days missed: the count goes on to day 3 ($2000), it does not start again
		manager = managerWithServerTime(2, 72 * HOUR);
		assertTrue(manager.collectDailyRewardsWithPrettyStage(null));
		assertEquals(3, manager.getLastRewardDay());
		// Day 2 paid points, not money, so the stage holds exactly day 3's $2000.
		assertEquals(2000, profile.dict().getNSNumber("stage/1/money").intValue());
	}

	@Test
	public void rewardsCycleEveryFiveDaysWithGrowingPoints()
	{
		game = GameDriver.start();
		DailyRewardsManager manager = DailyRewardsManager.sharedManager();
		// Days 1 to 5 run money, points, money, money, points, and day 6 starts the same pattern
		// again. The points on every fifth day grow: 5, 7, 9, then 10 by day 25.
		assertReward(manager, 1, DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY, 1000);
		assertReward(manager, 2, DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT, 5);
		assertReward(manager, 3, DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY, 2000);
		assertReward(manager, 4, DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY, 3000);
		assertReward(manager, 5, DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT, 5);
		assertReward(manager, 6, DAILY_REWARDS_TYPE.DAILY_REWARDS_MONEY, 1000);
		assertReward(manager, 10, DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT, 7);
		assertReward(manager, 15, DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT, 9);
		assertReward(manager, 25, DAILY_REWARDS_TYPE.DAILY_REWARDS_POINT, 10);
		// 23 × 3,600,000 = 82,800,000 ms.
		assertEquals(23 * HOUR, manager.getDailyRewardsInterval());
	}

	@Test
	public void moneyRewardWithoutAProfileIsNotPaid() throws Exception
	{
		game = GameDriver.start().toMenu();
		DailyRewardsViewController view = openRewards();
		assertTrue(waitForTimer(view, "REWARDS_READY"));
		game.tapXib(388, 208);
		// With no current profile the money reward is refused, so the day count stays at 0.
		assertEquals(0, DailyRewardsManager.sharedManager().getLastRewardDay());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please select a profile!", Shadows.shadowOf(dialog).getMessage().toString());
	}

	private static void assertReward(DailyRewardsManager manager, int day, DAILY_REWARDS_TYPE type, int value)
	{
		DAILY_REWARDS reward = manager.dailyRewardsForDay(day);
		assertEquals("day " + day, type, reward.type);
		assertEquals("day " + day, value, reward.value);
	}

	/** A named, current profile, as the menu's Play makes one. */
	private DCProfile newProfile()
	{
		DCProfile profile = DCProfileManager.sharedManager().createProfile();
		profile.name = "Player " + profile.index;
		// Saved, then made current, so the rewards pay into this profile.
		DCProfileManager.sharedManager().saveAllProfiles();
		DCProfileManager.sharedManager().setCurrentProfileIndex(profile.index);
		return profile;
	}

	/** Taps the menu's daily rewards button; returns the view once it has slid in. */
	private DailyRewardsViewController openRewards()
	{
		// The menu's daily rewards button. The second of game time that follows lets the view
		// slide in.
		game.tapXib(145, 210);
		game.run(1000);
		// The menu shows the FruitDailyRewardsViewController subclass, so the search in the scene
		// uses that class.
		DailyRewardsViewController view = PointsTest.find(DCGraphicEngine.sharedManager().scene(), FruitDailyRewardsViewController.class);
		assertNotNull("the daily rewards view is shown", view);
		return view;
	}

	private static CCLabel_iPhone timer(DailyRewardsViewController view) throws Exception
	{
		// mTimerLbl is private. Renaming it makes getDeclaredField throw NoSuchFieldException.
		Field field = DailyRewardsViewController.class.getDeclaredField("mTimerLbl");
		field.setAccessible(true);
		return (CCLabel_iPhone) field.get(view);
	}

	/** Lets the time request (a worker thread) answer; true once the timer shows the text. */
	private boolean waitForTimer(DailyRewardsViewController view, String text) throws Exception
	{
		// The real sleep lets the worker thread answer, and game.run lets the main looper show the
		// result. The loop gives up after 30 rounds.
		for (int i = 0; i < 30 && !text.equals(timer(view).text); i++)
		{
			Thread.sleep(100);
			game.run(100);
		}
		return text.equals(timer(view).text);
	}

	/** A new manager (as after a launch) over a saved last reward, once it has the server's time. */
	private DailyRewardsManager managerWithServerTime(int lastDay, long ago) throws Exception
	{
		DCSystemProfile sys = DCProfileManager.sharedManager().getSystemProfile();
		sys.dict().setObject(NSNumber.numberWithInt(lastDay), "REWARDS_LASTREWARDDAY_KEY");
		// Stored as a double of milliseconds: the current time minus the given age.
		sys.dict().setObject(NSNumber.numberWithDouble(System.currentTimeMillis() - ago), "REWARDS_LASTREWARDTIME_KEY_WITHOUTTIMEZONE");
		// Saved before the release, so the manager built next starts from these values.
		DCProfileManager.sharedManager().saveAllProfiles();
		DailyRewardsManager.releaseManager();
		DailyRewardsManager manager = DailyRewardsManager.sharedManager();
		// Starts the server time request, then polls in real time only, for at most 50 × 100 ms =
		// 5 s.
		manager.checkDailyRewards();
		for (int i = 0; i < 50 && !manager.getIsServerTimeReceived(); i++)
			Thread.sleep(100);
		assertTrue("server time received", manager.getIsServerTimeReceived());
		return manager;
	}
}
