/*
 * Represents one quest and forwards its prerequisite and condition strings to a QuestItemProtocol
 * delegate for evaluation. It caches the resulting condition states in currentState.
 * notifyQuestComplete and notifyQuestFail inspect those states, call back the delegate, set marked
 * and set notified, so each quest notifies at most once.
 */
package com.velvovan.prettytemplate.QuestSystem;

import java.util.Vector;

public class QuestItem
{
    
    protected String quest_id;
    
    
    protected QuestItemProtocol questDelegate;
    
    protected String prerequisite;
    protected String condition;

    /**
     * Cached per-condition states, filled by the notify methods when null or replaced by the
     * report's setupElements.
     */
    public Vector<QuestConditionState> currentState;
    public String rewardcode;
    
    public void setQuestDelegate(QuestItemProtocol d)
    {
        this.questDelegate=d;
    }
    
    public QuestItemProtocol getQuestDelegate()
    {
        return this.questDelegate;
    }
    
    public boolean getMarked()
    {
        return this.marked;
    }
    
    public void setMarked(boolean b)
    {
        this.marked=b;
    }
    
    public boolean getNotified()
    {
        return this.notified;
    }
    
    public void setNotified(boolean b)
    {
        this.notified=b;
    }
    
    public String getQuestId()
    {
        return this.quest_id;
    }
    
    public void setQuestId(String s)
    {
        this.quest_id=s;
    }
    
    public String getRewardCode()
    {
        return this.rewardcode;
    }
    
    public void setRewardCode(String s)
    {
        this.rewardcode=s;
    }
    
    protected boolean notified;
    /**
     * Set by both markQuestComplete and markQuestFail, so it records only that the quest was
     * resolved. The report works out which way from the condition flags.
     */
    protected boolean marked;
    
    protected String rank;
    
    /**
     * With no delegate or no prerequisite, the prerequisite counts as met and returns true.
     */
    public boolean checkPrerequisite()
    {
        if (questDelegate!=null && prerequisite!=null)
        {
            return questDelegate.questConditionFinished(prerequisite);
        }else{
            return true;
        }
    }
    
    public Vector<QuestConditionState> checkPrereqisiteState()
    {
        if (questDelegate!=null && prerequisite!=null)
        {
            return questDelegate.questConditionState(prerequisite);
        }else{
            return null;
        }
    }
    
    /**
     * Unlike the prerequisite check, a missing delegate or condition counts as not finished and
     * returns false.
     */
    public boolean checkCondition()
    {
        if (questDelegate!=null && condition!=null)
        {
            return questDelegate.questConditionFinished(condition);
        }else
        {
            return false;
        }
    }
    
    public Vector<QuestConditionState> checkConditionState()
    {
        if (questDelegate!=null && condition!=null)
        {
            return questDelegate.questConditionState(condition);
        }else{
            return null;
        }
    }
    
    public void notifyQuestComplete()
    {
        if (questDelegate!=null && notified == false)
        {
            if (currentState==null)
            {
                currentState=checkConditionState();
            }
            // Every condition must be both complete and reported complete. For example, states
            // (complete, reported) and (complete, unreported) leave complete false. An empty list
            // leaves it true.
            boolean complete=true;
            for (int i=0;i<currentState.size();i++)
            {
                QuestConditionState s=currentState.elementAt(i);
                if (s.reportComplete && s.complete)
                {
                    complete &= true;
                }else
                {
                    complete &= false;
                }
                
            }
            
            if (complete)
            {
                questDelegate.notifyQuestComplete(this);
                markQuestComplete();
                // The delegate is called before the quest is marked, and notified then blocks any
                // later complete or fail notification.
                notified = true;
            }
        }
    }
    
    public void notifyQuestFail()
    {
        if (questDelegate!=null && notified == false)
        {
            if (currentState==null)
            {
                currentState=checkConditionState();
            }
            boolean failed=false;
            for (int i=0;i<currentState.size();i++)
            {
                QuestConditionState s=currentState.elementAt(i);
                // A single condition that is both failed and reported failed is enough to fail the
                // whole quest.
                if (s.reportFail && s.fail)
                {
                    failed = true;
                }
            }
            
            if (failed)
            {
                questDelegate.notifyQuestFail(this);
                markQuestFail();
                notified = true;
            }
        }
    }
    
    public QuestItem()
    {
        quest_id=null;
        questDelegate=null;
        
        prerequisite=null;
        condition=null;
        
        currentState=null;
        rewardcode=null;
        
        notified=false;
        marked=false;
        
        rank=null;
    }
    
    public void markQuestComplete()
    {
        marked=true;
    }
    
    public void markQuestFail()
    {
        marked=true;
    }
    
}
