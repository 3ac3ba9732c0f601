package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.*;

import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionManager;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionView;
import com.velvovan.prettytemplate.CardCollection.PrettyCardInformationView;

import java.lang.reflect.Field;

import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Card collection (CardsCollectionDNA.plist): cards unlock by their requirement; the collection and a card's details open from the stage. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardTest
{
	private GameDriver game;
	private FruitPrettyStage stage;

	@After
	public void tearDown()
	{
		if (game != null)
			game.finish();
	}

	private static boolean onScreen(CCNode view)
	{
		// Shown means attached to a parent and visible; a detached node can still report itself
		// visible.
		return view != null && view.getParent() != null && view.getVisible();
	}

	/**
	 * getDeclaredField does not search superclasses, so c must be the class that declares the
	 * field.
	 */
	private Object field(Object o, Class<?> c, String name) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** Taps a node where it is drawn. */
	private void tapNode(CCNode node)
	{
		game.tapNode(node);
	}
	private static int cardLevel(int dnaID)
	{
		return PrettyCardCollectionManager.getCardLevelWithDNAID(dnaID);
	}

	/** Records n completed challenges in the system profile, as the day-end quest report does. */
	private static void completedChallenges(int n)
	{
		NSMutableDictionary stats = new NSMutableDictionary();
		stats.setObject(NSNumber.numberWithInt(n), "DATA_CHALLENGE_COMPLETED");
		// Replaces the whole challenge dictionary in the system profile, so its other entries are
		// dropped.
		DCProfileManager.sharedManager().getSystemProfile().dict().setObject(stats, "DATA_CHALLENGE_DICT_KEY");
	}

	@Test
	public void cardUnlocksByItsRequirementThenBrowse() throws Exception
	{
		game = GameDriver.start();
		stage = (FruitPrettyStage) game.toPreparedStage();
		assertEquals(0, cardLevel(1));	// level:2
		assertEquals(0, cardLevel(2));	// complete_quest:1

		// a purchase view closed while preparing checks the cards: nothing is met yet
		game.tapXib(332, 47);	// the staff boost's buy bubble
		game.run(1000);
		game.tapXib(228, 243);	// Cancel
		game.run(1500);
		assertEquals(0, cardLevel(2));
		// No banner node exists until a card unlocks.
		assertNull(stage.mUnlockCardChar);

		// one challenge completed: the next check unlocks card 2, with the banner
		completedChallenges(1);
		game.tapXib(332, 47);
		game.run(1000);
		game.tapXib(228, 243);
		game.run(500);
		assertEquals(1, cardLevel(2));
		assertEquals(0, cardLevel(1));
		assertTrue(onScreen(stage.mUnlockCardChar));
		assertTrue(stage.isPlayingAnimation);
		// 3 s leaves a margin past the banner's 2 s.
		game.run(3000);	// the banner leaves after 2 s
		assertNull(stage.mUnlockCardChar);
		assertFalse(stage.isPlayingAnimation);

		// the collection opens from the Card button; the first tap on a card selects it, the second shows its details
		game.tapXib(148, 42);
		game.run(1500);
		// mCardView is looked up on FruitPrettyStage because the helper needs the declaring class.
		PrettyCardCollectionView view = (PrettyCardCollectionView) field(stage, FruitPrettyStage.class, "mCardView");
		assertTrue(onScreen(view));
		CCNode card2 = PrettyCardCollectionManager.sharedManager().getCardWithDNAID(2).getSmallPic();
		tapNode(card2);
		game.run(500);
		// After one tap there is still no detail view, because the first tap only selects.
		assertNull(field(view, PrettyCardCollectionView.class, "cardInfoView"));
		tapNode(card2);
		game.run(1500);
		PrettyCardInformationView info = (PrettyCardInformationView) field(view, PrettyCardCollectionView.class, "cardInfoView");
		assertTrue(onScreen(info));
		// The name shown comes from the card data for DNA ID 2.
		assertEquals("Friend 2", field(info, PrettyCardInformationView.class, "cardNameText"));
	}

	@Test
	public void unlockRequirementRules() throws Exception
	{
		game = GameDriver.start();
		stage = (FruitPrettyStage) game.toPreparedStage();
		assertTrue(stage.checkUnlockCondition("level", new NSNumber(1)));
		assertFalse(stage.checkUnlockCondition("level", new NSNumber(2)));
		assertTrue(stage.checkUnlockCondition("staff", new NSNumber(2)));	// hired
		assertFalse(stage.checkUnlockCondition("staff", new NSNumber(1)));	// on the map, not hired
		assertFalse(stage.checkUnlockCondition("staff", new NSNumber(9)));	// not on the map
		assertFalse(stage.checkUnlockCondition("complete_quest", new NSNumber(1)));
		completedChallenges(1);
		assertTrue(stage.checkUnlockCondition("complete_quest", new NSNumber(1)));
		assertFalse(stage.checkUnlockCondition("NA", new NSNumber(0)));	// a card's last level
		assertFalse(stage.checkUnlockCondition("unknown", new NSNumber(0)));
		// an unlocked card whose next level says NA stays where it is
		stage.handleUnlockCard();
		stage.handleUnlockCard();
		assertEquals(1, cardLevel(2));
	}
}
