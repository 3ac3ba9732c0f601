/*
 * Drives the main menu under Robolectric through GameDriver, tapping cocos2d nodes or xib
 * coordinates and then checking stored settings, started intents, dialogs and the view stack. Each
 * test keeps its running game in the game field so that end can finish it even after a failed
 * assertion. Restarts go through restartThroughAlert, which replaces that field with a game
 * launched from the restart intent. Views are found by searching the activity's active view list
 * from the top, and private labels and buttons are read by reflection. After each test the
 * singleton managers holding locale-dependent data are released.
 */
package com.dalmevia.GarfieldDiner;

import static com.dalmevia.GarfieldDiner.GameDriver.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.setting.CCSettingView;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.storage.DataManager;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionManager;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionView;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.sound.SoundEngine;
import com.velvovan.text.TextFormatManager;

import java.lang.reflect.Field;
import java.util.List;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** From the menu: its settings, language, HD/SD, links and cards. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenuJobsTest
{
	/**
	 * The running game; restartThroughAlert and the relaunching tests reassign it, so teardown
	 * finishes the newest one.
	 */
	private GameDriver game;

	/**
	 * Runs after every test, passing or failing; the null check covers a test that failed before
	 * its game started.
	 */
	@After
	public void end()
	{
		if (game != null)
			game.finish();
		// the next test's new database has no locale: drop the managers that keep this one's
		Localization.releaseManager();
		TextFormatManager.releaseManager();
		PrettyManager.releaseManager();
		PrettyCardCollectionManager.releaseManager();
	}

	/**
	 * The toggles write their flags to DataManager at once, so a second launch reads them back:
	 * the labels still say OFF and music stays off until its button is tapped again.
	 */
	@Test
	public void settingsSwitchSoundAndMusicAndKeepThemAcrossRestart() throws Exception
	{
		game = GameDriver.start().toMenu();
		FruitCCSettingView settings = openSettings();
		assertEquals("Sound ON", text(field(settings, "soundLabel")));

		// Both flags start on, as the first label check shows, so one tap each turns them off. The
		// default true passed to getBoolForKey makes a missing key read as on, so the checks below
		// pass only if false was really stored.
		tapNode(field(settings, "soundButton"));
		tapNode(field(settings, "musicButton"));
		assertFalse(DataManager.getBoolForKey(CCSettingView.SFX_ENABLE_KEY, true));
		assertFalse(DataManager.getBoolForKey(CCSettingView.BGM_ENABLE_KEY, true));
		assertFalse(SoundEngine.sharedManager().isMusicTrackEnable());
		assertEquals("Sound OFF", text(field(settings, "soundLabel")));
		assertEquals("Music OFF", text(field(settings, "musicLabel")));

		// the info button asks for a customer-service mail
		tapNode(field(settings, "CSButton"));
		// The mail is wrapped in a chooser, so the send intent is read from the chooser's
		// EXTRA_INTENT rather than from the started intent itself.
		Intent chooser = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());

		// the back key closes the view on top
		game.activity.onBackPressed();
		// A second of game time lets the view finish closing before it is expected to be detached.
		game.run(1000);
		assertNull(settings.getParent());

		// A fresh launch; the checks that follow hold only if the settings were stored rather than
		// kept in the old view.
		game.finish();
		game = GameDriver.start().toMenu();
		assertFalse(SoundEngine.sharedManager().isMusicTrackEnable());
		settings = openSettings();
		assertEquals("Sound OFF", text(field(settings, "soundLabel")));
		assertEquals("Music OFF", text(field(settings, "musicLabel")));
		tapNode(field(settings, "musicButton"));
		assertTrue(SoundEngine.sharedManager().isMusicTrackEnable());
		// The default here is false, the opposite of the earlier reads, so the check proves true
		// was stored rather than defaulted.
		assertTrue(DataManager.getBoolForKey(CCSettingView.BGM_ENABLE_KEY, false));
	}

	/**
	 * Choosing a language stores it in the system profile and forces a restart through an alert;
	 * after the restart, labels come from the chosen locale's dictionaries, and tapping the flag
	 * of the locale in use does nothing.
	 */
	@Test
	public void languageIsStoredAndTheGameRestartsReadingThatLocale() throws Exception
	{
		game = GameDriver.start().toMenu();
		assertEquals("Card Collection", Localization.localizingLabel("CARD_COLLECTIONS"));
		FruitCCSettingView settings = openSettings();
		tapNode(field(settings, "languageSettingButton"));
		game.run(1000);
		FruitCCLanguageSettingView languages = topView(FruitCCLanguageSettingView.class);
		CCNode[] flags = (CCNode[]) field(languages, "buttonList");
		// The flag buttons follow the order of getAvailableLocale, so index 5 is checked to be
		// French before its flag is tapped.
		assertEquals("fr", Localization.shareManager().getAvailableLocale()[5]);
		tapNode(flags[5]);

		restartThroughAlert();
		assertEquals("fr", Localization.shareManager().getCurrentLocale());
		// The relaunched game finds the locale in the system profile under currentLocaleKey.
		assertEquals("fr", DCProfileManager.sharedManager().getSystemProfile().dict().getData(Localization.currentLocaleKey));
		// shared/fr/ButtonLocalizedDict.plist comes before shared/ButtonLocalizedDict.plist
		game.tapXib(360, 280);
		game.run(1000);
		PrettyCardCollectionView cards = topView(PrettyCardCollectionView.class);
		assertEquals("Collection de cartes", text(field(cards, "mTitle")));
		game.activity.onBackPressed();
		game.run(1000);

		// the locale in use cannot be chosen again
		settings = openSettings();
		tapNode(field(settings, "languageSettingButton"));
		game.run(1000);
		flags = (CCNode[]) field(topView(FruitCCLanguageSettingView.class), "buttonList");
		// The latest dialog is still the HD suggestion from the menu start; if this tap raised a
		// restart alert, the latest dialog would change.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();	// the HD suggestion
		tapNode(flags[5]);
		game.run(100);
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	/**
	 * The HD suggestion appears only until its neutral button is pressed, which records
	 * MENU_HD_POPUP_KEY; the HD button stores the other resolution and restarts, and the test
	 * switches twice so it ends in the mode it began with.
	 */
	@Test
	public void hdSuggestionOnceAndHdSdSwitchRestarts() throws Exception
	{
		game = GameDriver.start().toMenu();
		// 470x320 (Robolectric's land screen) is larger than the 320x240 "small" limit
		assertFalse(GameUnit.isSmallDevice());
		// The starting mode is recorded so the test holds on either; a tap stores the other one,
		// e.g. true here means "SD" is stored.
		boolean hd = GameUnit.isUsingHD();
		AlertDialog suggestion = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Localization.localizingLabel("MENU_HD_SUGGESTION"), shadowOf(suggestion).getMessage().toString());
		suggestion.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		game.run(100);
		// Every dialog shown so far must be closed after the click, not only the suggestion.
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs())
			assertFalse("the suggestion is shown once", d.isShowing());
		assertNotNull(DCProfileManager.sharedManager().getSystemProfile().dict().getData("MENU_HD_POPUP_KEY"));

		FruitCCMenuView menu = (FruitCCMenuView) game.activity.mCCMenuView;
		tapNode(menu.mHDBtn);
		assertEquals(hd ? "SD" : "HD", DCProfileManager.sharedManager().getSystemProfile().dict().getData("RESOLUTION_KEY"));
		restartThroughAlert();
		assertEquals(!hd, GameUnit.isUsingHD());
		// restartThroughAlert resets the dialog shadow, so only a dialog from the new launch could
		// show here; null proves the stored key kept the suggestion away.
		assertNull("the suggestion is shown only once", ShadowAlertDialog.getLatestAlertDialog());
		// the images and the layout agree on the scale: each button is on the screen, and the switch back works
		menu = (FruitCCMenuView) game.activity.mCCMenuView;
		// Each node's centre is mapped through its parents' positions and scales to surface
		// coordinates and must fall inside the surface's width and height.
		for (String name : new String[] { "mProfileBtn", "mGamePoints", "mMoreAppsBtn", "mSettingBtn", "mPlayBtn", "mCardBtn", "mHDBtn", "mCrossPromoteBtn", "privacyButton", "mRewardsButton" })
		{
			CCNode b = (CCNode) field(menu, name);
			org.cocos2d.types.CGPoint c = GameDriver.world(b, b.getContentSize().width / 2, b.getContentSize().height / 2);
			assertTrue(name + " at " + c.x + "," + c.y, c.x >= 0 && c.x <= game.surface().getWidth() && c.y >= 0 && c.y <= game.surface().getHeight());
		}
		tapNode(menu.mHDBtn);
		restartThroughAlert();
		assertEquals(hd, GameUnit.isUsingHD());
	}

	/**
	 * The privacy button and the promotion's download button each start a VIEW intent for their
	 * page; the promotion view attaches on its button and detaches on its close button.
	 */
	@Test
	public void privacyPolicyAndCrossPromotionOpenTheirPages() throws Exception
	{
		game = GameDriver.start().toMenu();
		tapNode(field(game.activity.mCCMenuView, "privacyButton"));
		Intent policy = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, policy.getAction());
		assertEquals("http://publisher.example/privacy-policy-android/", policy.getDataString());

		FruitCCMenuView menu = (FruitCCMenuView) game.activity.mCCMenuView;
		tapNode(menu.mCrossPromoteBtn);
		// A second of game time lets the promotion view open before its buttons are tapped.
		game.run(1000);
		FruitCCCrossPromoteView promo = menu.mCrossPromoteView;
		assertNotNull(promo.getParent());
		tapNode(promo.mCrossPromoteDownloadBtn);
		Intent store = shadowOf(game.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.bririfen.google.GarfieldsDinerHawii", store.getDataString());
		tapNode(promo.mCrossPromoteCloseBtn);
		game.run(1000);
		assertNull(promo.getParent());
	}

	/**
	 * The card button opens the collection view, whose card count must equal the entries in the
	 * DNADict of CardsCollectionDNA.plist.
	 */
	@Test
	public void cardButtonListsTheCards() throws Exception
	{
		game = GameDriver.start().toMenu();
		game.tapXib(360, 280);
		game.run(1000);
		PrettyCardCollectionView cards = topView(PrettyCardCollectionView.class);
		assertNotNull(cards.getParent());
		int count = PrettyCardCollectionManager.sharedManager().getNumberOfCards();
		assertEquals(((NSDictionary) PrettyManager.sharedManager().getDNADict("CardsCollectionDNA.plist").getData("DNADict")).count(), count);
		// Without this the strip check below could pass on an empty collection.
		assertTrue(count > 0);
		// the strip shows up to six cards at a time
		assertEquals(Math.min(count, 6), ((List<?>) field(cards, "mVisibleCardList")).size());
		assertEquals("Card Collection", text(field(cards, "mTitle")));
		game.activity.onBackPressed();
		game.run(1000);
		assertNull(cards.getParent());
	}

	/* helpers */

	private FruitCCSettingView openSettings()
	{
		// On the menu this xib point opens the settings; a second of game time lets it open before
		// it is looked up.
		game.tapXib(120, 280);
		game.run(1000);
		FruitCCSettingView settings = topView(FruitCCSettingView.class);
		assertNotNull(settings.getParent());
		return settings;
	}

	/** The force-close alert's OK restarts; the launcher's root activity then starts from the menu. */
	private void restartThroughAlert() throws Exception
	{
		// Gives the restart alert time to appear after the tap that asked for it.
		game.run(100);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("the restart alert shows", alert);
		// OK starts the launcher's activity and finishes this one; both are checked before the old
		// game is torn down.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		game.run(100);
		Intent restart = shadowOf(game.activity).getNextStartedActivity();
		assertEquals("the game starts again from its launcher", SplashScreenActivity.class.getName(), restart.getComponent().getClassName());
		assertTrue(game.activity.isFinishing());
		game.finish();
		// Clears the shadow's record so getLatestAlertDialog after the relaunch returns only
		// dialogs of the new game, or null, which the HD test relies on.
		ShadowAlertDialog.reset();
		// The intent captured from the old activity starts the new game, so the relaunch goes
		// through the launcher as a real restart would.
		game = GameDriver.start(restart).toMenu();
	}

	/**
	 * Walks activeViewList from its end, so the most recently added matching view wins; with no
	 * match the test fails naming the type.
	 */
	private <T> T topView(Class<T> type)
	{
		for (int i = game.activity.activeViewList.size() - 1; i >= 0; i--)
		{
			CCStageView view = game.activity.activeViewList.get(i);
			if (type.isInstance(view))
				return type.cast(view);
		}
		throw new AssertionError("no " + type.getSimpleName() + " open");
	}

	/** Taps the surface at the centre of a node, wherever its parents put and scale it. */
	private void tapNode(Object target)
	{
		// A null reflected member fails here with a clear assertion before reaching the driver.
		assertNotNull(target);
		game.tapNode((CCNode) target);
	}
	/**
	 * Reads cocos2d's private CCLabel field string_, where the label keeps its text.
	 */
	private static String text(Object label) throws Exception
	{
		Field f = CCLabel.class.getDeclaredField("string_");
		f.setAccessible(true);
		return (String) f.get(label);
	}
}
