/*
 * Builds a diner facility on top of PrettyFacility, taking its settings from the DNADict/<mDnaID>
 * entry of FacilityDNA.plist. The constructor reads the snap distance, staff and user offsets,
 * upgrade picture and the count labels for MusicPlayer and Blocker types. facilityUserEntered,
 * startServingFacilityUser and finishServingFacilityUser set the user's action and direction from
 * the characterBehaviour keys, forcing LEFT for IDs 15, 16, 20 and 22, and the serving pair always
 * hands on to the superclass. The class also creates its sprite and bubble, floats reward labels
 * above the facility and converts 480x320 layout coordinates into parent-local points.
 */
package com.dalmevia.GarfieldDiner;

import android.util.Log;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCAnimatedSprite;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.GameSetting;
import com.velvovan.dcgt.gamesystem.GAMEOBJECT_BUBBLESTYLE;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.FACILITY_STATE;
import com.velvovan.prettytemplate.PrettyFacility;
import com.velvovan.prettytemplate.PrettyFacilityUser;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;
import com.velvovan.utilities.Utilities;

import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.ccColor3B;

public class FruitPrettyFacility extends PrettyFacility {

	/**
	 * Set to 0 at the end of the constructor and raised by one on each facilityUserEntered call;
	 * nothing in this class lowers it.
	 */
	public int waitingUser;
	
	public FruitPrettyFacility(int pDNAID, int pID, int pLevel, CGPoint pPosition) {
		super(pDNAID, pID, pLevel, pPosition);
		// Scales by the image scale width; on iPad the result is scaled again by the width and by
		// 1024/480, so with width 2 the base distance grows 2*2*2.133, about 8.53 times.
		snapDistance *= GameUnit.getImageScale().width;
		if (Utilities.isiPad()) {
			snapDistance = snapDistance*GameUnit.getImageScale().width*1024.0f/480.0f;
		}
		NSDictionary facilityDNAList = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
		NSDictionary dnaDict = (NSDictionary)facilityDNAList.getData(String.format("DNADict/%d", mDnaID));
		// upgradePic is read only when a next-level entry exists; at the top level it keeps the
		// value the superclass left.
		if (dnaDict.getData(String.format("level/%d", mLevel + 1)) != null) {
			upgradePic = (String)dnaDict.getData(String.format("level/%d/upgradePic", mLevel + 1));
		}
		
		// Offsets are stored in tenths of a unit: staffX 5 with UNIT_SIZE width 40 gives 5*40/10 =
		// 20 pixels.
		staffPosOffset = CGPoint.make(dnaDict.getNSNumber("offsets/staffX").floatValue()*GameUnit.UNIT_SIZE.width/10.0f, dnaDict.getNSNumber("offsets/staffY").floatValue()*GameUnit.UNIT_SIZE.height/10.0f);
		
		// these facilities face the other way, so the user offset is mirrored
		if (mID==16 || mID==15 ||mID==20 || mID==22) {
			// Only the X component is negated; Y is converted the same way in both branches.
			facilityUserPosOffset = CGPoint.make(-1f*dnaDict.getNSNumber("offsets/facilityUserX").floatValue()*GameUnit.UNIT_SIZE.width/10.0f, dnaDict.getNSNumber("offsets/facilityUserY").floatValue()*GameUnit.UNIT_SIZE.height/10.0f);
		} else {
			facilityUserPosOffset = CGPoint.make(dnaDict.getNSNumber("offsets/facilityUserX").floatValue()*GameUnit.UNIT_SIZE.width/10.0f, dnaDict.getNSNumber("offsets/facilityUserY").floatValue()*GameUnit.UNIT_SIZE.height/10.0f);
		}
		
		TextFormat labelTextFormat = TextFormatManager.sharedManager().getTextFormat("GD_stageMusicBoxLabelFont");
		if (specialFacilityType.equals("MusicPlayer")){
			// Shows the max user count padded to two digits (3 becomes "03"); tag 1 lets
			// showFacilityUpgrade find and rewrite it later.
			CCLabel_iPhone MusicPlayerCount = CCLabel_iPhone.makeLabel(String.format("%02d",getMaxUserCount()), labelTextFormat, false);
			MusicPlayerCount.setAnchorPoint(0.5f, 0.5f);
			MusicPlayerCount.setPosition(posFromXIBInParent(20.0f, 19.0f, sprite()));
			sprite().addChild(MusicPlayerCount, 0, 1);
		} 
		if (specialFacilityType.equals("Blocker")){
			// Unlike the MusicPlayer label, this one sits at a fixed (25, 27) pixel position
			// without posFromXIBInParent conversion, at z-order 1 with the same tag 1.
			CCLabel blockerCount = CCLabel.makeLabel(String.format("%02d",getMaxUserCount()), "Times New Roman", 10.0f);
			blockerCount.setPosition(25, 27);
			blockerCount.setScale(1.0f);
			blockerCount.setColor(ccColor3B.ccWHITE);
			sprite().addChild(blockerCount, 1, 1);
		}
		
		waitingUser = 0;
	}

	
	/**
	 * Acts only on the head of facilityUserArray, and only when it is a character and the DNA
	 * holds both servicing keys; the pose is set before the superclass call so it is in place when
	 * serving begins.
	 */
	public void startServingFacilityUser(float gameTime)
	{
		if (facilityUserArray.size() > 0) {
			PrettyFacilityUser facilityUser = facilityUserArray.elementAt(0);
			if (facilityUser.isCharacter()) {
				NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d", mDnaID));
				
				if (dnaDict.getData("characterBehaviour") != null && dnaDict.getData("characterBehaviour/facilityUserServicingAction") != null && dnaDict.getData("characterBehaviour/facilityUserServicingDirection") != null) {
					if (mID==16 || mID==15 ||mID==20 || mID==22) {
						facilityUser.setActionWithDirection((String)dnaDict.getData("characterBehaviour/facilityUserServicingAction"), "LEFT");
					} else {
						facilityUser.setActionWithDirection((String)dnaDict.getData("characterBehaviour/facilityUserServicingAction"), (String)dnaDict.getData("characterBehaviour/facilityUserServicingDirection"));
					}
				}
			}
		}
		super.startServingFacilityUser(gameTime);
	}
	
