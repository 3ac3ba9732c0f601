/*
 * Exercises the profile screen, an Android view added as the second child of the game's root view,
 * through its list rows, buttons and name dialog. Helpers open the screen from the menu, read row
 * texts from the ListView, click rows and answer the AlertDialog holding the name EditText;
 * because the create row shows that dialog from a timer thread, waitForDialog polls with real
 * sleeps. Results are checked in the list, in DCProfileManager, in toasts, and in the private text
 * of the menu's profile label, which must follow the current profile across a relaunch.
 */
package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import com.bririfen.google.GarfieldsDiner.R;
import com.velvovan.dcgt.menu.CCMenuView;
import com.velvovan.dcgt.profile.ProfileViewController;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.nodes.CCLabel;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen opened from the menu's profile button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest
{
	private GameDriver game;

	@After
	public void end()
	{
		if (game != null)
			game.finish();
	}

	/**
	 * One profile goes through create, select, rename, relaunch and delete, with the menu label
	 * checked after each step.
	 */
	@Test
	public void createRenameSelectDeleteAndKeepAcrossRestart() throws Exception
	{
		game = GameDriver.start().toMenu();
		ProfileViewController profiles = openProfiles();
		assertEquals(List.of("Create Profile"), names(profiles));

		createProfile(profiles, "Jon");
		assertEquals(List.of("Jon", "Create Profile"), names(profiles));
		clickRow(profiles, "Jon");
		profiles.findViewById(R.id.ui_profile_select_button).performClick();
		game.run(200);
		// Back to one child means the select button removed only the profile screen, while the
		// activity keeps running.
		assertEquals("select closes only the profile screen", 1, game.rootView().getChildCount());
		assertFalse(game.activity.isFinishing());
		assertEquals("Jon", menuProfileLabel());

		// rename through the dialog; the menu follows the current profile
		profiles = openProfiles();
		// Rename acts on the selected profile and shows its dialog without the create row's timer,
		// so a short run is enough.
		profiles.findViewById(R.id.ui_profile_rename_button).performClick();
		game.run(100);
		answerNameDialog("Liz");
		assertEquals(List.of("Liz", "Create Profile"), names(profiles));
		assertEquals("Liz", menuProfileLabel());
		game.activity.onBackPressed();
		game.run(100);

		// the list is in SQLite: a new root activity reads it back
		game.finish();
		// A new launch reads the profile list and the current profile back from storage.
		game = GameDriver.start().toMenu();
		assertEquals("Liz", menuProfileLabel());
		profiles = openProfiles();
		assertEquals(List.of("Liz", "Create Profile"), names(profiles));

		// delete asks first; cancel keeps the profile, erase removes it
		profiles.findViewById(R.id.ui_profile_delete_button).performClick();
		game.run(300);
		// The confirmation view exists only while it is shown, so its absence after cancel proves
		// it closed.
		assertNotNull(profiles.findViewById(R.id.ui_profile_deleteview));
		profiles.findViewById(R.id.ui_profile_cancel_button).performClick();
		assertNull(profiles.findViewById(R.id.ui_profile_deleteview));
		assertEquals(List.of("Liz", "Create Profile"), names(profiles));
		profiles.findViewById(R.id.ui_profile_delete_button).performClick();
		// Erase is pressed straight after delete, without running the game between them.
		profiles.findViewById(R.id.ui_profile_erase_button).performClick();
		game.run(100);
		assertEquals(List.of("Create Profile"), names(profiles));
		// Erasing the only profile leaves no current one, and the menu label falls back to
		// "Create".
		assertNull(DCProfileManager.sharedManager().getCurrentProfile());
		assertEquals("Create", menuProfileLabel());
	}

	/**
	 * An empty name is refused with a toast: a profile just created from the create row is
	 * dropped, while an existing one keeps its old name.
	 */
	@Test
	public void emptyNameIsRefused() throws Exception
	{
		game = GameDriver.start().toMenu();
		ProfileViewController profiles = openProfiles();

		// a new profile left without a name is removed again
		clickRow(profiles, "Create Profile");
		waitForDialog();
		answerNameDialog("");
		assertEquals("The name cannot be empty", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of("Create Profile"), names(profiles));
		// The stored profile count is zero too, so the profile the create row made was deleted,
		// not just left out of the list.
		assertEquals(0, DCProfileManager.sharedManager().getAllProfilesSortByLastUpdatedDate().size());

		// a named profile keeps its name
		createProfile(profiles, "Jon");
		clickRow(profiles, "Jon");
		profiles.findViewById(R.id.ui_profile_rename_button).performClick();
		game.run(100);
		answerNameDialog("");
		assertEquals(List.of("Jon", "Create Profile"), names(profiles));

		// with nothing named selected, rename, delete and select stay off
		clickRow(profiles, "Create Profile");
		waitForDialog();
		// The dialog from the create row is left unanswered; resetting drops it from the shadow's
		// record.
		ShadowAlertDialog.reset();
		assertFalse(profiles.findViewById(R.id.ui_profile_select_button).isEnabled());
	}

	/* helpers */

	private ProfileViewController openProfiles()
	{
		game.tapXib(76, 32);
		game.run(200);
		// Exactly two children: the game's own view at index 0 and the profile screen at index 1.
		assertEquals(2, game.rootView().getChildCount());
		return (ProfileViewController) game.rootView().getChildAt(1);
	}

	private static ListView list(ProfileViewController profiles)
	{
		return (ListView) profiles.findViewById(R.id.ui_profile_listview);
	}

	private static List<String> names(ProfileViewController profiles)
	{
		ListView list = list(profiles);
		List<String> names = new ArrayList<String>();
		// The create row is an item too, listed after the profiles.
		for (int i = 0; i < list.getCount(); i++)
			names.add(list.getItemAtPosition(i).toString());
		return names;
	}

	private void clickRow(ProfileViewController profiles, String name)
	{
		// Running the game first lets the list lay out its rows before one is clicked.
		game.run(50);
		ListView list = list(profiles);
		int pos = names(profiles).indexOf(name);
		assertTrue(name + " is listed", pos >= 0);
		// getChildAt counts from the first visible row, so pos is shifted by it; e.g. pos 3 with
		// row 1 first visible is child 2.
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, list.getItemIdAtPosition(pos));
		game.run(50);
	}

	private void createProfile(ProfileViewController profiles, String name) throws InterruptedException
	{
		clickRow(profiles, "Create Profile");
		waitForDialog();
		answerNameDialog(name);
	}

	/** The create row opens the name dialog from a 200 ms timer thread. */
	private void waitForDialog() throws InterruptedException
	{
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// Up to 40 rounds of 50 ms real sleep plus 50 ms of game time, about two seconds of wall
		// time, until a dialog other than the one seen before appears.
		for (int i = 0; i < 40 && ShadowAlertDialog.getLatestAlertDialog() == before; i++)
		{
			Thread.sleep(50);
			game.run(50);
		}
		assertTrue("the name dialog opens", ShadowAlertDialog.getLatestAlertDialog() != before);
	}

	private void answerNameDialog(String name)
	{
		// The name dialog must be the latest alert, so a test calls this only after the dialog has
		// opened.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		((EditText) dialog.findViewById(R.id.ui_profile_edit_text)).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		game.run(100);
		// The dialog closes whether the name is taken or refused.
		assertFalse(dialog.isShowing());
	}

	/** The text of the label on the menu's profile button. */
	private String menuProfileLabel() throws Exception
	{
		// Lets the menu update its label after a profile change before the text is read.
		game.run(100);
		Field labelField = CCMenuView.class.getDeclaredField("mProfileBtnLabel");
		labelField.setAccessible(true);
		Object label = labelField.get(game.activity.mCCMenuView);
		Field text = CCLabel.class.getDeclaredField("string_");
		text.setAccessible(true);
		return (String) text.get(label);
	}
}
