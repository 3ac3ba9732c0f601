/*
 * Tags for action kinds; the alpha, move, rotate and scale actions set theirs.
 */
package com.velvovan.viewanim;

public enum ActionType {
	MOVE,
	SCALE,
	ROTATE,
	ALPHA,
	DELAY,
	CALLBACK,
	HIDE,
	ENABLE
}
