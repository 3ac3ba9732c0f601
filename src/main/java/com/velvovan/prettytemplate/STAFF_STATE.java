/*
 * Lists a staff member's lifecycle states and maps them to and from the integers 0 to 4, in
 * declaration order. Both mapping methods belong to an instance, so they need some constant to be
 * called on.
 */
package com.velvovan.prettytemplate;

public enum STAFF_STATE {
	STAFF_HIDDEN,
	STAFF_AVAILABLE,
	STAFF_WALKING,
	STAFF_WORKING,
	STAFF_SHOWING_UPGRADE;
	
	public int toInt(STAFF_STATE s) {
		switch (s) {
			case STAFF_HIDDEN:
				return 0;
			case STAFF_AVAILABLE:
				return 1;
			case STAFF_WALKING:
				return 2;
		  	case STAFF_WORKING:
		  		return 3;
		  	case STAFF_SHOWING_UPGRADE:
		  		return 4;
		}
		return -1;
	}
	
	public STAFF_STATE fromInt(int s) {
		switch (s) {
		case 0:
			return STAFF_HIDDEN;
		case 1:
			return STAFF_AVAILABLE;
		case 2:
			return STAFF_WALKING;
	  	case 3:
	  		return STAFF_WORKING;
	  	case 4:
	  		return STAFF_SHOWING_UPGRADE;
	  	// Any integer outside 0 to 4 maps to STAFF_HIDDEN.
	  	default:
	  		return STAFF_HIDDEN;
		}
	}

}
