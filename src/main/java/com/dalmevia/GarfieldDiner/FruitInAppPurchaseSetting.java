/*
 * Fills the inherited InAppPurchaseSetting fields with store SKUs, package counts and PayPal data
 * when onConfigureInAppSKUs runs. The values sit in parallel arrays, so entries with the same
 * index describe the same package.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.inapp.InAppPurchaseSetting;

public class FruitInAppPurchaseSetting extends InAppPurchaseSetting {

	@Override
	public void onConfigureInAppSKUs() {
		googleCheckOutEnabled = true;
		papyPalEnable = false;
		amazonEnable = false;

		// Set before paypalTitle, because each title is built from this name.
		InAppCurrencyName = "Hello Kitty Points";
    	InAppSKUs = new String[]{"com.sanriodigital.android.hellokittybeautysalon.product01","com.sanriodigital.android.hellokittybeautysalon.product02","com.sanriodigital.android.hellokittybeautysalon.product03","com.sanriodigital.android.hellokittybeautysalon.product04", "com.sanriodigital.android.hellokittybeautysalon.product05"};
    	// Five counts, one for each position in InAppSKUs.
    	InAppPackageCounts = new int[]{100,210,460,1250, 3000};
    	// Each title is a count, a space and the currency name. The array has four entries,
    	// matching paypalID and paypalUsd.
    	paypalTitle = new String[]{100 + " " + InAppCurrencyName, 210 + " " + InAppCurrencyName, 460 + " " + InAppCurrencyName, 1250 + " " + InAppCurrencyName};
    	paypalID = new String[]{"pet_point_package0", "pet_point_package1", "pet_point_package2", "pet_point_package3"};
    	paypalUsd = new String[]{"1.30", "2.60", "5.20", "13.00"};
    	
    	amazonInAppSKUs = new String[]{
    			"com.velvovan.prettyPetSalonHD.petPointsPackage1","com.velvovan.prettyPetSalonHD.petPointsPackage2","com.velvovan.prettyPetSalonHD.petPointsPackage3","com.velvovan.prettyPetSalonHD.petPointsPackage4","com.velvovan.prettyPetSalonHD.petPointsPackage5"};
    	// Holds the same five counts as InAppPackageCounts, by position.
    	amazonInAppPackageCounts = new int[]{100,210,460,1250, 3000};

	}
}
