/*
 * Builds a quest report panel on a stage. The constructor stores the quest and its controllers,
 * reads icon paths and text formats from the QuestDNADict.plist settings, then calls
 * setupElements. setupElements queries the quest's condition states and builds a title, up to two
 * condition icon/label blocks, up to two reward icon/label blocks and an optional OK button. The
 * title text and each icon are picked from the quest's marked flag and each condition's complete,
 * fail and report flags, and currentQuestState records the outcome. Touching the visible OK button
 * calls hideView, which scales the view away and runs mCloseSEL on mTarget, so setTarget and
 * setCloseSEL should be called before the view can be closed.
 */
package com.velvovan.prettytemplate.QuestSystem;

import android.util.Log;
import android.view.MotionEvent;

import com.velvovan.cocos2DiPhoneToAndroid.CCLabel_iPhone;
import com.velvovan.dcgraphicengine.DCSprite;
import com.velvovan.dcgt.button.CCButton;
import com.velvovan.dcgt.stage.CCStageView;
import com.velvovan.dcgt.stage.StageViewController;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.prettytemplate.PrettyManager;
import com.velvovan.text.TextFormat;
import com.velvovan.text.TextFormatManager;

import java.util.Vector;

import org.cocos2d.actions.instant.CCCallFunc;

public class PrettyQuestReport extends CCStageView {

    protected PrettyQuestController questController;
    
    /**
     * Source of the stage this view adopts in the constructor.
     */
    protected StageViewController     mStageViewController;
    
    protected CCButton mOKButton;
    
    /**
     * setupButtons builds a button only when this is non-null, and onConfigureImagePaths leaves it
     * unset. Because setupElements runs inside the constructor, an overriding
     * onConfigureImagePaths is the place that can assign it in time.
     */
    protected String mOKButtonPath;
    
    public void setTarget(Object o){
        this.mTarget = o;
    }

    public void setCloseSEL(String Sel){
        this.mCloseSEL = Sel;
    }
    
    /**
     * Selector name and receiver that hideView wraps in a CCCallFunc; both stay null until
     * setTarget and setCloseSEL are called.
     */
    protected String mCloseSEL = null;
    protected Object mTarget = null;
    /**
     * Slots 0 and 1 hold the condition icons; a null slot means no block for that condition and is
     * skipped by layoutQuestConditionBlocks.
     */
    protected Vector<DCSprite>reqIconArray;
    protected String questIconImagePath;
    protected String failIconImagePath;
    protected String completeIconImagePath;
    protected String mBGImagePath;
    protected TextFormat reqLabelTextFormat;
    protected Vector<CCLabel_iPhone> reqLabelArray;
    
    protected CCLabel_iPhone questTitleLabel;
    protected TextFormat questTitleLabelTextFormat;
    
    protected String rewardContainerPath;
    protected TextFormat rewardLabelTextFormat;
    /**
     * Slots 0 and 1 hold the reward icons built from the first two entries of quest.rewardcode,
     * with null for an absent entry.
     */
    protected Vector<DCSprite>rewardIconArray;
    protected Vector<CCLabel_iPhone> rewardLabelArray;
    
    protected DCSprite mBGImage;
    
    protected QuestItem quest;
    
    /**
     * setupElements resets this to QUEST_PROCESSING, and setupTitleLabel may then change it to
     * QUEST_COMPLETED or QUEST_FAILED.
     */
    protected QUEST_STATE currentQuestState;


    /**
     * Must run after quest is assigned because it reads quest.rank. When the settings contain
     * rankQuestIconDict, the quest icon is looked up by rank: a rank of "A" reads key
     * rankQuestIconDict/A. Otherwise the single questIconImageName entry is used.
     */
    protected void onConfigureImagePaths()
    {
        NSDictionary iDict=(NSDictionary)PrettyManager.sharedManager().getDNADict("QuestDNADict.plist").getData("setting");
        if (iDict!=null && iDict.getData("rankQuestIconDict")!=null)
        {
            questIconImagePath=(String)iDict.getData(String.format("rankQuestIconDict/%s",quest.rank));
        }else
        {
            questIconImagePath=(String)iDict.getData("questIconImageName");
        }
        failIconImagePath=(String)iDict.getData("failIconImageName");
        completeIconImagePath=(String)iDict.getData("completeIconImageName");
        
        rewardContainerPath="";
        mBGImagePath="";
        // Condition and reward labels share the SMALL_TEXT format, and the title uses HEADING.
        reqLabelTextFormat=TextFormatManager.sharedManager().getTextFormat("SMALL_TEXT");
        rewardLabelTextFormat=TextFormatManager.sharedManager().getTextFormat("SMALL_TEXT");
        questTitleLabelTextFormat=TextFormatManager.sharedManager().getTextFormat("HEADING");
    }
    
