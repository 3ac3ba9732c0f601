/*
 * Drives the game from the main menu into stage 1's prepare phase and checks purchases of staff,
 * facilities and obstacles against the stage's money, the game points and the current profile's
 * saved data. A test starts a GameDriver at the menu and may first write a saved diner into a new
 * profile with savedDiner. play() then taps Play and returns the loaded stage. The test taps
 * sprites and the purchase view's buttons, and reads the save back through savedStage and
 * savedEntry. The stage helpers take the stage that play() returns, so play() must come first, and
 * tearDown finishes the driver after each test.
 */
package com.dalmevia.GarfieldDiner;

import static com.dalmevia.GarfieldDiner.GameDriver.field;
import static org.junit.Assert.*;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.FACILITY_STATE;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.prettytemplate.PrettyObstacle;
import com.velvovan.prettytemplate.PrettyStaff;
import com.velvovan.prettytemplate.PrettyStage;


import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Play from the menu into the diner, the prepare phase's purchases, and Back to the menu. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StagePrepareTest
{
	/**
	 * Null until a test starts the driver, which is why tearDown checks it before finishing.
	 */
	private GameDriver game;

	@After
	public void tearDown()
	{
		if (game != null)
			game.finish();
	}

	@Test
	public void playLoadsTheStageRestoredFromTheProfile() throws Exception
	{
		game = GameDriver.start().toMenu();
		// Must run before play() so the loading reads this new current profile; 1234 money tells a
		// restored diner from a fresh one, which holds 500.
		savedDiner(2, 1234, 5);

		PrettyStage stage = play();

		// The loading view is detached once the stage is up.
		assertNull(game.activity.ccloadingview.getParent());
		assertEquals(STAGE_STATE.STAGE_PREPARE, stage.stageState);
		assertEquals(2, stage.mLevel);
		assertEquals(1234, stage.mMoney);
		assertEquals(5, stage.mDay);
		// The top bar's labels must show the restored numbers as text, not only the stage's
		// fields.
		assertEquals("2", label(stage, "mLevelLabel"));
		assertEquals("1234", label(stage, "mMoneyLabel"));
		assertEquals("5", label(stage, "mDayLabel"));
	}

	@Test
	public void upgradingStaffTakesMoneyAndIsSaved() throws Exception
	{
		game = GameDriver.start().toMenu();
		PrettyStage stage = play();
		PrettyStaff waiter = staff(stage, 2);
		assertEquals(1, waiter.getLevel());
		// A fresh diner's starting money, against which the price below is worked out.
		assertEquals(500, stage.mMoney);

		// Tapping a staff sprite in the prepare phase opens the purchase view for its next level.
		game.tapNode(waiter.sprite());
		assertNotNull(stage.purchaseView);
		game.tapNode((CCNode) field(stage.purchaseView, "mPurchaseOKButton"));
		game.run(1000);

		// The waiter's Lv2 costs 300: 500 - 300 = 200, and the profile already holds 200, so the
		// purchase is saved at once.
		assertEquals(200, stage.mMoney);
		assertEquals(2, staff(stage, 2).getLevel());
		assertEquals(200, savedStage().getNSNumber("money").intValue());
		// Saved staff entries live under changes/addStaffs and are matched by their ID.
		assertEquals(2, savedEntry("addStaffs", staff(stage, 2).getId()).getNSNumber("level").intValue());
	}

	@Test
	public void upgradingAFacilityTakesMoneyAndIsSaved() throws Exception
	{
		game = GameDriver.start().toMenu();
		PrettyStage stage = play();
		// Equip puts the facilities into FACILITY_SHOWING_UPGRADE, and only then does tapping the
		// table open its purchase view.
		game.tapXib(28, 42);	// Equip: the facility upgrade bubbles
		PrettyFacility table = facility(stage, 3);
		assertEquals(FACILITY_STATE.FACILITY_SHOWING_UPGRADE, table.getFacilityState());

		game.tapNode(table.sprite());
		game.tapNode((CCNode) field(stage.purchaseView, "mPurchaseOKButton"));
		game.run(1000);

		// The table's Lv2 costs 200: 500 - 200 = 300.
		assertEquals(300, stage.mMoney);
		assertEquals(2, facility(stage, 3).getLevel());
		assertEquals(300, savedStage().getNSNumber("money").intValue());
		assertEquals(2, savedEntry("addFacilities", table.getId()).getNSNumber("level").intValue());
	}

	@Test
	public void buyingAnObstacleTurnsItIntoAFacility() throws Exception
	{
		game = GameDriver.start().toMenu();
		PrettyStage stage = play();
		game.tapXib(28, 42);
		// ID 28 names the obstacle now and the facility after the purchase, which has DNA 3.
		PrettyObstacle crate = stage.findObstacleByID(28);	// the level-1 crate, sold as a table
		game.tapNode(crate.sprite());
		game.tapNode((CCNode) field(stage.purchaseView, "mPurchaseOKButton"));
		game.run(1000);

		// The crate costs 100: 500 - 100 = 400.
		assertEquals(400, stage.mMoney);
		assertNull(stage.findObstacleByID(28));
		assertEquals(3, stage.findFacilityByID(28).getDnaID());
		assertEquals(3, savedEntry("addFacilities", 28).getNSNumber("dnaID").intValue());
		// The saved obstacle list is left with exactly one entry.
		assertEquals(1, ((NSArray) savedStage().getData("changes/addObstacles")).count());
	}

	@Test
	public void backSavesTheStageAndPlayResumesIt() throws Exception
	{
		game = GameDriver.start().toMenu();
		PrettyStage stage = play();
		game.tapNode(staff(stage, 2).sprite());
		game.tapNode((CCNode) field(stage.purchaseView, "mPurchaseOKButton"));
		game.run(1000);

		// Back, at the top left of the prepare screen.
		game.tapXib(22, 302);	// Back
		assertTrue(game.waitForState(PROGRAM_STATE.PROGRAM_MAINMENU_STATE, 10));
		// Runs the engine on after reaching the menu before the saved money is read.
		game.run(3000);
		assertEquals(200, savedStage().getNSNumber("money").intValue());

		// The second Play loads from the save, so the 200 money and the level-2 waiter carry over.
		stage = play();
		assertEquals(STAGE_STATE.STAGE_PREPARE, stage.stageState);
		assertEquals(200, stage.mMoney);
		assertEquals(2, staff(stage, 2).getLevel());
	}

	/** Rules: a purchase is refused when money or points are short, points are taken, and the locked staff cannot be hired. */
	@Test
	public void purchasesAreRefusedWhenShortOrLocked() throws Exception
	{
		game = GameDriver.start().toMenu();
		// 299 is one short of the waiter's 300 price.
		savedDiner(1, 299, 1);
		PrettyStage stage = play();

		game.tapNode(staff(stage, 2).sprite());
		game.tapNode((CCNode) field(stage.purchaseView, "mPurchaseOKButton"));
		game.run(1000);
		// Refused: the money, the level and the saved money are all unchanged.
		assertEquals(299, stage.mMoney);
		assertEquals(1, staff(stage, 2).getLevel());
		assertEquals(299, savedStage().getNSNumber("money").intValue());

		// Cancel closes the view before the next staff sprite is tapped.
		game.tapNode((CCNode) field(stage.purchaseView, "mPurchaseCancelButton"));
		game.run(1000);
		// The staff with DNA 1 is locked: its view has no visible OK button and its level stays 0.
		PrettyStaff irma = staff(stage, 1);
		game.tapNode(irma.sprite());
		assertFalse(((CCNode) field(stage.purchaseView, "mPurchaseOKButton")).getVisible());
		assertEquals(0, irma.getLevel());

		// the cashier helper's Lv2 costs 10 points
		game.tapNode((CCNode) field(stage.purchaseView, "mPurchaseCancelButton"));
		game.run(1000);
		GamePointManager points = GamePointManager.sharedManager();
		// Spends all but 9 points, one short of the 10 asked.
		points.spendGamePoint(points.gamePoint() - 9);
		game.tapNode(staff(stage, 6).sprite());
		game.tapNode((CCNode) field(stage.purchaseView, "mPurchaseOKButton"));
		game.run(1000);
		// A refused points purchase takes none: still 9.
		assertEquals(9, points.gamePoint());
		assertEquals(1, staff(stage, 6).getLevel());
		// With 10 points the same open view's OK now succeeds and leaves 0; the money stays 299
		// because the price is in points.
		points.addGamePoint(1);
		game.tapNode((CCNode) field(stage.purchaseView, "mPurchaseOKButton"));
		game.run(1000);
		assertEquals(0, points.gamePoint());
		assertEquals(2, staff(stage, 6).getLevel());
		assertEquals(299, stage.mMoney);
	}

	/** Taps Play, waits for the stage and taps through the first prepare dialogue if it shows. */
	private PrettyStage play() throws Exception
	{
		// Play on the menu; the state is loading right after the tap, before any frame is run.
		game.tapXib(243, 265);
		assertEquals(PROGRAM_STATE.PROGRAM_LOADING_STATE, game.activity.getCurrentProgramState());
		assertTrue(game.activity.ccloadingview instanceof FruitCCLoadingView);
		// Gives up after a limit of 60 and fails the test if the stage state is not reached.
		assertTrue(game.waitForState(PROGRAM_STATE.PROGRAM_STAGE_STATE, 60));
		game.run(2000);
		PrettyStage stage = game.stage();
		// The prepare dialogue is on screen only while it has a parent; a restored diner may open
		// without it.
		if (stage.dialogueView != null && stage.dialogueView.getParent() != null)
		{
			// Skip ends the dialogue.
			game.tapXib(234, 160);	// Skip
			// the first prepare then gives the one-time update gift
			for (int i = 0; i < 200 && !shown(field(stage, "mGameUpdateMsgView")); i++)
			{
				// Real sleep beside engine time; the loop stops after 200 rounds whether or not
				// the gift appeared.
				Thread.sleep(50);
				game.run(100);
			}
			// Lets the gift view finish appearing before its OK is tapped.
			game.run(1000);
			// its OK (again if it had not yet scaled in)
			for (int i = 0; i < 10 && shown(field(stage, "mGameUpdateMsgView")); i++)
			{
				// The gift's OK; tapped again on the next round while the view is still attached.
				game.tapXib(240, 220);
				game.run(1000);
			}
		}
		// Returned in the prepare phase, with the dialogue and the gift closed.
		return stage;
	}

	private boolean shown(Object view)
	{
		// Null means the view was never made; a made view counts as shown only while it has a
		// parent.
		return view != null && ((CCNode) view).getParent() != null;
	}

	/** A new current profile holding a saved diner: the level-1 layout and these numbers. */
	private void savedDiner(int level, int money, int day)
	{
		// A new profile made current, so the saved diner goes into it alone.
		DCProfile profile = DCProfileManager.sharedManager().createProfile();
		DCProfileManager.sharedManager().setCurrentProfileIndex(profile.index);
		// Gives the saved diner stage 1's level-1 layout from StageDNA; the copy is a new top
		// dictionary holding the same inner objects.
		NSMutableDictionary changes = copy(level1Changes());
		NSMutableDictionary stage1 = new NSMutableDictionary();
		stage1.setObject(changes, "changes");
		stage1.setObject(new NSNumber(level), "level");
		stage1.setObject(new NSNumber(money), "money");
		stage1.setObject(new NSNumber(day), "day");
		NSMutableDictionary stage = new NSMutableDictionary();
		// The paths written here, stage/1 with changes, level, money and day, are the ones
		// savedStage and savedEntry read back.
		stage.setObject("1.3.0", "version");
		stage.setObject(stage1, "1");
		profile.dict().setObject(stage, "stage");
		// Writes the profiles out so the coming load finds this diner.
		DCProfileManager.sharedManager().saveAllProfiles();
	}

	private NSMutableDictionary copy(NSDictionary dict)
	{
		NSMutableDictionary copy = new NSMutableDictionary();
		NSArray keys = dict.allKeys();
		for (int i = 0; i < keys.count(); i++)
			copy.setObject(dict.objectForKey(keys.objectAtIndex(i)), (String) keys.objectAtIndex(i));
		return copy;
	}

	private NSDictionary level1Changes()
	{
		// Stage 1's level-1 layout changes, read from StageDNA.plist.
		return (NSDictionary) PrettyManager.sharedManager().getDNADict("StageDNA.plist").getData("DNADict/1/level/1/changes");
	}

	/** The current profile's saved data of stage 1. */
	private NSDictionary savedStage()
	{
		// Read again on each call, so it sees the latest save.
		return (NSDictionary) DCProfileManager.sharedManager().getCurrentProfile().dict().getData("stage/1");
	}

	private NSDictionary savedEntry(String list, int id)
	{
		// Scans the list for the entry whose "ID" matches; returns null when none does.
		NSArray array = (NSArray) savedStage().getData("changes/" + list);
		for (int i = 0; i < array.count(); i++)
			if (((NSDictionary) array.objectAtIndex(i)).getNSNumber("ID").intValue() == id)
				return (NSDictionary) array.objectAtIndex(i);
		return null;
	}

	private PrettyStaff staff(PrettyStage stage, int dnaID)
	{
		// The first staff member with this DNA id, or null.
		for (PrettyStaff s : stage.mStaffArray)
			if (s.getDnaID() == dnaID)
				return s;
		return null;
	}

	private PrettyFacility facility(PrettyStage stage, int dnaID)
	{
		// The first facility with this DNA id, or null.
		for (PrettyFacility f : stage.mFacilityArray)
			if (f.getDnaID() == dnaID)
				return f;
		return null;
	}

	private String label(PrettyStage stage, String name) throws Exception
	{
		// The text of the named CCLabel_iPhone field of the top menu bar.
		return ((CCLabel_iPhone) field(stage.topMenuBar, name)).text;
	}
}
