package com.velvovan.dcgt;

public enum OBSTACLE_STATE 
{
	OBSTACLE_HIDDEN,					// this obstacle should not be displayed
	OBSTACLE_AVAILABLE,					// this obstacle is available and should be displayed
	OBSTACLE_SHOWING_FACILITY_UPGRADE,	// this obstacle has just been upgraded and the upgrade message is displayed
	;
	
	/**
	 * Explicit codes keep stored values stable if the constants are reordered.
	 */
	public static int toInt(OBSTACLE_STATE state)
	{
		switch(state)
		{
		case OBSTACLE_HIDDEN: 
			return 0;
		case OBSTACLE_AVAILABLE: 
			return 1;
		case OBSTACLE_SHOWING_FACILITY_UPGRADE: 
			return 2; 
		}
		
		return 0;
	}
	
	public static OBSTACLE_STATE fromInt(int n)
	{
		switch(n)
		{
		case 0: return OBSTACLE_HIDDEN;
		case 1: return OBSTACLE_AVAILABLE;
		case 2: return OBSTACLE_SHOWING_FACILITY_UPGRADE;
		}
		
		// Unknown codes fall back to hidden.
		return OBSTACLE_HIDDEN;
	}
};
