package com.dalmevia.GarfieldDiner;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): does what Android does with the launcher activity, under
 * Robolectric. Not part of the test run; run it with -Dtest=Launcher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher
{
	@Test
	public void start() throws Exception
	{
		// the daily-rewards time server's stand-in, on 127.0.0.1
		System.setProperty(com.velvovan.dcgt.dailyRewards.NetworkTime.TIME_URL_PROPERTY, com.velvovan.timeserver.TimeServer.start().url());
		// If the splash starts nothing within about 15 s, the activity is built with a null
		// Intent.
		GameDriver game = GameDriver.start(GameDriver.splash());
		System.out.println("Program state: " + game.activity.getCurrentProgramState() + " (title)");
		// The path is relative to the working directory; target/ is created if missing.
		game.screenshot(new File("target/title.png"));
		game.toMenu();
		System.out.println("Program state: " + game.activity.getCurrentProgramState() + ", menu " + game.activity.mCCMenuView.getClass().getSimpleName()
				+ " shown, profile " + com.velvovan.dcgt.storage.dcprofile.DCProfileManager.sharedManager().getCurrentProfile());
		game.screenshot(new File("target/screen.png"));
		System.out.println("Screenshots: target/title.png, target/screen.png");
		game.finish();
	}
}