	/**
	 * The presence test checks the servicing keys, while the values applied are facilityUserAction
	 * and facilityUserDirection, the same pair facilityUserEntered sets, before the superclass
	 * finishes serving.
	 */
	public void finishServingFacilityUser(){
		if (facilityUserArray.size() > 0) {
			PrettyFacilityUser facilityUser = facilityUserArray.elementAt(0);
			if (facilityUser.isCharacter()) {
				NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d", mDnaID));
				
				if (dnaDict.getData("characterBehaviour") != null && dnaDict.getData("characterBehaviour/facilityUserServicingAction") != null && dnaDict.getData("characterBehaviour/facilityUserServicingDirection") != null) {
					if (mID==16 || mID==15 ||mID==20 || mID==22) {
						facilityUser.setActionWithDirection((String)dnaDict.getData("characterBehaviour/facilityUserAction"), "LEFT");
					} else {
						facilityUser.setActionWithDirection((String)dnaDict.getData("characterBehaviour/facilityUserAction"), (String)dnaDict.getData("characterBehaviour/facilityUserDirection"));
					}
				}
			}
		}
		super.finishServingFacilityUser();
	}
	
	/**
	 * The superclass runs first; the entering user then gets the pose without the isCharacter test
	 * the serving methods use, and waitingUser grows on every call whether or not the pose keys
	 * exist.
	 */
	public void facilityUserEntered(PrettyFacilityUser pPrettyFacilityUser, float stageTime) 
	{
		super.facilityUserEntered(pPrettyFacilityUser, stageTime);
		NSDictionary dnaDict = (NSDictionary)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData(String.format("DNADict/%d", mDnaID));
		
		if (dnaDict.getData("characterBehaviour") != null && dnaDict.getData("characterBehaviour/facilityUserAction") != null && dnaDict.getData("characterBehaviour/facilityUserDirection") != null) {
			if (mID==16 || mID==15||mID==20|| mID==22) {
				pPrettyFacilityUser.setActionWithDirection((String)dnaDict.getData("characterBehaviour/facilityUserAction"), "LEFT");
			} else {
				pPrettyFacilityUser.setActionWithDirection((String)dnaDict.getData("characterBehaviour/facilityUserAction"), (String)dnaDict.getData("characterBehaviour/facilityUserDirection"));
			}
		}
		waitingUser ++;
	}
	
