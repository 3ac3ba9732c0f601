/*
 * Holds the catalogue of point packages for sale and turns a finished purchase into game effects.
 * One cached instance comes from sharedManager, and its constructor fills a map of five packages
 * keyed by ID. Screens look packages up by ID, read the store flags and the currency name, and
 * register a purchase view. gamePointsDidBuy then credits the points, plays a sound, reports to
 * Tapjoy when the amount meets getppabuyPointAmount, refreshes that view and shows an alert.
 * releaseManager drops the cache, so the next sharedManager call builds a new instance.
 */
package com.velvovan.dcgt.inapp;

import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.Localization;
import com.velvovan.dcgt.RootActivity;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSObject;
import com.velvovan.iPhoneToAndroid.UIAlertView;
import com.velvovan.sound.SoundEngine;
import com.tapjoy.TapjoyConnect;

import java.util.HashMap;

public class InAppPurchaseManager 
{
    
    /**
     * Cached shared instance; it is null until the first sharedManager call and again after
     * releaseManager.
     */
    private static InAppPurchaseManager inAppPurchaseManager = null;
    
    //hashMap for inapp package configuration, keyed by package ID
    protected HashMap<Integer , InAppPurchasePackage> _packageHashMap = new HashMap<Integer, InAppPurchasePackage>();
    
    /**
     * Store switches read by the isXxxEnabled getters. initDefaultPackages resets them to these
     * same values, so after construction only the Google flag is on.
     */
    protected boolean googleCheckOutEnabled = true;
    protected boolean payPalEnabled = false;
    protected boolean amazonEnabled = false;
    protected boolean munerisEnabled = false;
    
    protected String currency = "Pet Points";
    
    /**
     * Purchase screen to refresh after a purchase; it stays null until setInAppPurchaseView is
     * called.
     */
    protected CCInAppPurchase mInAppPurchaseView = null;
    
    public InAppPurchaseManager ()
    {
        // This reads NSObject.sharedActivity, so that activity must be set before the first
        // instance is made, or the package-name lookup throws.
        initDefaultPackages();
    }
    
    static public InAppPurchaseManager sharedManager()
    {
        if(inAppPurchaseManager == null)
        {
            // The instance comes from AutoClass.newInstance with the fully qualified class name
            // rather than from new, and is cast back to this type.
            inAppPurchaseManager = (InAppPurchaseManager) AutoClass.newInstance("com.velvovan.dcgt.inapp.InAppPurchaseManager");
        }
        return inAppPurchaseManager;
    }

    static public void releaseManager()
    {
        if (inAppPurchaseManager != null)
        {
            inAppPurchaseManager = null;

        }
    }
    
    /**
     * Builds packages with IDs 1 to 5 and points 100, 210, 460, 1250 and 3000. Each SKU is the
     * lowercased app package name plus ".petpointspackage" and the ID. For com.Example.App and ID
     * 2 that gives com.example.app.petpointspackage2, desc "+210 Pet Points" and PayPal ID
     * petPointsPackage2. Calling this again replaces entries 1 to 5 and leaves other IDs in place.
     */
    public void initDefaultPackages()
    {
        googleCheckOutEnabled = true;
        payPalEnabled = false;
        amazonEnabled = false;
        munerisEnabled = false;
        
        currency = "Pet Points";
        
        String bundleID = NSObject.sharedActivity.getPackageName();
        
        int packageID = 1;
        InAppPurchasePackage inAppPurchasePackage = new InAppPurchasePackage();
        inAppPurchasePackage.ID = packageID;
        // The chained assignment keeps the Amazon count equal to the points. The next two lines do
        // the same for the Amazon SKU and the PayPal title.
        inAppPurchasePackage.amazonInAppPackageCounts = inAppPurchasePackage.points = 100;
        inAppPurchasePackage.currency = currency;
        inAppPurchasePackage.amazonInAppSKU = inAppPurchasePackage.sku = bundleID.toLowerCase()+".petpointspackage"+inAppPurchasePackage.ID;
        inAppPurchasePackage.payPalTitle = inAppPurchasePackage.desc = "+"+inAppPurchasePackage.points + " " + inAppPurchasePackage.currency;
        inAppPurchasePackage.payPalID = "petPointsPackage"+inAppPurchasePackage.ID;
        putInAppPurchasePackage(packageID,inAppPurchasePackage);
        
        packageID++;
        inAppPurchasePackage = new InAppPurchasePackage();
        inAppPurchasePackage.ID = packageID;
        inAppPurchasePackage.amazonInAppPackageCounts = inAppPurchasePackage.points = 210;
        inAppPurchasePackage.currency = currency;
        inAppPurchasePackage.amazonInAppSKU = inAppPurchasePackage.sku = bundleID.toLowerCase()+".petpointspackage"+inAppPurchasePackage.ID;
        inAppPurchasePackage.payPalTitle = inAppPurchasePackage.desc = "+"+inAppPurchasePackage.points + " " + inAppPurchasePackage.currency;
        inAppPurchasePackage.payPalID = "petPointsPackage"+inAppPurchasePackage.ID;
        putInAppPurchasePackage(packageID,inAppPurchasePackage);
        
        packageID++;
        inAppPurchasePackage = new InAppPurchasePackage();
        inAppPurchasePackage.ID = packageID;
        inAppPurchasePackage.amazonInAppPackageCounts = inAppPurchasePackage.points = 460;
        inAppPurchasePackage.currency = currency;
        inAppPurchasePackage.amazonInAppSKU = inAppPurchasePackage.sku = bundleID.toLowerCase()+".petpointspackage"+inAppPurchasePackage.ID;
        inAppPurchasePackage.payPalTitle = inAppPurchasePackage.desc = "+"+inAppPurchasePackage.points + " " + inAppPurchasePackage.currency;
        inAppPurchasePackage.payPalID = "petPointsPackage"+inAppPurchasePackage.ID;
        putInAppPurchasePackage(packageID,inAppPurchasePackage);
        
        packageID++;
        inAppPurchasePackage = new InAppPurchasePackage();
        inAppPurchasePackage.ID = packageID;
        inAppPurchasePackage.amazonInAppPackageCounts = inAppPurchasePackage.points = 1250;
        inAppPurchasePackage.currency = currency;
        inAppPurchasePackage.amazonInAppSKU = inAppPurchasePackage.sku = bundleID.toLowerCase()+".petpointspackage"+inAppPurchasePackage.ID;
        inAppPurchasePackage.payPalTitle = inAppPurchasePackage.desc = "+"+inAppPurchasePackage.points + " " + inAppPurchasePackage.currency;
        inAppPurchasePackage.payPalID = "petPointsPackage"+inAppPurchasePackage.ID;
        putInAppPurchasePackage(packageID,inAppPurchasePackage);

        packageID++;
        inAppPurchasePackage = new InAppPurchasePackage();
        inAppPurchasePackage.ID = packageID;
        inAppPurchasePackage.amazonInAppPackageCounts = inAppPurchasePackage.points = 3000;
        inAppPurchasePackage.currency = currency;
        inAppPurchasePackage.amazonInAppSKU = inAppPurchasePackage.sku = bundleID.toLowerCase()+".petpointspackage"+inAppPurchasePackage.ID;
        inAppPurchasePackage.payPalTitle = inAppPurchasePackage.desc = "+"+inAppPurchasePackage.points + " " + inAppPurchasePackage.currency;
        inAppPurchasePackage.payPalID = "petPointsPackage"+inAppPurchasePackage.ID;
        putInAppPurchasePackage(packageID,inAppPurchasePackage);
    }
    
