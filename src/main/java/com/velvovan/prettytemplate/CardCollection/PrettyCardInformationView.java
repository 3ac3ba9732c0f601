/*
 * Shows a detail screen for one collection card, identified by a DNAID, with a front face and a
 * back face that slide sideways to flip. The constructor first calls onConfigureImagePaths to fill
 * the path and text fields from the card record. It then runs the setup methods, which build each
 * sprite, label or button only when its path or text is non-null. The unlock-requirement text
 * joins, for each requirement, a format string from CardsCollectionDNA.plist with progress read
 * from the player profiles. ccTouchesBegan hit-tests the close and flip buttons and either hides
 * the view or flips the faces.
 */
package com.velvovan.prettytemplate.CardCollection;

import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.iPhoneToAndroid.NSSet;
import com.velvovan.iPhoneToAndroid.UITouch;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;

public class PrettyCardInformationView extends CCStageView {
    
    /**
     * Key used to look up the card record and its level in PrettyCardCollectionManager.
     */
    protected int mDNAID;
    protected DCSprite mBGImage;
    protected CCButton mFlipButton;
    protected CCButton mCloseButton;
    protected DCSprite mUnlockReqBox;
    protected CCLabel_iPhone mUnlockReqBoxLabel;
    protected DCSprite mCardNameContainer;
    protected CCLabel_iPhone mCardNameLabel;
    protected DCSprite mBackBGBorder;
    protected CCLabel_iPhone mBackDesc;
    /**
     * Front-face container; every front element is its child, so moving this node moves the whole
     * front face at once.
     */
    protected CCSprite fontNode;
    /**
     * Back-face container, moved the same way as fontNode to bring the back face in or out.
     */
    protected CCSprite backNode;
    /**
     * True while the front face is in place; flipOnClick reads it to choose which way to slide.
     */
    protected boolean showingFontView;
    
    // image paths
    protected String mBackBGImagePath;
    protected String mBackBGBorderPath;
    protected String mCloseButtonPath;
    protected String mBGImagePath;
    protected String mUnlockReqBoxPath;
    protected String mFlipButtonPath;
    protected String mCardNameContainerPath;
    /**
     * Text and format fields are set in onConfigureImagePaths; a null value makes the matching
     * setup method skip its element.
     */
    protected String cardNameText;
    protected TextFormat mUnlockReqBoxTextFormat;
    protected TextFormat mCardNameTextFormat;
    protected String mUnlockReqBoxText;
    protected TextFormat mBackDescTextFormat;
    protected String mBackDescText;

    /**
     * Leaves every node and field unset; only the DNAID constructor builds the faces and their
     * contents.
     */
    public PrettyCardInformationView(){
        super();
    }
    
    /**
     * Order matters: the two face nodes must exist before the setup methods attach children to
     * them, and onConfigureImagePaths must run first because the setup methods read the fields it
     * sets. The unlock box is built only for a card at level 0.
     */
    public PrettyCardInformationView(int DNAID){
        super();
        mDNAID = DNAID;
        showingFontView = true;
        fontNode = new CCSprite();
        backNode = new CCSprite();
        this.addChild(fontNode);
        this.addChild(backNode);
        fontNode.setPosition(0, 0);
        // showFontView at the end of the constructor then animates this node to (screen width, 0)
        // over 0.25 s.
        backNode.setPosition(0, GameUnit.getDeviceScreenSize().width);
        onConfigureImagePaths();
        setupBackground();
        setupCardName();
        setupButtons();
        if(PrettyCardCollectionManager.getCardLevelWithDNAID(mDNAID) == 0) setupUnLockReq();
        setupBackDescLabel();
        showFontView();
    }
    
    public void showFontView(){
        showingFontView = true;
        // With a 480-pixel-wide screen, the back face slides to x = 480, just off the right edge,
        // and the front face slides to x = 0. Both moves take 0.25 s.
        backNode.runAction(CCMoveTo.action(0.25f, CGPoint.make(GameUnit.getDeviceScreenSize().width, 0)));
        fontNode.runAction(CCMoveTo.action(0.25f, CGPoint.make(0, 0)));
    }
    
