package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.*;

import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.PrettyStaff;
import com.velvovan.prettytemplate.PrettyStage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Boost items (staff boost, wild card, spawn boost): bought while preparing, used during the day. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BoostTest
{
	private GameDriver game;
	private PrettyStage stage;
	private FruitCCStageMenuBar bar;

	@After
	public void tearDown()
	{
		if (game != null)
			game.finish();
	}

	/** Lets a running animation (a boost's activation) end. */
	private void settle()
	{
		// Bounded at 50 steps of 100 ms, at most 5 s, so a stuck animation ends the loop instead
		// of hanging.
		for (int i = 0; i < 50 && stage.isPlayingAnimation; i++)
			game.run(100);
	}

	private int savedCount(String key)
	{
		// Counts are NSNumber entries under ConsumableItem/ in the current profile; a missing key
		// ends in a NullPointerException.
		return ((NSNumber) DCProfileManager.sharedManager().getCurrentProfile().dict().getData("ConsumableItem/" + key)).intValue();
	}

	@Test
	public void buyWhilePreparingUntilMoneyRunsShort() throws Exception
	{
		game = GameDriver.start();
		stage = game.toPreparedStage();
		bar = (FruitCCStageMenuBar) stage.topMenuBar;
		int count = savedCount("StaffBoostCountKey");
		int total = savedCount("StaffBoostCountKey_Total_buy");
		int money = stage.mMoney;
		assertTrue(money >= 100);
		// each purchase costs 100 (ConsumableItem.plist) and adds one item
		int bought = 0;
		// Buys until money drops below one price; for example, 350 money buys three items and
		// leaves 50.
		while (stage.mMoney >= 100)
		{
			game.tapXib(332, 47);	// the staff boost's buy bubble
			game.run(1000);
			assertTrue(bar.mStaffBoostBtn.purchaseView.getVisible());
			game.tapXib(126, 243);	// OK
			game.run(1000);
			bought++;
			assertEquals(money - 100 * bought, stage.mMoney);
			assertEquals(count + bought, savedCount("StaffBoostCountKey"));
		}
		// short of money: OK takes nothing and adds nothing, the view stays open
		game.tapXib(332, 47);
		game.run(1000);
		game.tapXib(126, 243);
		game.run(1000);
		assertEquals(money - 100 * bought, stage.mMoney);
		assertEquals(count + bought, savedCount("StaffBoostCountKey"));
		assertTrue(bar.mStaffBoostBtn.purchaseView.getVisible());
		// The lifetime purchase count rises only with the successful buys, not with the refused
		// one.
		assertEquals(total + bought, savedCount("StaffBoostCountKey_Total_buy"));
	}

	@Test
	public void useBoostsDuringTheDay() throws Exception
	{
		game = GameDriver.start();
		stage = game.toPreparedStage();
		bar = (FruitCCStageMenuBar) stage.topMenuBar;
		game.tapXib(435, 304);	// Next Day
		// Waits up to 10 s for the challenge view to be attached before its OK is tapped.
		for (int i = 0; i < 20 && (stage.questReportView == null || stage.questReportView.getParent() == null); i++)
			game.run(500);	// the new-day banner, then the day's challenge
		game.tapXib(366, 254);	// the day's challenge: OK
		game.run(1500);
		assertEquals(STAGE_STATE.STAGE_STARTED, stage.stageState);
		settle();
		assertFalse(stage.isPlayingAnimation);

		int count = savedCount("StaffBoostCountKey");
		PrettyStaff staff = stage.mStaffArray.elementAt(0);
		float speed = staff.getServiceSpeed();
		game.tapXib(345, 20);	// the staff boost slot
		game.run(200);
		assertEquals(count - 1, savedCount("StaffBoostCountKey"));
		assertEquals(1, savedCount("StaffBoostCountKey_Total_use"));
		assertFalse(stage.isPlayingAnimation);	// the effect waits out the item's delay of 1 s
		game.run(1000);
		assertTrue(stage.isPlayingAnimation);	// the activation animation freezes the stage
		assertFalse(bar.mStaffBoostBtn.getBtnEnable());
		settle();
		assertEquals(0.1f, staff.getServiceSpeed(), 0.001f);
		// Stage time when the staff boost took effect; the end and cooldown checks count from
		// here.
		float used = stage.stageTime;

		// the spawn boost and the wild card run at the same time
		float interval = stage.mFacilityUserGeneratorArray.elementAt(0).getSpawnInterval();
		// The staff boost's animation must be over first, or the tap would land on a frozen stage.
		settle();
		game.tapXib(453, 20);
		for (int i = 0; i < 30 && !stage.isSpawnBoostActive; i++)
			game.run(100);	// the item's delay
		assertTrue(stage.isSpawnBoostActive);
		assertEquals(2.0f, stage.itemMoneyFactor, 0.001f);
		// The spawn interval drops to a quarter, so customers arrive four times as often.
		assertEquals(interval * 0.25f, stage.mFacilityUserGeneratorArray.elementAt(0).getSpawnInterval(), 0.001f);
		settle();
		game.tapXib(400, 20);
		for (int i = 0; i < 30 && !stage.isWildCardActive; i++)
			game.run(100);	// the item's delay
		assertTrue(stage.isWildCardActive);
		// the wild customer waiting at the host stand is let in at a free table, served, and pays
		PrettyFacilityUser wild = null;
		// Looks for up to 6 s for a draggable customer at the facility with DNA ID 1.
		for (int i = 0; i < 60 && wild == null; i++)
		{
			game.run(100);
			for (PrettyFacilityUser u : stage.mFacilityUserArray)
				if (u.canDrag() && u.getFacility() != null && u.getFacility().getDnaID() == 1)
					wild = u;
		}
		assertTrue(wild.isWildCard);
		String bubble = (String) GameDriver.field(GameDriver.field(wild, "mBubbleSprite"), "mSpriteFrameName");
		assertTrue(bubble, bubble.startsWith("bubble_wildcard"));	// its hurry variant once patience runs short
		PrettyFacility table = stage.findFacilityByDNAID(3);
		int money = stage.mMoney;
		game.dragTo(wild, table);
		assertEquals(table, wild.getFacility());
		for (int i = 0; i < 80 && stage.mMoney == money; i++)
			game.run(250);
		assertTrue(stage.mMoney > money);	// nobody else was seated

		// duration 10 s of stage time: the effects end
		while (stage.stageTime < used + 14)
			game.run(500);
		assertEquals(speed, staff.getServiceSpeed(), 0.001f);
		assertFalse(stage.isSpawnBoostActive);
		assertEquals(1.0f, stage.itemMoneyFactor, 0.001f);
		assertEquals(interval, stage.mFacilityUserGeneratorArray.elementAt(0).getSpawnInterval(), 0.001f);
		assertFalse(stage.isWildCardActive);
		assertFalse(bar.mStaffBoostBtn.getBtnEnable());
		// then 20 s of cooldown: the button works again
		while (stage.stageTime < used + 33)
			game.run(500);
		assertTrue(bar.mStaffBoostBtn.getBtnEnable());
	}
}
