package com.velvovan.dcgt.gamesystem;

//How does the object display the bubble
public enum GAMEOBJECT_BUBBLESTYLE {
	GAMEOBJECT_BUBBLESTYLE_ONESHOT,	//bubble animation only play one times
	/**
	 * Spelled GANEOBJECT. Any reference must use this exact name.
	 */
	GANEOBJECT_BUBBLESTYLE_LOOPSHIFT,	//bubble display in loop with a upper-lower shift motion
	GAMEOBJECT_BUBBLESTYLE_LOOPROTATE,	//bubble rotate in loop
	GAMEOBJECT_BUBBLESTYLE_LOOPSCALE, //game bubble scale in loop (scale < min, scale > max, then scale < min) min < max
	GAMEOBJECT_BUBBLESTYLE_LOOPSCALE_HIGHSPEED //game bubble scale very fast in loop (scale < min, scale > max)
}