    public void showBackView(){
        showingFontView = false;
        // Mirror of showFontView: on a 480-pixel screen the front face goes to x = -480, off the
        // left edge, while the back face comes to x = 0.
        fontNode.runAction(CCMoveTo.action(0.25f, CGPoint.make(-GameUnit.getDeviceScreenSize().width, 0)));
        backNode.runAction(CCMoveTo.action(0.25f, CGPoint.make(0, 0)));
    }
    
    /**
     * Protected so a subclass can override it. As written, most image paths stay null and only the
     * back background and, for unlocked cards, the card picture get set. A card with level above 0
     * gets its name, picture and back description. Otherwise the name is "LOCKED" and there is no
     * description or front picture. The unlock text is built for both cases.
     */
    protected void onConfigureImagePaths(){
        PrettyCardCollectionContainer card = PrettyCardCollectionManager.sharedManager().getCardWithDNAID(mDNAID);
        mCardNameContainerPath = null;
        mFlipButtonPath = null;
        mCloseButtonPath = null;
        mBGImagePath = null;
        mBackBGImagePath = card.getBackViewBGPicName();
        mBackBGBorderPath = null;
        mUnlockReqBoxPath = null;
        mUnlockReqBoxTextFormat = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
        mCardNameTextFormat = TextFormatManager.sharedManager().getTextFormat("TITLE");
        mBackDescTextFormat = TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT");
        if(card.getLevel() > 0){
            cardNameText = card.getCharName();
            mBGImagePath = card.getCharPicName();
            mBackDescText = card.getBackViewDesc();
        }else{
            cardNameText = "LOCKED";
            mBackDescText = null;
        }
        mUnlockReqBoxText = getUnlockTextWithCard(card);
    }
    
    /**
     * Each image is centred on the screen and rotated 270 degrees, like the other elements. The
     * front picture sits at z 1 on the front face. The back background sits at z 1 on the back
     * face, with the border at z 2 over it.
     */
    public void setupBackground(){
        //Setup background
        if(mBGImagePath != null){
            mBGImage = new DCSprite(mBGImagePath);
            mBGImage.setAnchorPoint(0.5f, 0.5f);
            mBGImage.setPosition(GameUnit.getDeviceScreenSize().width/2, GameUnit.getDeviceScreenSize().height/2);
            mBGImage.setRotation(270);
            fontNode.addChild(mBGImage,1);
        }
        
        if(mBackBGImagePath != null){
            mBGImage = new DCSprite(mBackBGImagePath);
            mBGImage.setAnchorPoint(0.5f, 0.5f);
            mBGImage.setPosition(GameUnit.getDeviceScreenSize().width/2, GameUnit.getDeviceScreenSize().height/2);
            mBGImage.setRotation(270);
            backNode.addChild(mBGImage,1);
        }
        
        if(mBackBGBorderPath != null){
            mBackBGBorder = new DCSprite(mBackBGBorderPath);
            mBackBGBorder.setAnchorPoint(0.5f, 0.5f);
            mBackBGBorder.setPosition(GameUnit.getDeviceScreenSize().width/2, GameUnit.getDeviceScreenSize().height/2);
            mBackBGBorder.setRotation(270);
            backNode.addChild(mBackBGBorder,2);
        }
    }
    
    /**
     * Built only when both format and text exist, so a locked card, whose description is null,
     * gets no back label. z 5 puts it above the back background and border.
     */
    public void setupBackDescLabel(){
        if(mBackDescTextFormat != null && mBackDescText != null){
            mBackDesc = new CCLabel_iPhone(mBackDescText, mBackDescTextFormat);
            mBackDesc.setAnchorPoint(0.5f, 0.5f);
            mBackDesc.setPosition(GameUnit.getDeviceScreenSize().width/2, GameUnit.getDeviceScreenSize().height/2);
            mBackDesc.setRotation(270);
            backNode.addChild(mBackDesc,5);
        }
    }
    
