/*
 * Holds four public string key constants, each with a value equal to its own constant name.
 */
package com.velvovan.dcgt;

public class TapjoyPPASetting {
	public static final String TJ_BUYPP = "TJ_BUYPP";
	public static final String TJ_DAILYBONUS_DAY2 = "TJ_DAILYBONUS_DAY2";
	public static final String TJ_DAILYBONUS_DAY3 = "TJ_DAILYBONUS_DAY3";
	public static final String TJ_DAILYBONUS_DAY4 = "TJ_DAILYBONUS_DAY4";
}