	/**
	 * Runs after the superclass upgrade so the labels show the new maxUserCount field; each cast
	 * matches the label class the constructor created for that facility type, and a missing tag-1
	 * child is skipped.
	 */
	public void showFacilityUpgrade()
	{
		super.showFacilityUpgrade();
		
		// refresh the max user count labels
		if (specialFacilityType.equals("MusicPlayer") && sprite().getChildByTag(1)!=null){
			CCLabel_iPhone MusicPlayerCount = (CCLabel_iPhone)sprite().getChildByTag(1);
			MusicPlayerCount.setString(String.format("%02d", maxUserCount));
		}
		if (specialFacilityType.equals("Blocker") && sprite().getChildByTag(1)!=null){
			CCLabel blockerCount = (CCLabel)sprite().getChildByTag(1);
			blockerCount.setString(String.format("%02d", maxUserCount));
		}
	}
	
	/**
	 * Marks the facility available only when it has no users, its sprite has no running actions
	 * and its DNA ID is not 8; otherwise the state is left as it was, never set back to busy here.
	 */
	public void checkAndSetAvailable(float stageTime) {
		if ((facilityUserArray.size() == 0) && (sprite().numberOfRunningActions() == 0) && (getDnaID() != 8 )) {
			facilityState = FACILITY_STATE.FACILITY_AVAILABLE;
		}
	}
	
	/**
	 * IDs 11 and 13 place staff to the left by subtracting the X offset: sprite at (100, 50) with
	 * offset (20, 10) gives (80, 60). Other IDs use the superclass position.
	 */
	public CGPoint getStaffPos(){
		if (getId()==11 ||getId()==13){
			return CGPoint.make(sprite().getPosition().x - staffPosOffset.x, sprite().getPosition().y + staffPosOffset.y);
		}
		else{		
			return super.getStaffPos();
		}
	}
	
	/**
	 * Releases any old bubble first, then looks up bubbleAnimationDidFinish(DCAnimatedSprite) by
	 * reflection on the runtime class; getMethod finds only public methods. If lookup fails the
	 * error is printed and the bubble is still built without that listener. The bubble joins
	 * mSprite only when a sprite exists, and its offset is reloaded last.
	 */
	public void initBubbleWithFile(String filename)
	{
		releaseBubble();
		mBubbleSprite = new DCAnimatedSprite(filename, true, true);
		
		Class<?>[] params = new Class<?>[1];
		params[0] = DCAnimatedSprite.class;
		try {
			mBubbleSprite.animationDidFinishSignal().addListener(this, this.getClass().getMethod("bubbleAnimationDidFinish", params));
		} catch (SecurityException e) {
			System.out.println("Security Exception");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			System.out.println("No Such Method Exception");
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			System.out.println("IllegalArgumentException");
			e.printStackTrace();
		}
		mBubbleSprite.addDelegate(this);
		mBIsAnimatedBubble = false; 
		mBIsShowingBubble = false; 
		
		if (sprite() != null) {
			mSprite.addChild(mBubbleSprite);
		}
		
		reloadBubbleOffset();
	}
	
	/**
	 * Releases the previous sprite before creating the new one and registers this object as its
	 * delegate; the sprite is not added to any parent here.
	 */
	public void initSpriteWithFile(String filename)
	{
		releaseSprite();
		Log.d("DCObject", "Sprite File Name:" + filename);
		mSprite = new DCSprite(filename, true);
		mSprite.addDelegate(this);
		mIsAnimatedSprite = false;
	}
	
