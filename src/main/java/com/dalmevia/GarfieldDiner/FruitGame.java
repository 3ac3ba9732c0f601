/*
 * Sets the base game's class and layout prefixes and the singular and plural game-point names.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.Game;

public class FruitGame extends Game {

	public final int PROFILE_NAME_LENGTH = 15;

	public FruitGame() {
		CLASS_PREFIX = "com.dalmevia.GarfieldDiner.Fruit";
		LAYOUT_PREFIX = "fruit";
		GAMEPOINT_SINGULARNAME = "Garfield Point";
		GAMEPOINT_PLURALNAME = "Garfield Points";

	}

}