    /**
     * The container is optional, but the name label is always created, so every card shows either
     * its name or "LOCKED". The label is placed 5 units from the left edge at half screen height,
     * scaled to 0.9 of the image width scale, and given z 6 so it draws above the container at z
     * 4.
     */
    public void setupCardName(){
        if(mCardNameContainerPath != null){
            mCardNameContainer = new DCSprite(mCardNameContainerPath);
            mCardNameContainer.setAnchorPoint(0.5f, 0.5f);
            mCardNameContainer.setPosition(GameUnit.pixelLengthFromUnitLength(5), GameUnit.getDeviceScreenSize().height / 2);
            mCardNameContainer.setRotation(270);
            fontNode.addChild(mCardNameContainer, 4);
            backNode.addChild(mCardNameContainer, 4);
        }
        
        mCardNameLabel = new CCLabel_iPhone(cardNameText, mCardNameTextFormat);
        mCardNameLabel.setAnchorPoint(0.5f, 0.5f);
        mCardNameLabel.setScale(GameUnit.getImageScale().width * 0.9f);
        mCardNameLabel.setRotation(270);
        mCardNameLabel.setPosition(GameUnit.pixelLengthFromUnitLength(5), GameUnit.getDeviceScreenSize().height / 2);
        fontNode.addChild(mCardNameLabel, 6);
         backNode.addChild(mCardNameLabel, 6);
    }
    
    /**
     * Each button is created only when its path is set, and it is added at z 4 to both faces. With
     * the final anchor points, the flip button's top-left corner is at the origin and the close
     * button's top-right corner is at (0, screen height).
     */
    public void setupButtons(){
        
        if(mFlipButtonPath != null){
            mFlipButton = new CCButton(mFlipButtonPath);
            mFlipButton.setAnchorPoint(0.5f, 0.5f);
            mFlipButton.setRotation(270);
            mFlipButton.setAnchorPoint(0, 1);
            mFlipButton.setPosition(0, 0);
            fontNode.addChild(mFlipButton, 4);
            backNode.addChild(mFlipButton, 4);
        }
        
        if(mCloseButtonPath != null){
            mCloseButton = new CCButton(mCloseButtonPath);
            mCloseButton.setAnchorPoint(0.5f, 0.5f);
            mCloseButton.setRotation(270);
            mCloseButton.setAnchorPoint(1, 1);
            mCloseButton.setPosition(0, GameUnit.getDeviceScreenSize().height);
            fontNode.addChild(mCloseButton, 4);
            backNode.addChild(mCloseButton, 4);
        }
    }
    
    /**
     * The box is anchored at its bottom centre, at the right screen edge and half screen height,
     * and scaled by the image height scale. The label is added to the box rather than to the face
     * and centred in the box's own content coordinates, so it follows the box's rotation and
     * scale. With no box, no label is made.
     */
    public void setupUnLockReq(){
        if(mUnlockReqBoxPath != null){
            mUnlockReqBox = new DCSprite(mUnlockReqBoxPath);
            mUnlockReqBox.setAnchorPoint(0.5f, 0.5f);
            mUnlockReqBox.setRotation(270);
            mUnlockReqBox.setAnchorPoint(0.5f, 0);
            mUnlockReqBox.setPosition(GameUnit.getDeviceScreenSize().width, GameUnit.getDeviceScreenSize().height/2);
            mUnlockReqBox.setScale(GameUnit.getImageScale().height);
            fontNode.addChild(mUnlockReqBox, 3);
        }
        
        if(mUnlockReqBox!=null){
            mUnlockReqBoxLabel = new CCLabel_iPhone(mUnlockReqBoxText,mUnlockReqBoxTextFormat);
            mUnlockReqBoxLabel.setAnchorPoint(0.5f, 0.5f);
            mUnlockReqBoxLabel.setPosition(mUnlockReqBox.getContentSize().width / 2, mUnlockReqBox.getContentSize().height / 2);
            mUnlockReqBox.addChild(mUnlockReqBoxLabel);
        }
    }
    
    @Override
    public void willScaleToScreenSize(CCNode view,boolean isTopLevelView){ 
        if(isTopLevelView){
            view.setScaleX(STAGESIZE.height / view.getContentSize().width);
            view.setScaleY(STAGESIZE.width / view.getContentSize().height);
        }
    }
    
    /**
     * Toggles between the faces; each show method updates showingFontView itself.
     */
    public void flipOnClick(){
        if(showingFontView) showBackView();
            else showFontView(); 
    }
    
