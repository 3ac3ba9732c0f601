/*
 * Banner shown when a quest completes or fails. Both init methods build the same banner sprite,
 * with the label as its child, then lay it out and show it. layout places the banner at the
 * horizontal middle of the screen at y 0 and centres the label inside it.
 */
package com.dalmevia.GarfieldDiner;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.prettytemplate.QuestSystem.PrettyQuestNotification;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.types.CGPoint;

public class FruitPrettyQuestNotification extends PrettyQuestNotification {
	/**
	 * Fixed at 5.4 in the constructor and not read anywhere in this class.
	 */
	protected final float moveOffset;

    public FruitPrettyQuestNotification(boolean completed) {
        super(completed);
        moveOffset = 5.4f;
    }

    public void initComplete() {
        mBar = new DCSprite("Challeng_banner.png");
        mInfo = new CCLabel_iPhone("Challenge Complete", TextFormatManager.sharedManager().getTextFormat("quest_notification_text"));
        mInfo.setAnchorPoint(0.5f, 0.5f);

        // Anchor (0.5, 1.0) ties the banner's top-centre point to its position.
        mBar.setAnchorPoint(0.5f, 1.0f);
        
        mBar.addChild(mInfo);
        addChild(mBar);
        // layout reads mBar's size and moves mInfo, so both must be created before it runs.
        layout();
        show();
    }
	public void initFail(){
		mBar = new DCSprite("Challeng_banner.png");
		mInfo = new CCLabel_iPhone("Challenge Fail", TextFormatManager.sharedManager().getTextFormat("quest_notification_text"));
		
		mInfo.setAnchorPoint(0.5f, 0.5f);
		mBar.setAnchorPoint(0.5f, 1.0f);
		mBar.addChild(mInfo);
		addChild(mBar);
		layout();
		show();        

	}

	public void layout() {
    	
        
        mBar.setPosition(CGPoint.ccp(GameUnit.getDeviceScreenSize().width/2, 0));
        // Centres the label in the banner's content size; for example, 400x80 gives (200, 40).
        mInfo.setPosition(CGPoint.ccp(mBar.getContentSize().width/2, mBar.getContentSize().height/2));
	}
}
