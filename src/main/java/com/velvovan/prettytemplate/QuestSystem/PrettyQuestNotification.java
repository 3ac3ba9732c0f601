/*
 * A cocos2d node that shows a bar sprite with a "Challenge Complete" or "Challenge Fail" label,
 * slides it up from below its origin, holds it, slides it back and then detaches itself from its
 * parent. The boolean constructor builds, positions and starts the animation in one step. The
 * no-argument constructor builds nothing, so mBar stays null until initComplete or initFail is
 * called.
 */
package com.velvovan.prettytemplate.QuestSystem;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.gamesystem.GameUnit;
import com.velvovan.text.TextFormatManager;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveBy;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class PrettyQuestNotification extends CCNode
{
    protected DCSprite mBar;
    protected CCLabel_iPhone mInfo;
    /**
     * Distance in game units, converted to pixels each time a move is built.
     */
    protected final float  moveOffset = 3.7f;
    
    public PrettyQuestNotification()
    {
        
    }
    
    public PrettyQuestNotification(boolean Complete)
    {
        super();
        if (Complete)
            initComplete();
        else
            initFail();
    }
 
    /**
     * Builds the bar and label, then positions and animates them; initFail differs only in the
     * label text.
     */
    public void initComplete()
    {
        mBar = new DCSprite("Achievements_List.png");
        mInfo = new CCLabel_iPhone("Challenge Complete",TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT"));
        mBar.setAnchorPoint(0.5f, 0);
        
        mBar.addChild(mInfo);
        addChild(mBar);
        
        layout();
        show();
    }
    
    public void initFail()
    {
        mBar = new DCSprite("Achievements_List.png");
        mInfo = new CCLabel_iPhone("Challenge Fail",TextFormatManager.sharedManager().getTextFormat("NORMAL_TEXT"));
        mBar.setAnchorPoint(0.5f, 0);
        
        mBar.addChild(mInfo);
        addChild(mBar);
        
        layout();
        show();
    }
 
    public void layout()
    {
        // With the bar's anchor at its bottom centre, a y of minus its height places the whole bar
        // below the node's origin, centred on the screen's width.
        mBar.setPosition(CGPoint.ccp(GameUnit.getDeviceScreenSize().width / 2, -mBar.getContentSize().height));
        // The label sits horizontally centred, 1.4 units below the bar's top edge.
        mInfo.setPosition(CGPoint.ccp(mBar.getContentSize().width / 2, mBar.getContentSize().height - GameUnit.pixelLengthFromUnitLength(1.4f)));
    }
     
    public void show()
    {
        // Up in 0.25 s, hold for 2 s, back down in 0.25 s, then destroy: about 2.5 s in all,
        // ending where it started.
        mBar.runAction(CCSequence.actions(CCMoveBy.action(0.25f, CGPoint.ccp(0, GameUnit.pixelLengthFromUnitLength(moveOffset))),CCDelayTime.action(2),
                                                CCMoveBy.action(0.25f, CGPoint.ccp(0,GameUnit.pixelLengthFromUnitLength(-moveOffset))),CCCallFunc.action(this, "destroy")));
    }

    /**
     * Does nothing if the node is already detached.
     */
    public void destroy()
    {
        if (getParent() != null) {
        	getParent().removeChild(this, true);
        }
    }

    @Override
    public void cleanup() {
    	mBar.removeChild(mInfo, true);
        removeChild(mBar, true);
        super.cleanup();
    }
}