    /**
     * Get the progress of the unlock.
     */
    public String getUnlockCardProgress(String iCommand, NSNumber qty){
        // Level progress comes from the current profile's "stage/<currentStageDNAID>" dictionary,
        // and quest progress comes from the system profile's challenge dictionary. Each counted
        // command returns "(progress/qty)" with progress capped at qty, while "NA", "staff" and
        // unknown commands return an empty string.
        String str;
        DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
        DCProfile currentProfile = DCProfileManager.sharedManager().getCurrentProfile();
        NSDictionary iDict = null;
        int currentStageDNAID = 0;
        // A missing key defaults to 0, which leaves iDict null so that level progress reads as 0.
        if(currentProfile != null && currentProfile.dict() != null) currentStageDNAID = ((NSNumber)currentProfile.dict().objectForKey("currentStageDNAID",NSNumber.numberWithInt(0))).intValue();
        if(currentStageDNAID > 0){
            iDict = (NSDictionary)currentProfile.dict().getData(String.format("stage/%d",currentStageDNAID));
        }
        if(iCommand.equals("NA")){
            str = "";
        }else if(iCommand.equals("level")){
            int progress = 0;
            if (iDict != null) progress = ((NSNumber)iDict.objectForKey("level",NSNumber.numberWithInt(0))).intValue();
            // Progress 7 toward a target of 5 gives "(5/5)"; progress 2 gives "(2/5)".
            str = String.format("(%d/%d)", Math.min(progress, qty.intValue()), qty.intValue());
        }else if(iCommand.equals("staff")){
            str = "";
        }else if(iCommand.equals("rank_s_quest")){
            int progress = 0;
            if (sysProfile != null && sysProfile.dict() != null && sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") != null) {
                NSDictionary tDict = (NSDictionary) sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
                // Builds the key "DATA_CHALLENGE_RANK_COMPLETED_s"; the a, b and c branches below
                // differ only in this suffix.
                progress = ((NSNumber) tDict.objectForKey(String.format("%s_%s", "DATA_CHALLENGE_RANK_COMPLETED", "s"), NSNumber.numberWithInt(0))).intValue();
            }
            str = String.format("(%d/%d)", Math.min(progress, qty.intValue()), qty.intValue());
        }else if(iCommand.equals("rank_a_quest")){
            int progress = 0;
            if (sysProfile != null && sysProfile.dict() != null && sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") != null) {
                NSDictionary tDict = (NSDictionary) sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
                progress = ((NSNumber) tDict.objectForKey(String.format("%s_%s", "DATA_CHALLENGE_RANK_COMPLETED", "a"), NSNumber.numberWithInt(0))).intValue();
            }
            str = String.format("(%d/%d)", Math.min(progress, qty.intValue()), qty.intValue());
        }else if(iCommand.equals("rank_b_quest")){
            int progress = 0;
            if (sysProfile != null && sysProfile.dict() != null && sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") != null) {
                NSDictionary tDict = (NSDictionary) sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
                progress = ((NSNumber) tDict.objectForKey(String.format("%s_%s", "DATA_CHALLENGE_RANK_COMPLETED", "b"), NSNumber.numberWithInt(0))).intValue();
            }
            str = String.format("(%d/%d)", Math.min(progress, qty.intValue()), qty.intValue());
        }else if(iCommand.equals("rank_c_quest")){
            int progress = 0;
            if (sysProfile != null && sysProfile.dict() != null && sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") != null) {
                NSDictionary tDict = (NSDictionary) sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
                progress = ((NSNumber) tDict.objectForKey(String.format("%s_%s", "DATA_CHALLENGE_RANK_COMPLETED", "c"), NSNumber.numberWithInt(0))).intValue();
            }
            str = String.format("(%d/%d)", Math.min(progress, qty.intValue()), qty.intValue());
        }else if(iCommand.equals("complete_quest")){
            int progress = 0;
            if (sysProfile != null && sysProfile.dict() != null && sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY") != null) {
                NSDictionary tDict = (NSDictionary) sysProfile.dict().getData("DATA_CHALLENGE_DICT_KEY");
                // Uses the overall completed-challenge count rather than a per-rank count.
                progress = ((NSNumber) tDict.objectForKey("DATA_CHALLENGE_COMPLETED", NSNumber.numberWithInt(0))).intValue();
            }
            str = String.format("(%d/%d)", Math.min(progress, qty.intValue()), qty.intValue());
        }else{
            str = "";
        }
        
        return str;
    }
    