    protected void setupElements()
    {
        //reset current state
        currentQuestState=QUEST_STATE.QUEST_PROCESSING;
        
        
        // Replaces any cached states with a fresh query through the quest's delegate, so every
        // rebuild reflects current progress. notifyQuestComplete and notifyQuestFail later reuse
        // this same cached vector.
        quest.currentState=quest.checkConditionState();
       
        if (quest.currentState.size()==0) return; // no conditions to display
        if (quest.currentState.size()>2) Log.d("Quest System","WARNING: more than two quest conditionals detected. Will only display the first two");
        setupBackgroundSprite();
        // The title is built before the condition blocks because setupTitleLabel is where
        // currentQuestState leaves QUEST_PROCESSING.
        setupTitleLabel();
        layoutTitleLabel();
        
        setupQuestConditionBlocks();
        layoutQuestConditionBlocks();
        setupQuestRewardBlocks();
        layoutQuestRewardBlocks();
        setupButtons();
        
        setupPositions();
    }
    
    
    protected void setupTitleLabel()
    {
        
        // setupElements has already returned when the list is empty, so element 0 exists here.
        QuestConditionState c1=quest.currentState.elementAt(0);
        QuestConditionState c2=null;
        if (quest.currentState.size()>=2)
        {
            c2=quest.currentState.elementAt(1);
        }
        String labelText="Today's Challenge";
        // Complete needs the quest marked and every shown condition complete. For example, marked
        // with c1 complete and only one condition gives "Challenge Complete". Marked with c1
        // incomplete falls to "Challenge Failed". Unmarked always keeps "Today's Challenge" and
        // QUEST_PROCESSING.
        if (quest.getMarked()==true && c1.complete == true && 
            (c2==null || c2.complete == true))
        {
            labelText="Challenge Complete";
            currentQuestState=QUEST_STATE.QUEST_COMPLETED;
        }else
        if (quest.marked==true)
        {
            labelText="Challenge Failed";
            currentQuestState=QUEST_STATE.QUEST_FAILED;
        }
        
        
        questTitleLabel=new CCLabel_iPhone(labelText,questTitleLabelTextFormat);
        
        
    }
    
    protected void layoutTitleLabel()
    {
        if (questTitleLabel!=null)
        {
        	questTitleLabel.setAnchorPoint(0.5F,0.5F);
        	// Centred horizontally at x 240, near the top at y 20, with z-order 2 above the
        	// background at 1.
        	questTitleLabel.setPosition(posFromXIB(240.0F, 20.0F));
            addChild(questTitleLabel,2);
        }
    }

    protected void setupButtons()
    {
        if (mOKButtonPath!=null)
        {
            this.mOKButton=new CCButton(mOKButtonPath);
            mOKButton.setAnchorPoint(0.5F, 0.5F);
            willScaleToScreenSize(mOKButton, false);
            // Sits at the same horizontal centre as the background, at z-order 10 so it draws
            // above every other element.
            mOKButton.setPosition(posFromXIB(240.0F, screenCenter().y));
            addChild(mOKButton,10);
        }
    }
    
    protected void setupBackgroundSprite()
    {
        if (mBGImagePath!=null)
        {
            mBGImage=new DCSprite(mBGImagePath);
            mBGImage.setAnchorPoint(0.5F,0.5F);
            willScaleToScreenSize(mBGImage, false);
            mBGImage.setPosition(posFromXIB(240.0F, screenCenter().y));
            addChild(mBGImage,1);
        }
    }
    
    protected void setupQuestConditionBlocks()
    {
        
        QuestConditionState c1=quest.currentState.elementAt(0);
        QuestConditionState c2=null;
        if (quest.currentState.size()>=2)
        {
            c2=quest.currentState.elementAt(1);
        }

        
        // setSize pads both vectors to two slots with nulls, so index 1 is valid even for a single
        // condition. Existing entries are kept, so setReqContent can still find and remove a block
        // built earlier.
        reqIconArray.setSize(2);
        reqLabelArray.setSize(2);
        
        setReqContent(c1,0);
        // A null c2 clears slot 1 rather than building an empty block.
        setReqContent(c2,1);
        
    }
    
