/*
 * A splash screen that names GarfieldDinerActivity as the activity to open next and supplies the
 * splash layout.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.PrettySplashScreen;
import com.bririfen.google.GarfieldsDiner.R;

public class SplashScreenActivity extends PrettySplashScreen {	
	@Override
	public Class getRootActiviClass() {
		return GarfieldDinerActivity.class;
	}
	@Override
	public int getContentView() {
		return R.layout.splash;
	}
}