    /**
     * "NA" returns an empty string before any lookup. For every other command the format is read
     * from cardReqTextDict/<command> in CardsCollectionDNA.plist. "%@" is turned into "%s" so
     * Java's String.format accepts the placeholder.
     */
    public String getUnlockTextFormatWithCard(PrettyCardCollectionContainer iCard, String iCommand, NSNumber qty){
        String str;
        if(iCommand.equals("NA")){
            str = "";
        }else{
            String textFormat = ((String)(PrettyManager.sharedManager().getDNADict("CardsCollectionDNA.plist")).getData(String.format("cardReqTextDict/%s",iCommand))).replace("%@", "%s");
            
            if(iCommand.equals("level")){
                str = String.format(textFormat, qty.intValue());
            }else if(iCommand.equals("staff")){
                // For "staff", qty holds a staff DNAID, and the staff member's name from
                // StaffDNA.plist fills the placeholder instead of a number.
                String staffName = (String)PrettyManager.sharedManager().getDNADict("StaffDNA.plist").getData(String.format("DNADict/%d/name", qty.intValue()));
                str = String.format(textFormat, staffName);
            }else if(iCommand.equals("rank_s_quest")){
                str = String.format(textFormat, qty.intValue());
            }else if(iCommand.equals("rank_a_quest")){
                str = String.format(textFormat, qty.intValue());
            }else if(iCommand.equals("rank_b_quest")){
                str = String.format(textFormat, qty.intValue());
            }else if(iCommand.equals("rank_c_quest")){
                str = String.format(textFormat, qty.intValue());
            }else if(iCommand.equals("complete_quest")){
                str = String.format(textFormat, qty.intValue());
            }else{
                // Unknown commands still go through the format lookup above, then yield an empty
                // string.
                str = "";
            }
        }
        return str;
    }
    
     /**
      * cardUnlockReq is a comma-separated list whose entries are either "command" or
      * "command:qty". An entry with no colon gets qty 0. For example, "level:5,staff:3" gives the
      * level text, a space and "(x/5)", then a newline, then the staff text and a space with no
      * progress.
      */
     public String getUnlockTextWithCard(PrettyCardCollectionContainer iCard){
         String result = "";
         String[] unlockRequirements = iCard.cardUnlockReq.split(",");
         for (int j = 0; j < unlockRequirements.length; j++) {
            NSNumber qty = (NSNumber) NSNumber.numberWithInt(0);
            String command = unlockRequirements[j];
            if (command.contains(":")) {
                String[] conditionsplit = command.split(":");
                command = conditionsplit[0];
                // qty is parsed as a double and later read with intValue, so "5.9" becomes 5; a
                // non-numeric value makes Double.parseDouble throw NumberFormatException.
                qty = (NSNumber) NSNumber.numberWithDouble(Double.parseDouble(conditionsplit[1]));
            }

            result = String.format("%s%s", result,
                    getUnlockTextFormatWithCard(iCard, command, qty));
            // The space is appended even when the progress string is empty.
            result = String.format("%s %s", result,
                    getUnlockCardProgress(command, qty));

            // The newline separates entries, so the last line has no trailing newline.
            if (j != unlockRequirements.length - 1) {
                result = String.format("%s\n", result);
            }
        }
        return result;
    }

    @Override
    public boolean ccTouchesBegan(final MotionEvent event) {
        NSSet touches = new NSSet(new Object[]{new UITouch(event)});
        UITouch touch = (UITouch) touches.anyObject();
        CGPoint touchPoint = convertTouchToNodeSpace(touch.toMotionEvent());
        if (Math.abs(mCloseButton.getPosition().x - touchPoint.x) < mCloseButton.getContentSize().width * (GameUnit.getImageScale().width)
                && Math.abs(mCloseButton.getPosition().y - touchPoint.y) < mCloseButton.getContentSize().height * (GameUnit.getImageScale().width)) {
            mCloseButton.buttonAnimation();
            hideView();
        } else if (mFlipButton.getButtonEnable() && mFlipButton.getVisible() && Math.abs(mFlipButton.getPosition().x - touchPoint.x) < mFlipButton.getContentSize().width * (GameUnit.getImageScale().width)
                && Math.abs(mFlipButton.getPosition().y - touchPoint.y) < mFlipButton.getContentSize().height * (GameUnit.getImageScale().width)) {
            mFlipButton.buttonAnimation();
            flipOnClick();
        }
        return true;
    }
    
    
    @Override
    public void showView(){
        if(this != null){
            stopAllActions();
            CCSlideAppear();
        }
    }
    
    @Override
    public void hideView(){
        if(this != null){
            stopAllActions();
            CCSlideDisappear();
        }
    }

}