    public void putInAppPurchasePackage(int key, InAppPurchasePackage inAppPurchasePackage)
    {
        // An existing key is overwritten, so the map holds at most one package per ID.
        _packageHashMap.put(new Integer(key), inAppPurchasePackage);
    }
    
    public InAppPurchasePackage getInAppPurchasePackage(int packageID)
    {
        // Returns null for an ID that was never put.
        return _packageHashMap.get(new Integer(packageID));
    }
    
    public HashMap<Integer , InAppPurchasePackage> getPackageHashMap()
    {
        // Returns the live map, so a caller's changes alter what this manager looks up.
        return _packageHashMap;
    }
    public boolean isGoogleCheckOutEnabled()
    {
        return googleCheckOutEnabled;
    }
    
    public boolean isPayPalEnabled()
    {
        return payPalEnabled;
    }
    
    public boolean isAmazonEnabled()
    {
        return amazonEnabled;
    }
    
    public boolean isMunerisEnabled()
    {
        return munerisEnabled;
    }
    
    public String getCurrencyName()
    {
        return currency;
    }
    
    public int getInAppPackageCounts()
    {
        // This is 5 after initDefaultPackages, plus any other IDs put later.
        return _packageHashMap.size();
    }
    
    /**
     * The points are credited before the view refresh and the alert. The alert title is the string
     * resource named purchase_complete, and its message is the localized IAP_RECEIVED_MSG with the
     * point count formatted in.
     */
    public void gamePointsDidBuy(int points)
    {
        GamePointManager.sharedManager().addGamePoint(points);
        SoundEngine.sharedManager().playSoundEffect("moneyUp.wav");       
        // The threshold from getppabuyPointAmount is 1, so any purchase of 1 point or more is
        // reported, both to Tapjoy and through RootActivity.
        if ( points >= getppabuyPointAmount() )
        {
            TapjoyConnect.getTapjoyConnectInstance().actionComplete("@TAPJOY.PPA.BUYPP@");
            RootActivity.actionComplete("TJ_BUYPP");
        }
        // This step is skipped when no purchase screen has been registered.
        if (mInAppPurchaseView != null)
            mInAppPurchaseView.updatePoints();
        
        UIAlertView alertView = new UIAlertView( GameSetting.getContext().getString(GameSetting.getIdentifier("purchase_complete", "string", NSObject.sharedActivity.getPackageName())), String.format(Localization.localizingLabel("IAP_RECEIVED_MSG"), points), null, "OK" );
        alertView.show();
    }
    
    public int getppabuyPointAmount()
    {
        // Smallest purchase that gamePointsDidBuy reports. The method is public and not final, so
        // a subclass can change it.
        return 1;
    }
    
    public void setInAppPurchaseView (CCInAppPurchase mInAppPurchaseView)
    {
        this.mInAppPurchaseView = mInAppPurchaseView;
    }
    
    public CCInAppPurchase getInAppPurchaseView()
    {
        return mInAppPurchaseView ;
    }
    
    public void lockInAppButtons (boolean lock)
    {
        // A view must be registered first: the field is used without a null check, so calling this
        // before setInAppPurchaseView throws.
        mInAppPurchaseView.lockInAppButtons(lock);
    }
}
