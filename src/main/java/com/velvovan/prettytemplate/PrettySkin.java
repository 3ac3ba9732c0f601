/*
 * Describes a purchasable skin stored in SkinDNA.plist under
 * DNADict/<category>/<type>/skin/<dnaID>. The constructor reads the skin's prices, image, shop
 * icon, unlock level and new flag once, and uses defaults for any key that is missing. Inventory
 * is kept per profile in the current profile's dictionary at
 * stage/skin/<category>/<type>/<imageName>/inventory. Every write to the inventory saves all
 * profiles. The purchase bubble is looked up by category and type only, so all skins of one type
 * share it.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;

public class PrettySkin extends PrettyObject {
	
    public String getPurchaseBubble()
    {
        // There is no "skin" or dnaID segment in this path, so every skin of the same category and
        // type gets the same bubble.
        String bubble = (String)PrettyManager.sharedManager().getDNADict("SkinDNA.plist").getData("DNADict"+"/"+mCategory+"/"+mType+"/" + "purchaseBubble");
        if (bubble == null)
            return null;
        return bubble;
    }
    
    public int getDnaID()
    {
        return mDnaID;
    }
    public int getPurchaseMoney()
    {
        return mPurchaseMoney;
    }
    public int getPurchaseGamePoint()
    {
        return mPurchaseGamePoint;
    }
    public String getCategory()
    {
        return mCategory;
    }
    public int getType()
    {
        return mType;
    }
    
    public String getImageName()
    {
        return mImageName;
    }
    
    public String getShopIconName()
    {
        return mShopIconName;
    }

    /**
     * Returns 0 when there is no current profile or no stored value; otherwise it caches the
     * stored value in mInventory and returns it. When the key is missing, mInventory itself is
     * left untouched.
     */
    public int getInventory()
    {
        DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
        if (profile != null)
        {
            // For example, category "c", type 2 and image "p.png" give the key
            // "stage/skin/c/2/p.png/inventory".
            if(profile.dict().getData("stage" +  "/" + "skin" +  "/" + mCategory +"/" + mType + "/" + mImageName + "/" + "inventory") == null)
                return 0;
            mInventory = profile.dict().getNSNumber("stage" +  "/" + "skin" +  "/" + mCategory +"/" + mType + "/" + mImageName + "/" + "inventory").intValue();
        }
        else
            mInventory = 0;
        return mInventory;
    }
    
    public int getUnlockLevel()
    {
        return mUnlockLevel;
    }
    
    public boolean getIsNew()
    {
        return mIsNew;
    }

    /**
     * The cached mInventory is always updated, but the value is persisted only when a current
     * profile exists. The profile's "stage" dictionary must already exist, because only the levels
     * below it are created when missing.
     */
    public void setInventory(int pInventory)
    {
        mInventory = pInventory;
        DCProfile profile = DCProfileManager.sharedManager().getCurrentProfile();
        if (profile != null)
        {
            NSMutableDictionary stageDict = (NSMutableDictionary)profile.dict().getData("stage");
            NSMutableDictionary skinDNADict = (NSMutableDictionary)stageDict.getData("skin");
            // Each missing level is created empty. The chain is then linked back upward from the
            // item to "stage", so new dictionaries end up attached.
            if(skinDNADict == null)
                skinDNADict =  new NSMutableDictionary();
            NSMutableDictionary skinCategoryDict = (NSMutableDictionary)skinDNADict.getData(mCategory);
            if(skinCategoryDict == null)
                skinCategoryDict = new NSMutableDictionary();
            NSMutableDictionary skinTypeDict = (NSMutableDictionary)skinCategoryDict.getData(Integer.toString(mType));
            if(skinTypeDict == null)
                skinTypeDict = new NSMutableDictionary();
            NSMutableDictionary itemDict = (NSMutableDictionary)skinTypeDict.getData(mImageName);
            if(itemDict == null)
                itemDict = new NSMutableDictionary();
            // The count is stored as a float number, and getInventory reads it back with intValue.
            itemDict.setObject(NSNumber.numberWithFloat(pInventory), "inventory");
            skinTypeDict.setObject(itemDict, mImageName);
            skinCategoryDict.setObject(skinTypeDict, Integer.toString(mType));
            skinDNADict.setObject(skinCategoryDict, mCategory);
            stageDict.setObject(skinDNADict, "skin");
            profile.dict().setObject(stageDict, "stage");
            // Every inventory change writes all profiles, not only the current one.
            DCProfileManager.sharedManager().saveAllProfiles();
        }
    }

    protected String mCategory;
    protected int mType;
    protected int mDnaID;
    
    //--------------------------------------------------------------------------------------------
	//  Variables
	//--------------------------------------------------------------------------------------------
    protected int mPurchaseMoney;
    protected int mPurchaseGamePoint;
    protected String mImageName;
    protected String mShopIconName;
    protected int mInventory;
    protected int mUnlockLevel;
    protected boolean mIsNew;
    public PrettySkin()
    {
        mCategory = "";
        mType = 0;
        mDnaID = 0;
        mPurchaseMoney = 0;
        // A game-point price of 50 applies whenever the DNA entry has no gamePoint key.
        mPurchaseGamePoint = 50;
        mImageName = "";
        mShopIconName = "";
        mInventory = 0;
        mUnlockLevel = 0;
        mIsNew = false;
    }
    
    /**
     * All fields are first reset to the same defaults as the no-argument constructor. If the DNA
     * entry is missing, the skin keeps an empty image and the default prices.
     */
    public PrettySkin(String category, int type, int dnaID)
    {
        mCategory = "";
        mType = 0;
        mDnaID = 0;
        mPurchaseMoney = 0;
        mPurchaseGamePoint = 50;
        mImageName = "";
        mShopIconName = "";
        mInventory = 0;
        mUnlockLevel = 0;
        mIsNew = false;
        mCategory = category;
        mType = type;
        mDnaID = dnaID;
        
        // For example, category "c", type 2 and dnaID 5 read "DNADict/c/2/skin/5".
        NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("SkinDNA.plist").getData("DNADict"+"/"+mCategory+"/"+mType+"/"+"skin"+"/"+mDnaID);
        if (dnaDict != null)
        {
            mImageName = (String)dnaDict.getData("pic");
            if (dnaDict.getData("gamePoint") != null)
               mPurchaseGamePoint = dnaDict.getNSNumber("gamePoint").intValue();
            if(dnaDict.getData("money") != null)
               mPurchaseMoney = dnaDict.getNSNumber("money").intValue();
            // When the DNA entry has no shopIcon, the shop icon falls back to the skin image.
            if(dnaDict.getData("shopIcon") != null)
                mShopIconName = (String)dnaDict.getData("shopIcon");
            else
                mShopIconName = mImageName;
            if(dnaDict.getData("unlockLevel") != null)
                mUnlockLevel = dnaDict.getNSNumber("unlockLevel").intValue();
            
            // The result of getNSNumber is used both as the presence test and as the value.
            if(dnaDict.getNSNumber("isNew") != null)
                mIsNew = dnaDict.getNSNumber("isNew").boolValue();
        }
    }
}