	/**
	 * Sets file and style, then picks the offset: the facility's offsets/bubbleX and bubbleY when
	 * bubbleX is present, otherwise the shared Bubbles/offsetX and offsetY; only bubbleX is
	 * tested, so bubbleY must come with it.
	 */
	public void displayBubble(String bubbleFile, GAMEOBJECT_BUBBLESTYLE style) {
		setBubbleWithFile(bubbleFile);
		setBubbleStyle(style);
		
		NSDictionary facilityDNAList = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
		NSDictionary dnaDict = (NSDictionary)facilityDNAList.getData(String.format("DNADict/%d", mDnaID));
		if (GameUnit.isUsingHD()) {
		}
		if (dnaDict.getData("offsets/bubbleX") == null) {
			setBubbleOffsetInPixel(CGPoint.make(((NSNumber)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("Bubbles/offsetX")).floatValue(), 
					((NSNumber)PrettyManager.sharedManager().getDNADict("FacilityDNA.plist").getData("Bubbles/offsetY")).floatValue() + 0.0f));									
		} else {
			setBubbleOffsetInPixel(CGPoint.make(((NSNumber)dnaDict.getData("offsets/bubbleX")).floatValue(), 
					((NSNumber)dnaDict.getData("offsets/bubbleY")).floatValue() + 0.0f));	
		}
		showBubble();
		
	}
	
