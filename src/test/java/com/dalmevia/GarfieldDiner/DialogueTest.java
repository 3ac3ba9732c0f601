package com.dalmevia.GarfieldDiner;

import static org.junit.Assert.*;

import com.velvovan.dcgt.PROGRAM_STATE;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.stage.CCStageDialogueView;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableArray;
import com.velvovan.prettytemplate.FACILITY_STATE;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyStage;


import org.cocos2d.nodes.CCNode;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Tutorial and story dialogues (DialogueDNA.plist), from the first prepare phase of level 1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogueTest
{
	private GameDriver game;
	private PrettyStage stage;

	@After
	public void tearDown()
	{
		if (game != null)
			game.finish();
	}

	/**
	 * Same path as toPreparedStage up to the stage, but it leaves the first dialogue on screen:
	 * (243, 265) is Play in the 480x320 layout, and the wait allows up to 60 s of game time.
	 */
	private void enterStage() throws Exception
	{
		game = GameDriver.start().toMenu();
		game.tapXib(243, 265);
		assertTrue(game.waitForState(PROGRAM_STATE.PROGRAM_STAGE_STATE, 60));
		game.run(2000);
		stage = game.stage();
		// (the one-time update gift waits until the dialogue is gone)
		game.run(500);
	}
	/** The lines still queued in the dialogue view (the first is on screen). */
	private NSMutableArray lines() throws Exception
	{
		// Reads the view's private queue by its field name. Renaming that field makes every test
		// here fail with NoSuchFieldException.
		Field f = CCStageDialogueView.class.getDeclaredField("dialogueArray");
		f.setAccessible(true);
		return (NSMutableArray) f.get(stage.dialogueView);
	}

	private boolean facilityShowsUpgrade()
	{
		for (PrettyFacility f : stage.mFacilityArray)
			if (f.getFacilityState() == FACILITY_STATE.FACILITY_SHOWING_UPGRADE)
				return true;
		return false;
	}

	private static boolean onScreen(CCNode view)
	{
		// A node can still be visible after removal, so attachment and visibility are both
		// checked.
		return view.getParent() != null && view.getVisible();
	}

	private Object seen(String key)
	{
		// Keys are "1.1-prepare" and "1.1-skip" as used here. Null means the mark was never
		// stored.
		return DCProfileManager.sharedManager().getCurrentProfile().dict().getData("dialogue/" + key);
	}

	@Test
	public void tutorialShownOnceAdvancedByTapsRunsItsSelectors() throws Exception
	{
		enterStage();
		assertEquals(STAGE_STATE.STAGE_PREPARE, stage.stageState);
		assertTrue(onScreen(stage.dialogueView));
		// Two lines are queued: the one on screen and the one after it.
		assertEquals(2, lines().count());
		assertTrue(((String) ((NSDictionary) lines().objectAtIndex(0)).objectForKey("text")).startsWith("Welcome to the diner"));
		assertEquals("1", seen("1.1-prepare"));	// marked seen as it shows
		// The mark is already stored, so the stage reports no prepare dialogue left to show.
		assertFalse(stage.hasDialogue("prepare"));
		assertFalse(facilityShowsUpgrade());

		// a tap on the dialogue shows the next line, whose selector opens the facility upgrades
		game.tapXib(100, 120);
		game.run(1500);
		assertEquals(1, lines().count());
		assertTrue(((String) ((NSDictionary) lines().objectAtIndex(0)).objectForKey("text")).startsWith("Staff serve the tables"));
		assertTrue(facilityShowsUpgrade());

		// the last tap ends it: its OK selector runs stagePrepare again, which does not show it again
		game.tapXib(100, 120);
		game.run(1500);
		assertFalse(onScreen(stage.dialogueView));
		assertEquals(STAGE_STATE.STAGE_PREPARE, stage.stageState);
		assertFalse(facilityShowsUpgrade());	// stagePrepare went back to the staff bubbles
		// Ending by taps leaves the skip mark unset. Only the Skip button stores it.
		assertNull(seen("1.1-skip"));
	}

	@Test
	public void skipEndsTheDialogueAndMarksTheLevel() throws Exception
	{
		enterStage();
		assertTrue(onScreen(stage.dialogueView));
		// The centre of the 480x320 layout, the same point toMenu taps on the title.
		game.tapXib(240, 160);	// Skip
		game.run(1500);
		assertEquals("1", seen("1.1-skip"));
		assertFalse(onScreen(stage.dialogueView));
		assertEquals(STAGE_STATE.STAGE_PREPARE, stage.stageState);
		assertFalse(stage.hasDialogue("prepare"));
		// a type with no dialogue in StageDNA for this level shows none
		assertFalse(stage.hasDialogue("preStart"));
	}
}
