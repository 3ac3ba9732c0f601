/*
 * Registers five point packages with the inherited purchase manager when initDefaultPackages runs.
 * It first sets which store backends are on and resolves one currency label, then builds each
 * InAppPurchasePackage in turn and hands it to putInAppPurchasePackage under its own ID. The
 * running packageID counter ties the packages together: it is the package's ID, its storage key
 * and the source of its payPalID, so each package must be built after the counter is incremented.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.inapp.InAppPurchaseManager;
import com.velvovan.dcgt.inapp.InAppPurchasePackage;

public class FruitInAppPurchaseManager extends InAppPurchaseManager {

	@Override
	public void initDefaultPackages() {
		// Only googleCheckOutEnabled and munerisEnabled are switched on; these are inherited
		// fields read outside this method.
		googleCheckOutEnabled = true;
		payPalEnabled = false;
		amazonEnabled = false;
		munerisEnabled = true;
		
		// The label is resolved once through Localization and shared by all five packages.
		currency = Localization.localizingLabel("Garfield Points");
	
		// Starts at 1 and goes up by one before each later package, so the IDs and keys run 1 to
		// 5.
		int packageID = 1;
		InAppPurchasePackage package1 = new InAppPurchasePackage();
		package1.ID = packageID;
		package1.amazonInAppPackageCounts = 100;
		package1.points = 100;
		package1.currency = currency;
		package1.sku = "android.garfieldsdiner.product1";
		package1.amazonInAppSKU = "amazon.garfieldsdiner.product1";
		
		// The chained assignment gives desc and payPalTitle the same text; for example, 100 points
		// gives "+100".
		package1.desc = package1.payPalTitle = "+" + package1.points;

		// Derived from the ID, so package 1 gets "petPointsPackage1".
		package1.payPalID = "petPointsPackage" + package1.ID;
		
		this.putInAppPurchasePackage(packageID, package1);
		
		// Without this increment the next package would reuse ID 1, its key and its payPalID.
		packageID++;
		InAppPurchasePackage package2 = new InAppPurchasePackage();
		package2.ID = packageID;
		package2.amazonInAppPackageCounts = 210;
		package2.points = 210;
		package2.currency = currency;
		package2.sku = "android.garfieldsdiner.product2";
		package2.amazonInAppSKU = "amazon.garfieldsdiner.product2";

		package2.desc = package2.payPalTitle = "+" + package2.points;

		package2.payPalID = "petPointsPackage" + package2.ID;
		
		this.putInAppPurchasePackage(packageID, package2);
		
		packageID++;
		InAppPurchasePackage package3 = new InAppPurchasePackage();
		package3.ID = packageID;
		package3.amazonInAppPackageCounts = 460;
		package3.points = 460;
		package3.currency = currency;
		package3.sku = "android.garfieldsdiner.product3";
		package3.amazonInAppSKU = "amazon.garfieldsdiner.product3";

		package3.desc = package3.payPalTitle = "+" + package3.points;
		package3.payPalID = "petPointsPackage" + package3.ID;
		
		this.putInAppPurchasePackage(packageID, package3);
		
		packageID++;
		InAppPurchasePackage package4 = new InAppPurchasePackage();
		package4.ID = packageID;
		package4.amazonInAppPackageCounts = 1250;
		package4.points = 1250;
		package4.currency = currency;
		package4.sku = "android.garfieldsdiner.product4";
		package4.amazonInAppSKU = "amazon.garfieldsdiner.product4";
		
		package4.desc = package4.payPalTitle = "+" + package4.points;
		package4.payPalID = "petPointsPackage" + package4.ID;
		
		this.putInAppPurchasePackage(packageID, package4);
		
		packageID++;
		InAppPurchasePackage package5 = new InAppPurchasePackage();
		package5.ID = packageID;
		// Points and amazonInAppPackageCounts match in every package: 100, 210, 460, 1250 and
		// 2750.
		package5.amazonInAppPackageCounts = 2750;
		package5.points = 2750;
		package5.currency = currency;
		package5.sku = "android.garfieldsdiner.product5";
		package5.amazonInAppSKU = "amazon.garfieldsdiner.product5";
		
		package5.desc = package5.payPalTitle = "+" + package5.points;
		package5.payPalID = "petPointsPackage" + package5.ID;
		
		this.putInAppPurchasePackage(packageID, package5);
    	
	}
 }
