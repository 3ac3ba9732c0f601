/*
 * Owns the card list and each card's saved unlock level. The first sharedManager call builds one
 * container for each DNADict entry, keyed "1" to count, and each container reads its own saved
 * level. Levels are stored in the system profile under CardCollectionDict, one NSNumber per key
 * "<id>_CARD_UNLOCKED_KEY". unlockCardWithDNAID writes and saves that entry, refreshes the cached
 * container and sets a flag the UI reads to play an unlock animation.
 */
package com.velvovan.prettytemplate.CardCollection;

import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.AutoClass;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyManager;

import java.util.HashMap;

public class PrettyCardCollectionManager {
	
	public static final String CARD_COLLETION_KEY_SUFFIX = "CARD_UNLOCKED_KEY";
	
	protected boolean mShouldShowUnlockCardAnim = false;
	
	public void setShouldShowUnlockCardAnim(boolean b) {
		mShouldShowUnlockCardAnim = b;
	}
	
	public boolean getShouldShowUnlockCardAnim() {
		return mShouldShowUnlockCardAnim;
	}
	
	/*Card's Container*/
	public HashMap<String, PrettyCardCollectionContainer> mCardList = new HashMap<String, PrettyCardCollectionContainer>();
	
	/*A singleton instance of it*/
	private static PrettyCardCollectionManager sharedManager;
	public static PrettyCardCollectionManager sharedManager() {
		if (sharedManager == null) {
			// The instance is created by class name through AutoClass, so the constructor runs
			// here and reads both the plist and the profile. releaseManager clears it, and the
			// next call rebuilds the list.
			sharedManager = (PrettyCardCollectionManager) AutoClass.newInstance("com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionManager");
		}
		return sharedManager;
	}
	
	public static void releaseManager() {
		sharedManager = null;
	}
	
	
	/*Save and Load Card Data*/
	public static int getCardLevelWithDNAID(int id) {
		DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
		NSMutableDictionary sysDict;
		if (sysProfile.dict().getData("CardCollectionDict") != null) {
			sysDict = (NSMutableDictionary)sysProfile.dict().getData("CardCollectionDict");
		}
		else {
			sysDict = new NSMutableDictionary();
		}
		// A card with no stored entry, or a profile with no CardCollectionDict, reads as level 0
		// (locked). For example, id 3 is looked up under the key 3_CARD_UNLOCKED_KEY.
		return ((NSNumber)sysDict.objectForKey(String.format("%d_%s", id, CARD_COLLETION_KEY_SUFFIX), NSNumber.numberWithInt(0))).intValue();
	}
	
	public PrettyCardCollectionManager() {
		NSDictionary iDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("CardsCollectionDNA.plist").getData("DNADict");
		// Ids are taken as 1 to count with no gaps. An id outside that range gets no container,
		// and getCardWithDNAID returns null for it.
		for (int i=1; i<=iDict.count(); i++) {
			Class<?>[] params = new Class[1];
			params[0] = int.class;
			PrettyCardCollectionContainer container = (PrettyCardCollectionContainer) AutoClass.newInstance("com.velvovan.prettytemplate.CardCollection.PrettyCardCollectionContainer", params, new Object[]{i});
			mCardList.put(String.format("%d", i), container);
		}
	}
	
	public int getNumberOfCards() {
		return mCardList.size();
	}
	
	public PrettyCardCollectionContainer getCardWithDNAID(int id) {
		return mCardList.get(String.format("%d", id));
	}
	
	public void unlockCardWithDNAID(int id, int lv) {
		DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
		NSMutableDictionary sysDict;
		if (sysProfile.dict().getData("CardCollectionDict") != null) {
			sysDict = (NSMutableDictionary)sysProfile.dict().getData("CardCollectionDict");
		}
		else {
			sysDict = new NSMutableDictionary();
		}
		sysDict.setObjectForKey(NSNumber.numberWithInt(lv), String.format("%d_%s", id, CARD_COLLETION_KEY_SUFFIX));
		// The sub-dictionary is stored back into the profile, so a newly created one is attached
		// before the save.
		sysProfile.dict().setObjectForKey(sysDict, "CardCollectionDict");
		
		DCProfileManager.sharedManager().saveAllProfiles();
		
		PrettyCardCollectionContainer iCard = getCardWithDNAID(id);
		// The cached container is refreshed so views see the new level's texts. The id must be one
		// the constructor built.
		iCard.updateInformationWithDNAID(id, lv);
		mShouldShowUnlockCardAnim = true;
	}
}
