package com.velvovan.dcgt;

/**
 * The game's class and layout prefixes and point names, set by a game's subclass (FruitGame).
 * The running game takes these from GameSetting instead.
 */
public class Game {

	/**
	 * These are instance fields, unlike the static ones in GameSetting.
	 */
	protected String CLASS_PREFIX;
	protected String LAYOUT_PREFIX;
	protected String GAMEPOINT_SINGULARNAME;
	protected String GAMEPOINT_PLURALNAME;
}
