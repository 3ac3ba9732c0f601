/*
 * Tests the menu's points button under Robolectric: each test starts at the menu, opens the in-app
 * purchase view by tapping the points button and finding the view in the scene tree, then taps
 * package or earn buttons at xib coordinates. Payment and offer availability are switched through
 * test hooks on Iap and Muneris, which teardown turns off again before finishing the game. Results
 * are read from GamePointManager, the view's labels, the latest alert and the system profile.
 */
package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCGraphicEngine;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.gamepointmanager.GamePointManager;

import java.util.List;

import muneris.android.core.Muneris;
import muneris.android.iap.Iap;
import muneris.android.iap.PurchaseCallback;

import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The menu's points button: the in-app purchase view, buying points, and earning them on the offer wall. */
@RunWith(RobolectricTestRunner.class)
public class PointsTest
{
	private GameDriver game;

	@After
	public void tearDown()
	{
		// The hooks are set on the classes, not on the game, so they outlive game.finish and must
		// be turned off for the next test to start unpaid and without offers.
		Iap.setPaysForTests(false);
		Muneris.setHasOffersForTests(false);
		if (game != null)
			game.finish();
	}

	/**
	 * With payment off the purchase is asked for but never pays: the balance stays the same and
	 * every package button is enabled again.
	 */
	@Test
	public void unpaidPurchaseFailsAndButtonsComeBack()
	{
		game = GameDriver.start().toMenu();
		int before = GamePointManager.sharedManager().gamePoint();
		FruitCCInAppPurchase iap = openPurchaseView();
		String[] packages = { "+100", "+210", "+460", "+1250", "+2750" };
		// Buttons are keyed 1 to 5, so packages[i - 1] pairs with button i; each label is the
		// button's child with tag 1.
		for (int i = 1; i <= 5; i++)
		{
			assertTrue("package " + i, iap.packageButtons.get(i).getVisible());
			assertEquals(packages[i - 1], ((CCLabel_iPhone) iap.packageButtons.get(i).getChildByTag(1)).text);
		}

		game.tapXib(346, 55);	// package 1, +100
		// The registered purchase callback shows the request went out even though it never paid.
		assertTrue("the purchase was asked for", Muneris.callbacks(PurchaseCallback.class).contains(iap._purchaseCallback));
		assertEquals(before, GamePointManager.sharedManager().gamePoint());
		for (int i = 1; i <= 5; i++)
			assertTrue("package " + i + " can be tapped again", iap.packageButtons.get(i).getButtonEnable());
	}

	@Test
	public void paidPurchaseAddsPointsAndSavesThem()
	{
		Iap.setPaysForTests(true);
		game = GameDriver.start().toMenu();
		int before = GamePointManager.sharedManager().gamePoint();
		FruitCCInAppPurchase iap = openPurchaseView();

		game.tapXib(346, 106);	// package 2, +210
		// For example a balance of 500 becomes 710, and the view's label reads "710".
		assertEquals(before + 210, GamePointManager.sharedManager().gamePoint());
		assertEquals("" + (before + 210), iap._ppLabel.text);
		String shown = Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertEquals("You received 210 Garfield Points!", shown);
		for (int i = 1; i <= 5; i++)
			assertTrue(iap.packageButtons.get(i).getButtonEnable());

		// a new launch reads the balance from the profile store
		game.finish();
		// Reaching the menu is not needed: the balance is read from the system profile straight
		// after launch.
		game = GameDriver.start();
		assertEquals(before + 210, DCProfileManager.sharedManager().getSystemProfile().gamePoint);
	}

	@Test
	public void earnPointsOpensTheOfferWallOnlyWhenOffersExist()
	{
		game = GameDriver.start().toMenu();
		FruitCCInAppPurchase iap = openPurchaseView();
		assertFalse("no offers: no earn button", iap._buttonEarnPP.getVisible());
		game.tapXib(155, 253);
		assertFalse(Muneris.takeoverZonesForTests().contains("offers"));
		game.tapXib(450, 30);	// back
		// Lets the view leave before it is opened again with offers turned on.
		game.run(1500);

		Muneris.setHasOffersForTests(true);
		iap = openPurchaseView();
		CCButton earn = iap._buttonEarnPP;
		assertTrue(earn.getVisible());
		game.tapXib(155, 253);
		List<String> zones = Muneris.takeoverZonesForTests();
		assertEquals("offers", zones.get(zones.size() - 1));
	}

	/** Taps the menu's points button and returns the purchase view once it has slid in. */
	private FruitCCInAppPurchase openPurchaseView()
	{
		// This xib point is the menu's points button; a second of game time lets the view slide
		// in.
		game.tapXib(407, 33);
		game.run(1000);
		FruitCCInAppPurchase found = find(DCGraphicEngine.sharedManager().scene(), FruitCCInAppPurchase.class);
		assertNotNull("the purchase view is shown", found);
		return found;
	}

	/** The newest node of a type in the scene's tree. */
	static <T> T find(CCNode node, Class<T> type)
	{
		T found = type.isInstance(node) ? type.cast(node) : null;
		if (node.getChildren() != null)
			for (CCNode child : node.getChildren())
			{
				T inChild = find(child, type);
				if (inChild != null)
					found = inChild;
			}
		return found;
	}
}
