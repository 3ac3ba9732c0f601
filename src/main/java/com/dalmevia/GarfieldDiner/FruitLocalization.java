/*
 * Lists the ten locale codes this app supports and sets "en" as the default for the Localization
 * base class.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.Localization;

public class FruitLocalization extends Localization {

	@Override
	protected void onConfigureLocale() {
		availableLocale = new String[] {"en","zh-Hant","zh-Hans","ko","ja","fr","de","it","es","pt"};
		defaultLocale = "en";
	}
}