    protected void setReqContent(QuestConditionState c,int index)
    {
        if (c!=null)
        {
            String imgName=questIconImagePath;
            // An unfinished condition shows the quest icon until it is reported as failed or the
            // quest is marked, and then it shows the fail icon. A complete condition likewise
            // switches to the complete icon once reportComplete is set or the quest is marked. For
            // example, complete=true, reportComplete=false, marked=false still shows the quest
            // icon.
            if (c.complete==false && c.fail==false)
            {
                if (c.reportFail==false && quest.marked==false)
                {
                    imgName=questIconImagePath;
                }else
                {
                    imgName=failIconImagePath;
                }
            }else
            if (c.complete==true)
            {
                if (c.reportComplete==false && quest.marked==false)
                {
                    imgName=questIconImagePath;
                }else
                {
                    imgName=completeIconImagePath;
                }
                
            }else
            if (c.fail==true)
            {
                // Reached only when fail is set without complete, and it always uses the fail
                // icon.
                imgName=failIconImagePath;
            }
            DCSprite spr=new DCSprite(imgName);
            reqIconArray.set(index, spr);
            
            // The condition's customdata string is the label text.
            CCLabel_iPhone label=new CCLabel_iPhone(c.customdata,reqLabelTextFormat);
            reqLabelArray.set(index, label);
            
            
        }else{
            // Clearing a slot stops the previous node's actions and detaches it from its parent,
            // then nulls the slot so the layout pass skips it.
            DCSprite tempIcon=reqIconArray.elementAt(index);
            CCLabel_iPhone tempLabel=reqLabelArray.elementAt(index);
            
            if (tempIcon!=null)
            {
                tempIcon.stopAllActions();
                tempIcon.removeFromParentAndCleanup(true);
            }
            if (tempLabel!=null)
            {
                tempLabel.stopAllActions();
                tempLabel.removeFromParentAndCleanup(true);
            }
            reqIconArray.setElementAt(null, index);
            reqLabelArray.setElementAt(null, index);
        }
    }
    
    protected void layoutQuestConditionBlocks()
    {
        // A slot is placed and added as a child only when both its icon and its label exist, at
        // z-order 4.
        if (reqIconArray.elementAt(0)!=null && reqLabelArray.elementAt(0)!=null)
        {
            reqIconArray.elementAt(0).setAnchorPoint(0.5F,0.5F);
            reqIconArray.elementAt(0).setPosition(posFromXIB( 0.0F, 0.0F));
            addChild(reqIconArray.elementAt(0),4);
            
            reqLabelArray.elementAt(0).setAnchorPoint(0.5F,0.5F);
            reqLabelArray.elementAt(0).setPosition(posFromXIB(0.0F, 0.0F));
            addChild(reqLabelArray.elementAt(0),4);
        }
        
        
        if (reqIconArray.elementAt(1)!=null && reqLabelArray.elementAt(1)!=null)
        {
            reqIconArray.elementAt(1).setAnchorPoint(0.5F,0.5F);
            reqIconArray.elementAt(1).setPosition(posFromXIB( 0.0F, 0.0F));
            addChild(reqIconArray.elementAt(1),4);
            
            reqLabelArray.elementAt(1).setAnchorPoint(0.5F,0.5F);
            reqLabelArray.elementAt(1).setPosition(posFromXIB( 0.0F, 0.0F));
            addChild(reqLabelArray.elementAt(1),4);
        }
    }
    
    protected void setupQuestRewardBlocks()
    {
        
        // rewardcode is a comma-separated list of command:count pairs. For example,
        // "score:1.5,coin:3" gives two entries; only the first two are ever shown.
        String[] commandList=quest.rewardcode.split(",");
        rewardIconArray.setSize(2);
        rewardLabelArray.setSize(2);
        
        setRewardBoxInfo( 0,commandList);
        setRewardBoxInfo( 1,commandList);
        
    }
    
