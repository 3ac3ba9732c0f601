/*
 * Fills the static GameSetting fields for this game: prefixes, point names, starting coins, day
 * length, daily rewards, HD/LD asset detection sizes and resolution preference. The context is
 * stored last.
 */
package com.dalmevia.GarfieldDiner;

import android.content.Context;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.utilities.Utilities;

public class FruitGameSetting extends GameSetting {

	public static final int	PROFILE_NAME_LENGTH	= 15;

	public static void init(Context ctx) {
		CLASS_PREFIX = "com.dalmevia.GarfieldDiner.Fruit";
		LAYOUT_PREFIX = "fruit";
		setGamePointName("Garfield Point", "Garfield Points");
		BEGINING_FREE_COINS = 50;
		TIME_OF_ONE_DAY = 150;
		USING_DAILY_REWARDS = true;
		DETECT_HD = true;
		USING_HD_ASSETS = true;
		DEFINED_HD_WIDTH = 800;
		DEFINED_HD_HEIGHT = 480;
		DEFINED_HD_MEMORY = 300000.f;
		DETECT_LD = false;
		USING_LD_ASSETS = false;
		DEFINED_LD_WIDTH = 320;
		DEFINED_LD_HEIGHT = 240;
        USING_USER_PREFER_RESOLUTION =  !Utilities.isKindleFire();

		// The context is stored only after every static field above is assigned.
		setContext(ctx);
	}

}
