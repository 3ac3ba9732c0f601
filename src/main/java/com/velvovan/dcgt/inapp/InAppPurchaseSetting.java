/*
 * Holds store configuration as arrays indexed by package: five Google SKUs and counts, four PayPal
 * titles, IDs and USD prices, and five Amazon SKUs and counts. The constructor fills every field
 * through onConfigureInAppSKUs. The getters return the arrays themselves.
 */
package com.velvovan.dcgt.inapp;

public class InAppPurchaseSetting {
    /*-----------------------------Google In-Apps purchase config------------------------------------*/
    
    /*Currency Name*/
    public String InAppCurrencyName;
    
    /*In App package SKUs when user buy specific amount of money */
    public String[] InAppSKUs;
    public int[] InAppPackageCounts;
    
    public boolean googleCheckOutEnabled;
    
    /*--------------------------PayPal In-Apps purchase config--------------------------*/
    public boolean	papyPalEnable;
    
    public String[] paypalTitle;
    public String[] paypalID;
    public String[] paypalUsd;
    
    /*--------------------------Amazon In-Apps purchase config--------------------------*/
    public boolean	amazonEnable;
    
    public String[] amazonInAppSKUs;
    public int[] amazonInAppPackageCounts;
    
     public InAppPurchaseSetting(){
        this.onConfigureInAppSKUs();
    }
    
    /*-----------------------------Google In-Apps purchase config------------------------------------*/
    
    public void onConfigureInAppSKUs(){
        
        // Calling this again replaces every array with a new one and resets the flags to Google
        // on, PayPal off and Amazon off.
        googleCheckOutEnabled = true;
        papyPalEnable = false;
        amazonEnable = false;
        InAppCurrencyName = "Pet Points";
        
        InAppSKUs = new String[]{
                "com.velvovan.prettyPetSalonHD.petPointsPackage1",
                "com.velvovan.prettyPetSalonHD.petPointsPackage2",
                "com.velvovan.prettyPetSalonHD.petPointsPackage3",
                "com.velvovan.prettyPetSalonHD.petPointsPackage4",
                "com.velvovan.prettyPetSalonHD.petPointsPackage5",
        };
        
        // Index i matches InAppSKUs[i], so petPointsPackage3 gives InAppPackageCounts[2], which is
        // 460 points.
        InAppPackageCounts= new int[]{ 100 , 210, 460, 1250, 3000 };
        
        // Built from the first four counts and the currency name, so index 0 reads "100 Pet
        // Points". Both of those must be set before this line runs.
        paypalTitle = new String[]{ 
                InAppPackageCounts[0]+" "+InAppCurrencyName , 
                InAppPackageCounts[1]+" "+InAppCurrencyName , 
                InAppPackageCounts[2]+" "+InAppCurrencyName , 
                InAppPackageCounts[3]+" "+InAppCurrencyName , 
        };
        
        paypalID = new String[]{ 
                "pet_point_package0" , 
                "pet_point_package1" , 
                "pet_point_package2" , 
                "pet_point_package3" , 
        };
        
        // Prices are strings, one per PayPal entry, in the same order as paypalTitle and paypalID.
        paypalUsd = new String[]{ "1.30" , "2.60" , "5.20" , "13.00" };
        
        amazonInAppSKUs = new String[]{
                "com.velvovan.prettyPetSalonHD.petPointsPackage1",
                "com.velvovan.prettyPetSalonHD.petPointsPackage2",
                "com.velvovan.prettyPetSalonHD.petPointsPackage3",
                "com.velvovan.prettyPetSalonHD.petPointsPackage4",
                "com.velvovan.prettyPetSalonHD.petPointsPackage5",
        };
        
        // These arrays are separate from the Google ones but hold the same values, so editing one
        // does not change the other.
        amazonInAppPackageCounts= new int[]{ 100 , 210, 460, 1250, 3000 };
    }
    /*--------------------------Getter Method--------------------------*/
    public String getInAppCurrencyName(){
        return this.InAppCurrencyName;
    }
    
    /**
     * Returns the stored array, not a copy, so a caller writing into it changes this setting.
     */
    public String[] getInAppSKUs(){
        return this.InAppSKUs;
    }
    
    public int[] getInAppPackageCounts(){
        return this.InAppPackageCounts;
    }
    
    public String[] getPaypalTitle(){
        return this.paypalTitle;
    }
    
    public String[] getPaypalID(){
        return this.paypalID;
    }
    
    public String[] getPaypalUsd(){
        return this.paypalUsd;
    }
    
    public String[] getAmazonInAppSKUs(){
        return this.amazonInAppSKUs;
    }
    
    public int[] getAmazonInAppPackageCounts(){
        return this.amazonInAppPackageCounts;
    }
    
}
