/*
 * Checks the lookup that maps a short name to a class or a layout. It prefers a game-specific
 * variant when one exists and falls back to the given default otherwise. The settings are
 * initialised with the application before each test.
 */
package com.velvovan.dcgt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.bririfen.google.GarfieldsDiner.R;
import com.dalmevia.GarfieldDiner.FruitGameSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameSettingTest {

	@Before
	public void setUp() {
		FruitGameSetting.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void classByNamePrefersTheGameClass() {
		assertEquals("com.dalmevia.GarfieldDiner.FruitPrettyStage",
				GameSetting.getClassByName("PrettyStage", "com.velvovan.prettytemplate.PrettyStage").getName());
		// No game variant exists for this name, so the given default class is returned.
		assertEquals("com.velvovan.dcgt.dailyRewards.NetworkTime",
				GameSetting.getClassByName("NetworkTime", "com.velvovan.dcgt.dailyRewards.NetworkTime").getName());
		// Neither name resolves, so the lookup returns null instead of throwing.
		assertNull(GameSetting.getClassByName("NoSuchView", "com.velvovan.dcgt.NoSuchView"));
	}

	@Test
	public void layoutByNamePrefersTheGameLayout() {
		// AutoLayout returns the game's own profilecell layout in place of the plain one.
		assertEquals(R.layout.fruitprofilecell, GameSetting.AutoLayout("profilecell"));
		assertEquals(R.layout.mapviewcontroller, GameSetting.getLayoutByName("mapviewcontroller"));
	}
}
