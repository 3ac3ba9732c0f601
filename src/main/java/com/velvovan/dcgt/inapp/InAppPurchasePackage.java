/*
 * Plain data for one point package. desc, payPalTitle and the Amazon fields copy earlier
 * initializers once, so later changes to points or sku don't reach them.
 */
package com.velvovan.dcgt.inapp;

public class InAppPurchasePackage 
{
    public int ID = 1;
    
    public String currency = "Pet Points";
    public int points = 100;
    
    public String sku = "com.velvovan.prettyPetSalonHD.petPointsPackage1";
    public String desc = "+"+points + " " + currency;
    
    public String payPalTitle = desc;
    public String payPalID = "pet_point_package1";
    
    public String amazonInAppSKU = sku;
    public int amazonInAppPackageCounts = points;
    
  
}
