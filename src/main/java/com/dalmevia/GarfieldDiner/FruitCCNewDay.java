/*
 * Gives the inherited new-day screen its image path and nothing else.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.newday.CCNewDay;

public class FruitCCNewDay extends CCNewDay {
	
	@Override
	public void onConfigureImagePaths() 
	{
		newDayPath ="gd_new_day.png";
	}
}