    protected void setRewardBoxInfo(int index,String[] commandList)
    {
        // Slot index is filled only when the list has an entry at that position. With one entry,
        // slot 1 is cleared.
        boolean enable=(commandList.length  > index);
        if (enable)
        {
            String[] commandSplit=commandList[index].split(":");
            String command=commandSplit[0];
            // An entry without a ':' makes this index throw ArrayIndexOutOfBoundsException.
            String countString=commandSplit[1];
            // The icon comes from the RewardDict/<command>/iconImageName key, so "coin:3" reads
            // RewardDict/coin/iconImageName.
            String imgName=(String)PrettyManager.sharedManager().getDNADict("QuestDNADict.plist").getData(String.format("RewardDict/%s/iconImageName",command));
            DCSprite temp=new DCSprite(imgName);
            rewardIconArray.setElementAt(temp, index);
            // Score counts are shown as floats with one decimal ("score:1.5" gives "x 1.5"). Other
            // counts are parsed as integers ("coin:3" gives "x 3"), and a non-integer count there
            // makes Integer.parseInt throw NumberFormatException.
            if (command.equals("score"))
            {
                rewardLabelArray.setElementAt(new CCLabel_iPhone(String.format("x %.1f",Float.valueOf(Float.parseFloat(countString))),rewardLabelTextFormat), index);
            }else
            {
                rewardLabelArray.setElementAt(new CCLabel_iPhone(String.format("x %d",Integer.valueOf(Integer.parseInt(countString))),rewardLabelTextFormat), index);
            }
        }else
        {
            DCSprite tempIcon=rewardIconArray.elementAt(index);
            CCLabel_iPhone tempLabel=rewardLabelArray.elementAt(index);
            
            if (tempIcon!=null)
            {
                tempIcon.stopAllActions();
                tempIcon.removeFromParentAndCleanup(true);
            }
            if (tempLabel!=null)
            {
                tempLabel.stopAllActions();
                tempLabel.removeFromParentAndCleanup(true);
            }
            rewardIconArray.setElementAt(null, index);
            rewardLabelArray.setElementAt(null, index);
        }
    }
    
    public void layoutQuestRewardBlocks()
    {
        // Both reward blocks sit on the row at y 254, with slot 0's icon at x 98 and label at x
        // 136, and slot 1's icon at x 178 and label at x 220.
        if (rewardIconArray.elementAt(0)!=null && rewardLabelArray.elementAt(0)!=null)
        {
            int index=0;
            rewardIconArray.elementAt(index).setAnchorPoint(0.5F,0.5F);
            rewardIconArray.elementAt(index).setPosition(posFromXIB(98.0F, 254.0F));
            addChild(rewardIconArray.elementAt(index),4);
            
            rewardLabelArray.elementAt(index).setAnchorPoint(0.5F,0.5F);
            rewardLabelArray.elementAt(index).setPosition(posFromXIB(136.0F, 254.0F));
            addChild(rewardLabelArray.elementAt(index),4);
        }
        
        if (rewardIconArray.elementAt(1)!=null && rewardLabelArray.elementAt(1)!=null)
        {
            int index=1;
            rewardIconArray.elementAt(index).setAnchorPoint(0.5F,0.5F);
            rewardIconArray.elementAt(index).setPosition(posFromXIB(178.0F, 254.0F));
            addChild(rewardIconArray.elementAt(index),4);
            
            rewardLabelArray.elementAt(index).setAnchorPoint(0.5F,0.5F);
            rewardLabelArray.elementAt(index).setPosition(posFromXIB(220.0F, 254.0F));
            addChild(rewardLabelArray.elementAt(index),4);
        }
    }
    
    public PrettyQuestReport()
    {
        
    }
    /**
     * The order matters. The quest must be set before onConfigureImagePaths reads its rank, and
     * the four vectors must exist before setupElements resizes and fills them.
     */
    public PrettyQuestReport(QuestItem _quest,PrettyQuestController controller,StageViewController vc)
    {
        questController=controller;
        mStageViewController = vc;
        stage=mStageViewController.mStage;
        quest=_quest;
        reqIconArray=new Vector<DCSprite>();
        reqLabelArray=new Vector<CCLabel_iPhone>();
        
        rewardIconArray=new Vector<DCSprite>();
        rewardLabelArray=new Vector<CCLabel_iPhone>();
        onConfigureImagePaths();
        setupElements();
    }
    
    public void OKButtonOnClick()
    {
        hideView();
    }
    
    public boolean ccTouchesBegan(MotionEvent event)
    {
        // Taps on a hidden button are ignored, and a null button (no mOKButtonPath) short-circuits
        // before containsTouch is called.
        if (mOKButton!=null && 
            mOKButton.containsTouch(event) &&
            mOKButton.getVisible()==true)
        {
            OKButtonOnClick();
        }
        
        // The event is always passed on to the superclass, even after an OK click.
        return super.ccTouchesBegan(event);
    }


    
    /***************************************/
    /****** ShowView/HideView function *******/
    /*****************************************/
    public void showView()
    {
        if (this != null) {
             // Stopping running actions first keeps an earlier appear or disappear animation from
             // overlapping the new one.
             this.stopAllActions();
            CCScaleAppear();

        }
    }

    public void hideView()
    {
          if (this!=null) {
              this.stopAllActions();
              CCScaleDisappear();
              // Invokes the close selector on the configured target through CCCallFunc.
              runAction(CCCallFunc.action(mTarget,mCloseSEL));
          // Clears the stage's animation flag as the view is dismissed.
          stage.isPlayingAnimation = false;

        }
        
    }
    
    public void showResultAnim(){
    }
}
