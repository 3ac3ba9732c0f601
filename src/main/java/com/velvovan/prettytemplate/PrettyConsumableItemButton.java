/*
 * Wires one consumable-item button to the stage, the shared PrettyConsumableItemController and a
 * purchase view. Prices, pack size and whether the view closes after buying are read once from
 * this item's entry in ConsumableItem.plist in the constructor. During STAGE_PREPARE a click opens
 * the purchase view. During play a click spends one stored item, builds the item through
 * createItemInstance and hands it to the controller's timeline as a waiting OperationItem.
 * Subclasses supply getItemKey, which names the stored counter, and createItemInstance; the item's
 * cooldownEnd later re-enables this button and clears mItemDelegate.
 */
package com.velvovan.prettytemplate;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.STAGE_STATE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStagePurchaseView;
import com.velvovan.gamepointmanager.GamePointManager;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.sound.SoundEngine;

import org.cocos2d.opengl.CCBitmapFontAtlas;

public class PrettyConsumableItemButton {

    protected String                       mCharMapPath;
    protected String                       mSmallCharMapPath;
    protected String                       mNameInDict;//DNADict/ConsumableItem name
    protected DCSprite                     mBtn;
    protected CCBitmapFontAtlas            mCountLabel;
    /**
     * Operation created by the last use; set in useItemOnClick and cleared through
     * clearItemDelegate, which the item's cooldownEnd calls when its cooldown is over.
     */
    protected OperationItem                mItemDelegate;
    protected boolean                      mBtnEnable;
    protected int                          mSoundEffectStreamId;
    protected int                          mRequiredMoney;
    protected int                          mRequiredGamePoint;
    protected PrettyStage                  mStage;
    protected int                          mItemPurchaseCount;
    protected boolean                      mWillPurchaseViewClose;
    /**
     * Set by purchaseOnClick; purchaseOKCallBack hides it only when it is non-null and
     * mWillPurchaseViewClose is true.
     */
    public CCStagePurchaseView purchaseView;

    public boolean getBtnEnable(){
        return mBtnEnable;
    }
    public void setBtnEnable(boolean enable){
        mBtnEnable = enable;
    }

    public PrettyConsumableItemButton(DCSprite btn,CCBitmapFontAtlas countLabel,PrettyStage pStage, String pNameInDict)
    {
        // The HD branch picks the larger bitmap fonts; both font paths are set only here.
        if(GameUnit.isUsingHD() )
        {
            mCharMapPath = "arial18.fnt";
            mSmallCharMapPath = "arial16.fnt";
        }
        else
        {
            mCharMapPath = "arial12.fnt";
            mSmallCharMapPath = "arial9.fnt";
        }
        mBtn = btn ;
        mNameInDict = pNameInDict;
        mCountLabel = countLabel;
        // getItemKey runs inside this constructor, so a subclass override runs before that
        // subclass's own fields are initialised and must not depend on them. The controller seeds
        // a missing counter with 5 on this first read.
        int itemCount = PrettyConsumableItemController.sharedManager().getItemCount(this.getItemKey());
        mCountLabel.setString(Integer.toString(itemCount));
        mItemDelegate = null;
        mStage = pStage;
        mBtnEnable = true;
        mSoundEffectStreamId = -1;
        NSDictionary iDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("ConsumableItem.plist").getData("DNADict/"+mNameInDict);
        // Missing plist entries fall back to defaults: no money cost, no game point cost, one item
        // per purchase, and the view closes after buying.
        mRequiredMoney = ((NSNumber)iDict.objectForKey("money",NSNumber.numberWithInt(0L))).intValue();
        mRequiredGamePoint =  ((NSNumber)iDict.objectForKey("gamepoint",NSNumber.numberWithInt(0L))).intValue();
        mItemPurchaseCount = ((NSNumber)iDict.objectForKey("purchaseCount",NSNumber.numberWithInt(1L))).intValue();
        mWillPurchaseViewClose = ((NSNumber)iDict.objectForKey("willPurchaseViewClose",NSNumber.numberWithBoolean(true))).boolValue();
    }

    public void update()
    {
        if( mItemDelegate==null )
        {

        }
    }

