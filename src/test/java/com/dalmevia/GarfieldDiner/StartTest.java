/*
 * Checks the game's start: the launcher splash reaching the title and then the menu, the back
 * key's exit dialog, and Muneris messages queued and handled through checkMunerisMessage. Each
 * test starts a GameDriver, runs the engine with game.run and finishes the driver in tearDown.
 */
package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.gamepointmanager.GamePointManager;

import muneris.android.core.Muneris;
import muneris.android.core.messages.CreditsMessage;
import muneris.android.core.messages.TextMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The start: from the launcher to the title and the menu; the back key; Muneris messages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest
{
	private GameDriver game;

	@After
	public void tearDown()
	{
		if (game != null)
			game.finish();
	}

	@Test
	public void launcherShowsTitleThenMenu() throws Exception
	{
		// Started from the splash so the title state can be seen before toMenu.
		game = GameDriver.start(GameDriver.splash());
		assertEquals(PROGRAM_STATE.PROGRAM_TITLE_STATE, game.activity.getCurrentProgramState());
		FruitCCMenuView menu = (FruitCCMenuView) game.activity.mCCMenuView;
		// tags 1..6: profile, points, more apps, settings, play, cards
		for (int tag = 1; tag <= 6; tag++)
			assertFalse("hidden under the title: " + tag, menu.getChildByTag(tag).getVisible());
		// Leaving the title makes all six menu buttons visible.
		game.toMenu();
		for (int tag = 1; tag <= 6; tag++)
			assertTrue("shown on the menu: " + tag, menu.getChildByTag(tag).getVisible());
		// Counts children under the three passer-by tags together.
		int passersBy = 0;	// one set, started once after the pop-in
		for (org.cocos2d.nodes.CCNode c : menu.getChildren())
			if (c.getTag() == FruitCCMenuView.USER_L || c.getTag() == FruitCCMenuView.USER_R || c.getTag() == FruitCCMenuView.CAR)
				passersBy++;
		assertEquals(6, passersBy);
		// the engine hides the game while the activity is paused
		game.controller.pause();
		assertEquals(android.view.View.INVISIBLE, game.surface().getVisibility());
		game.controller.resume();
		assertEquals(android.view.View.VISIBLE, game.surface().getVisibility());
	}

	@Test
	public void backOnMenuAsksToExit()
	{
		game = GameDriver.start().toMenu();
		// The back key shows a dialog but does not finish the activity by itself.
		game.activity.onBackPressed();
		game.run(100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		assertFalse(game.activity.isFinishing());
		// Only the positive button finishes the activity.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		game.run(100);
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void creditsMessageAddsPointsAndTells()
	{
		game = GameDriver.start().toMenu();
		int before = GamePointManager.sharedManager().gamePoint();
		// Credits of 5 points; the shown alert names the amount gained.
		Muneris.queueMessage(new CreditsMessage(5, ""));
		game.activity.checkMunerisMessage();
		game.run(200);
		assertEquals(before + 5, GamePointManager.sharedManager().gamePoint());
		String shown = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(shown, shown.contains("You have gained 5"));
	}

	@Test
	public void loyaltyCargoSetsTheLoyaltyReward() throws Exception
	{
		game = GameDriver.start().toMenu();
		JSONObject body = new JSONObject("{\"cargo\":{\"xpromoAction\":{\"actionId\":\"Reach_Level_4\","
				+ "\"srcApp\":{\"platform\":\"android\",\"packageName\":\"com.bririfen.google.GarfieldsDinerHawii\"}}}}");
		// The text is empty and only the cargo's xpromoAction is read, giving loyalty 1 and 2 days
		// left before the new staff.
		Muneris.queueMessage(new TextMessage("", body));
		game.activity.checkMunerisMessage();
		game.run(200);
		assertEquals(1, FruitPrettyManager.getPlayerLoyalty());
		assertEquals(2, FruitPrettyManager.getNewStaffRewardDayLeft());
	}
}
