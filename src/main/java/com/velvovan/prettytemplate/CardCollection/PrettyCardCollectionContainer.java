/*
 * Holds one collectible card's display data at its current level, read from
 * CardsCollectionDNA.plist at DNADict/<id>/level/<level>. The int constructor asks the manager for
 * the saved level and then fills the text fields. updateInformationWithDNAID refills them when the
 * level changes. The thumbnail sprite is created on first request and dropped by clearSmallPic, so
 * a view can release it when the card leaves the screen.
 */
package com.velvovan.prettytemplate.CardCollection;

import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.prettytemplate.PrettyManager;

public class PrettyCardCollectionContainer {
	protected int mDNAID;
	protected int level;
	protected String desc;
	protected String charName;
	protected String charPicName;
	protected String backViewBGPicName;
	protected String backViewDesc;
	protected String cardUnlockReq;
	
	protected DCSprite smallPic;
	
	public int getLevel() {
		return this.level;
	}
	
	public String getDesc() {
		return this.desc;
	}
	
	public String getCharName() {
		return this.charName;
	}
	
	public String getCharPicName() {
		return this.charPicName;
	}
	
	public String getBackViewBGPicName() {
		return this.backViewBGPicName;
	}
	
	public String getBackViewDesc() {
		return this.backViewDesc;
	}
	
	public String getCardUnlockReq() {
		return this.cardUnlockReq;
	}
	
	public DCSprite getSmallPic() {
		if (this.smallPic == null) {
			// Level 0 means locked, so the lock image replaces the character picture. The sprite
			// is cached, so a later level change keeps the old image until clearSmallPic runs.
			if (this.level > 0) this.smallPic = new DCSprite(this.charPicName);
			else this.smallPic = new DCSprite("gd_card_lock.png");
			this.smallPic.setAnchorPoint(0, 0.5f);
		}
		return this.smallPic;
	}
	
	public void clearSmallPic() {
		if (this.smallPic != null) {
			this.smallPic.stopAllActions();
			this.smallPic = null;
		}
	}
	
	public PrettyCardCollectionContainer() {
		
	}
	
	public PrettyCardCollectionContainer(int id) {
		mDNAID = id;
		level = PrettyCardCollectionManager.getCardLevelWithDNAID(id);
		updateInformationWithDNAID(id, level);
	}
	
	public void updateInformationWithDNAID(int id, int lv) {
		NSDictionary iDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("CardsCollectionDNA.plist").getData(String.format("DNADict/%d/level/%d", id, lv));
		level = lv;
		desc = (String)iDict.getData("desc");
		charName = (String)iDict.getData("charName");
		charPicName = (String)iDict.getData("charPicName");
		backViewBGPicName = (String)iDict.getData("backViewBGPicName");
		backViewDesc = (String)iDict.getData("backViewDesc");
		// The requirement text comes from the nextLvUnlockReq key, not a key named like the field.
		cardUnlockReq = (String)iDict.getData("nextLvUnlockReq");
	}
}