	/**
	 * Each of the money, score and exp blocks runs only if its DNA key exists. Each adds an icon
	 * and a text label to the sprite's parent, not the sprite, so they stay put if the facility
	 * moves; z 10000001 keeps the text above its icon at 10000000, and all share tag 2856. The
	 * parent must be non-null.
	 */
	public void showRewardLabel(float money, float score, float exp){
		TextFormat labelTextFormat = TextFormatManager.sharedManager().getTextFormat("GD_menuBarShowRewardsLabelsFont");
		
		NSDictionary facilityDNAList = PrettyManager.sharedManager().getDNADict("FacilityDNA.plist");
		NSDictionary dnaDict = (NSDictionary)facilityDNAList.getData(String.format("DNADict/%d", mDnaID));
		
		if (dnaDict.getData("showRewardMoneyLabel") != null){//show money
			String imageName = (String)dnaDict.getData("showRewardMoneyLabel/imageName");
			DCSprite rewardLabelMoneyImage = new DCSprite(imageName, true);
			rewardLabelMoneyImage.setAnchorPoint(0.5f, 0.5f);
			rewardLabelMoneyImage.setVisible(true);
			float labelOffsetX = dnaDict.getNSNumber("showRewardMoneyLabel/labelOffsetX").floatValue();
			float labelOffsetY = dnaDict.getNSNumber("showRewardMoneyLabel/labelOffsetY").floatValue();
			
			// The unit offset is converted to pixels and added to the sprite position: a sprite at
			// (200, 100) with a 30 by 40 pixel offset puts the icon at (230, 140).
			CGPoint position = CGPoint.ccpAdd(CGPoint.ccp(GameUnit.pixelLengthFromUnitLength(labelOffsetX), GameUnit.pixelLengthFromUnitLength(labelOffsetY)), sprite().getPosition());
			rewardLabelMoneyImage.setPosition(position);
			sprite().getParent().addChild(rewardLabelMoneyImage, 10000000, 2856);
			
			// "%.0f" rounds, so 12.6 shows as "13"; the label sits 6 SD-scaled pixels right of its
			// icon.
			CCLabel_iPhone rewardLabelMoney = new CCLabel_iPhone(String.format("%.0f",money),labelTextFormat);
			rewardLabelMoney.setAnchorPoint(0.5f, 0.5f);
			rewardLabelMoney.setScale(GameUnit.getImageScale().width);
			rewardLabelMoney.setPosition(rewardLabelMoneyImage.getPosition().x + GameUnit.pixelWidthFromSDScale(6.0f), rewardLabelMoneyImage.getPosition().y);
			sprite().getParent().addChild(rewardLabelMoney,10000001,2856);
			
			showRewardLabelAnimation (rewardLabelMoneyImage);
			showRewardLabelAnimation (rewardLabelMoney);
			
		}
		
		if (dnaDict.getData("showRewardScoreLabel") != null){//show Score
			String imageName = (String)dnaDict.getData("showRewardScoreLabel/imageName");
			DCSprite rewardLabelScoreImage = new DCSprite(imageName, true);
			rewardLabelScoreImage.setAnchorPoint(0.5f, 0.5f);
			rewardLabelScoreImage.setVisible(true);
			float labelOffsetX = dnaDict.getNSNumber("showRewardScoreLabel/labelOffsetX").floatValue();
			float labelOffsetY = dnaDict.getNSNumber("showRewardScoreLabel/labelOffsetY").floatValue();
			
			CGPoint position = CGPoint.ccpAdd(CGPoint.ccp(GameUnit.pixelLengthFromUnitLength(labelOffsetX), GameUnit.pixelLengthFromUnitLength(labelOffsetY)), sprite().getPosition());
			rewardLabelScoreImage.setPosition(position);
			sprite().getParent().addChild(rewardLabelScoreImage, 10000000, 2856);
			
			// Score keeps one decimal: 12.64 shows as "12.6".
			CCLabel_iPhone rewardLabelScore = new CCLabel_iPhone(String.format("%.1f",score),labelTextFormat);
			rewardLabelScore.setAnchorPoint(0.5f, 0.5f);
			rewardLabelScore.setScale(GameUnit.getImageScale().width);
			rewardLabelScore.setPosition(rewardLabelScoreImage.getPosition().x + GameUnit.pixelWidthFromSDScale(6.0f), rewardLabelScoreImage.getPosition().y);
			sprite().getParent().addChild(rewardLabelScore,10000001,2856);
			
			showRewardLabelAnimation (rewardLabelScoreImage);
			showRewardLabelAnimation (rewardLabelScore);
			
		}
		
		if (dnaDict.getData("showRewardExpLabel") != null){//show exp value
			String imageName = (String)dnaDict.getData("showRewardExpLabel/imageName");
			DCSprite rewardLabelExpImage = new DCSprite(imageName, true);
			rewardLabelExpImage.setAnchorPoint(0.5f, 0.5f);
			rewardLabelExpImage.setVisible(true);
			float labelOffsetX = dnaDict.getNSNumber("showRewardExpLabel/labelOffsetX").floatValue();
			float labelOffsetY = dnaDict.getNSNumber("showRewardExpLabel/labelOffsetY").floatValue();
			
			CGPoint position = CGPoint.ccpAdd(CGPoint.ccp(GameUnit.pixelLengthFromUnitLength(labelOffsetX), GameUnit.pixelLengthFromUnitLength(labelOffsetY)), sprite().getPosition());
			rewardLabelExpImage.setPosition(position);
			sprite().getParent().addChild(rewardLabelExpImage, 10000000, 2856);
			
			// Exp is rounded like money; the label is scaled by the image width so it matches the
			// icon's resolution.
			CCLabel_iPhone rewardLabelExp = new CCLabel_iPhone(String.format("%.0f",exp),labelTextFormat);
			rewardLabelExp.setAnchorPoint(0.5f, 0.5f);
			rewardLabelExp.setScale(GameUnit.getImageScale().width);
			rewardLabelExp.setPosition(rewardLabelExpImage.getPosition().x + GameUnit.pixelWidthFromSDScale(6.0f), rewardLabelExpImage.getPosition().y);
			sprite().getParent().addChild(rewardLabelExp,10000001,2856);
			rewardLabelExpImage.setVisible(true);
			showRewardLabelAnimation (rewardLabelExpImage);
			showRewardLabelAnimation (rewardLabelExp);
			
		}
	}
	
	/**
	 * Converts a point measured on a 480x320 top-left layout into a bottom-left point inside
	 * parent. HD maps x by 1024/480 and y by 768/320; LD maps x by 320/480 and y by 240/320. The
	 * two tests are independent, so both apply if both hold.
	 */
	public CGPoint posFromXIBInParent(float xibX, float xibY, CCNode parent){
		if (GameSetting.DETECT_HD && GameUnit.isUsingHD()){
			xibX = 1024.0f*xibX/480.0f;
			xibY = 768.0f*xibY/320.0f;
		}
		if (GameSetting.DETECT_LD && GameUnit.isUsingLD()){
			xibX = xibX*320.0f/480.0f;
			xibY = 240.0f*xibY/320.0f;
		}
		
		float pixelX = xibX;
		// Y is flipped against the parent's height: on HD, (20, 19) becomes (42.67, 45.6), and
		// with a parent 100 high the result is (42.67, 54.4).
		float pixelY = parent.getContentSize().height - xibY;
		return CGPoint.ccp(pixelX, pixelY);		
	}

	
}