    public void buttonOnClick()
    {
        // Clicks are ignored unless the stage enables consumable items; in the prepare state they
        // buy, in any other state they use.
        if( mStage.isUsingConsumableItem==true )
        {
            if( mStage.stageState==STAGE_STATE.STAGE_PREPARE )
            {
                //Open Purchase Panel
                purchaseOnClick();
            }
            else
            {
                int itemCount = PrettyConsumableItemController.sharedManager().getItemCount(this.getItemKey());
                // With an empty stock a click during play does nothing.
                if( itemCount>0 )
                {
                    useItemOnClick();
                }
            }
        }
    }

    public void purchaseOnClick()
    {
        NSDictionary iDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("ConsumableItem.plist").getData("DNADict/"+mNameInDict);

        purchaseView = (CCStagePurchaseView)AutoClass.newInstance("com.velvovan.dcgt.stage.CCStagePurchaseView");
        purchaseView.setStageViewController(this.mStage.stageViewController);
        purchaseView.setConsumableItemButton(this);
        purchaseView.withDimBackGroundShown(true);
        purchaseView.setPurchaseViewTitle("Buy", (String)iDict.getData("ItemImageName"), (String)iDict.getData("itemName"), (String)iDict.getData("desc"), mRequiredMoney, mRequiredGamePoint);
        purchaseView.showView();
    }

    public void useItemOnClick()
    {
        String clickSoundEffect = "click.ogg";
        this.setBtnEnable(false);
        SoundEngine.sharedManager().playSoundEffect(clickSoundEffect);

        // The count is lowered and saved before the effect starts. The new operation is built from
        // the current stage time in the EFFECT_WAIT state, and the controller's update moves it on
        // from there.
        PrettyConsumableItemController.sharedManager().addItemCountForKey(this.getItemKey(), -1);
        int itemCount = PrettyConsumableItemController.sharedManager().getItemCount(this.getItemKey());
        mCountLabel.setString(Integer.toString(itemCount));
        PrettyConsumableItem  item = this.createItemInstance();
        OperationItem itemOp       = new OperationItem(item,mStage.stageTime,EFFECT_TYPE.EFFECT_WAIT);
        PrettyConsumableItemController.sharedManager().useItem(itemOp);

        mItemDelegate = itemOp;
    }

    /**
     * Subclasses return their own item type here; the base item reads delay, duration and cooldown
     * from the same plist entry.
     */
    public PrettyConsumableItem createItemInstance(){
        //override by sub class
        return new PrettyConsumableItem(mStage,this);
    }

    public void purchaseOKCallBack()
    {
        // Costs of zero or less are not charged. The stored count then grows by
        // mItemPurchaseCount, and the label is refreshed from the saved value.
        if( mRequiredMoney>0 )
            mStage.addMoney(-1*mRequiredMoney);

        if( mRequiredGamePoint > 0 )
            GamePointManager.sharedManager().spendGamePoint(mRequiredGamePoint);

        PrettyConsumableItemController.sharedManager().addItemCountForKey(this.getItemKey(), mItemPurchaseCount);
        int itemCount = PrettyConsumableItemController.sharedManager().getItemCount(this.getItemKey());
        mCountLabel.setString(Integer.toString(itemCount));
        if( mWillPurchaseViewClose && purchaseView!=null )
            purchaseView.hideView();
        SoundEngine.sharedManager().playSoundEffect("moneyUp.ogg");
    }

    /**
     * Subclasses return the counter name for this item; the controller uses the same key for the
     * count, the purchase and use totals, and the logged events.
     */
    public String getItemKey()
    {//override by sub class
        return "";
    }

    public void clearItemDelegate()
    {
        mItemDelegate=null;
    }

    /**
     * Re-reads the stored count, for cases where it changed without this button's involvement.
     */
    public void updateItemCountLable(){
        int itemCount = PrettyConsumableItemController.sharedManager().getItemCount(this.getItemKey());
        mCountLabel.setString(Integer.toString(itemCount));
    }

    @Override
    protected void finalize() throws Throwable{
        mCountLabel = null;
        mBtn = null;
        super.finalize();
    }
}
