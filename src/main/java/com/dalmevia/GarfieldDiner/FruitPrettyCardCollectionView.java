/*
 * Styles the card collection screen. onConfigureImagePaths picks the images and text formats.
 * setupInfoBox builds the info box sprite and the card name label inside it, and setupTitleLabel
 * adds the title to that same box. setupTitleLabel reads mInfoBox, so setupInfoBox must have run
 * first.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionView;
import com.velvovan.text.TextFormatManager;

public class FruitPrettyCardCollectionView extends PrettyCardCollectionView {
	
	@Override
	protected void onConfigureImagePaths()
	{
		mBGImagePath = "gd_bg2.png";
		mCloseBtnPath = "gd_card_close.png";
		mInfoBoxPath = "gd_card_notice.png";
		
		// Both text formats are looked up by key in the shared TextFormatManager.
		mTitleTextFormat = TextFormatManager.sharedManager().getTextFormat("card_collection_view_title");
		mCardNameTextFormat = TextFormatManager.sharedManager().getTextFormat("card_collection_view_charname");
	}
	
    @Override
    public void setupTitleLabel()
    {
    	// Centred on the box and placed at three quarters of its height; a box 100 high puts the
    	// title at y 75.
    	mTitle = new CCLabel_iPhone("CARD_COLLECTIONS",mTitleTextFormat);
      	mTitle.setAnchorPoint(0.5f, 0.5f);
      	mTitle.setPosition(mInfoBox.getContentSize().width/2f,mInfoBox.getContentSize().height*3f/4f);          	
      	// Z order 3 keeps the title below the card name label, which uses 4.
      	mInfoBox.addChild(mTitle,3);
    }
    
    @Override
    public void setupInfoBox()
    {
        // The sprite is built only when a path is set. The label code after this block reads
        // mInfoBox whether or not the block ran.
        if (mInfoBoxPath != null)
        {
            mInfoBox = new DCSprite(mInfoBoxPath);
            mInfoBox.setAnchorPoint(0.5f, 0.5f);
            
            // Layout coordinates are converted through posFromXIB before use.
            mInfoBox.setPosition(posFromXIB(240, 55));
        	
        	addChild(mInfoBox,2);
        }
    	
      	// Starts as a single space and sits at a quarter of the box height, below the title.
      	// updateCharNameLabel then fills in the real name.
      	mCardName = new CCLabel_iPhone(" ",mCardNameTextFormat);
      	mCardName.setAnchorPoint(0.5f, 0.5f);
      	mCardName.setPosition(mInfoBox.getContentSize().width/2.f,mInfoBox.getContentSize().height/4f);          	
      	mInfoBox.addChild(mCardName,4);
      	 updateCharNameLabel();
    }
}
