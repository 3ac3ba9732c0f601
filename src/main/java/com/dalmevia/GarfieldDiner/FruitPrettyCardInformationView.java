/*
 * Card detail view for one card, chosen by DNA ID. onConfigureImagePaths looks the card up and
 * picks unlocked art and text when its level is above zero; otherwise it picks lock art, the text
 * "LOCKED" and no back description. setupBackground adds a rotated frame sprite to both the front
 * node (fontNode) and the back node, using the path chosen earlier. setupBackDescLabel adds the
 * back text only when both the text and its format are present. cardFramePath must therefore be
 * set by onConfigureImagePaths before setupBackground runs.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionContainer;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionManager;
import com.velvovan.prettytemplate.CardCollection.PrettyCardInformationView;
import com.velvovan.text.TextFormatManager;

public class FruitPrettyCardInformationView extends PrettyCardInformationView {

	public FruitPrettyCardInformationView()
	{
		super();	}
	
	public FruitPrettyCardInformationView(int dnaID) {
		super(dnaID);
	}	
	 /**
	  * Set in onConfigureImagePaths according to the lock state, and read by setupBackground for
	  * both frames.
	  */
	 protected String cardFramePath;//png
	 protected DCSprite cardFrame;
	 /**
	  * A second sprite for the back node, because one cocos2d node can have only one parent.
	  */
	 protected DCSprite backViewCardFrame;
	
	@Override
	protected void onConfigureImagePaths() {
		 
         // The result is used without a null check, so every mDNAID this view is built with needs
         // a matching card.
         PrettyCardCollectionContainer card = PrettyCardCollectionManager.sharedManager().getCardWithDNAID(mDNAID);
         
         // A level above zero counts as unlocked; zero or below falls to the locked branch.
         if (card.getLevel()>0)
         {
             // DNA image
             mCardNameContainerPath = "gd_card_title.png";
        	 cardNameText = card.getCharName();
             mBGImagePath = card.getCharPicName();
             
             mUnlockReqBoxPath = "gd_card_border.png";
             
             mBackBGImagePath = card.getBackViewBGPicName();
             mBackBGBorderPath = "gd_card_info.png";
             mBackDescText = card.getBackViewDesc();
             
             cardFramePath = "gd_card_border2.png";
             
         }
         else
         {
             mCardNameContainerPath = "gd_card_lock_title.png";
             cardNameText = "LOCKED";
             mBGImagePath = "gd_card_lock.png";
             mUnlockReqBoxPath = "gd_card_lock_border.png";
             mBackBGImagePath = "gd_card_lock.png";
             // With a null description, setupBackDescLabel skips the back label for locked cards.
             mBackBGBorderPath = null;
             mBackDescText = null;
             
             cardFramePath = "gd_card_lock_border2.png";
         }
         
         // The flip and close buttons use the same images whether the card is locked or not.
         mFlipButtonPath = "gd_card_turn.png";
         mCloseButtonPath = "gd_card_close.png";
         
         // Unlock text is set in both branches, so a locked card still shows what it needs.
         mUnlockReqBoxText = getUnlockTextWithCard(card);

    	  mUnlockReqBoxTextFormat = TextFormatManager.sharedManager().getTextFormat("card_unlock_req");
    	  mCardNameTextFormat = TextFormatManager.sharedManager().getTextFormat("card_char_name");
    	  mBackDescTextFormat = TextFormatManager.sharedManager().getTextFormat("card_collection_desc");
	}
	
    @Override
    public void setupBackground()
    {
    	super.setupBackground();
    	
    	// The front and back frames share one path, so both faces get the same border.
    	cardFrame = new DCSprite(cardFramePath);

    	cardFrame.setAnchorPoint(0.5f,0.5f);    	
    	// Centred on the device screen, scaled to it, and turned 270 degrees like the back
    	// description label.
    	cardFrame.setPosition(GameUnit.getDeviceScreenSize().width/2f,GameUnit.getDeviceScreenSize().height/2f);
    	willScaleToScreenSize(cardFrame,true);
    	cardFrame.setRotation(270f);
    	
    	fontNode.addChild(cardFrame,1);

    	backViewCardFrame = new DCSprite(cardFramePath);

    	backViewCardFrame.setAnchorPoint(0.5f,0.5f);    	
    	backViewCardFrame.setPosition(GameUnit.getDeviceScreenSize().width/2f,GameUnit.getDeviceScreenSize().height/2f);
    	willScaleToScreenSize(backViewCardFrame,true);
    	backViewCardFrame.setRotation(270f);
    	
    	backNode.addChild(backViewCardFrame,1);
    }
    
	@Override
	public void setupBackDescLabel()
	{
		if(mBackDescTextFormat!=null && mBackDescText!=null)
		{
			// Newlines become spaces, so "A\nB" is shown as "A B".
			mBackDescText = mBackDescText.replaceAll("\n", " ");
			mBackDesc = new CCLabel_iPhone(mBackDescText,mBackDescTextFormat);
			mBackDesc.setAnchorPoint(0.5f, 0.5f);
			
			// Scaled to 90% of the image scale width and placed through posFromXIB.
			mBackDesc.setScale(GameUnit.getImageScale().width * 0.9f);
			mBackDesc.setPosition(posFromXIB(240f, 160f));
			mBackDesc.setRotation(270f);
			backNode.addChild(mBackDesc,5);
			
		}
	}
}
