/*
 * Keeps a pool of quests read from the "QuestList" entry of the quest dictionary and a list of
 * active quests whose ids are saved in the current profile. loadQuestListName builds the pool and
 * repeats each rated quest once per rating point; getRandomEligibleQuest draws from that pool
 * until a prerequisite passes. Quests are added by item or by id, and each change saves the id
 * list. loadActiveQuests resolves stored ids through the pool, so the pool must be loaded first.
 * updateCurrentQuests only notifies outcomes; markCompletedQuests settles, logs and removes every
 * active quest.
 */
package com.velvovan.prettytemplate.QuestSystem;

import android.util.Log;

import com.velvovan.dcgt.storage.dcprofile.DCProfile;
import com.velvovan.dcgt.storage.dcprofile.DCProfileManager;
import com.velvovan.dcgt.storage.dcprofile.DCSystemProfile;
import com.velvovan.iPhoneToAndroid.NSArray;
import com.velvovan.iPhoneToAndroid.NSDictionary;
import com.velvovan.iPhoneToAndroid.NSMutableDictionary;
import com.velvovan.iPhoneToAndroid.NSNumber;
import com.velvovan.prettytemplate.PrettyManager;

import java.util.Random;
import java.util.Vector;

public class PrettyQuestController 
 {
     /**
      * Quests in progress, in the order they were added; saveActiveQuests writes their ids after
      * every add, remove or clear.
      */
     private Vector<QuestItem> activeQuests;
     /**
      * Copied onto quest items when they are drawn from the pool or added without a delegate of
      * their own.
      */
     protected QuestItemProtocol  questDelegate;
     /**
      * Weighted pool where a rated quest appears several times as the same object; null until a
      * quest list loads, and set back to null by a failed reload.
      */
     private Vector<QuestItem> mQuestPool = null;
protected Random rand;
     
     public PrettyQuestController() {
         super();
         activeQuests = new Vector<QuestItem>();
         rand = new Random();
     }
 
     public void setQuestDelegate(QuestItemProtocol q)
     {
         questDelegate = q;
     }
     
     public QuestItemProtocol getQuestDelegate()
     {
         return questDelegate;
     }
     
     /**
      * Drops the old pool first, so a failed load leaves no pool and getRandomEligibleQuest
      * returns null.
      */
     public void loadQuestListName(String name)
     {
         if (mQuestPool != null)
         {
             mQuestPool.clear();
             mQuestPool = null;
         }
         Vector<QuestItem> loadQuests = new Vector<QuestItem>();
         NSDictionary questlist = (NSDictionary)PrettyManager.sharedManager()
                 .getDNADict("QuestDNADict.plist").getData("QuestList");
         
         if (questlist == null)
         {
             Log.d("Quest System","Warning: Failed to load quest list. Quest system is unavailable.");
             //Quest list is empty
         }
         else
         {
             NSArray keys = questlist.allKeys();
             for (int i = 0; i < keys.count(); i++)
             {
                 QuestItem item = new QuestItem();
                 // parsing quest info
                 item.quest_id = (String)keys.objectAtIndex(i);
                 NSDictionary questobj =(NSDictionary)questlist.objectForKey(item.quest_id);
                 // Absent optional fields keep QuestItem's defaults, except rank, which is set to
                 // null explicitly.
                 if (questobj.objectForKey("prerequisite") != null)
                     item.prerequisite = (String)questobj.objectForKey("prerequisite");
                 if (questobj.objectForKey("condition") != null)
                     item.condition = (String)questobj.objectForKey("condition");
                 if (questobj.objectForKey("rewardcode") != null)
                     item.rewardcode = (String)questobj.objectForKey("rewardcode");
                 if (questobj.objectForKey("questRank") != null)
                     item.rank = (String)questobj.objectForKey("questRank");
                 else
                     item.rank = null;
                 // a quest with a rating is added that many times, raising its chance to be picked
                 if (questobj.objectForKey("questRating") != null)
                 {
                     // A rating of 3 adds the same item three times, so in a pool of 10 slots it
                     // is drawn 3 times in 10; a rating of 0 or less adds it no times, leaving it
                     // out of the pool entirely.
                     int rate = questobj.getNSNumber("questRating").intValue();
                     for (int j = 0; j < rate; j++)
                         loadQuests.add(item);
                 }
                 else
                     loadQuests.add(item);
             }
             
             // The pool is only assigned after parsing finishes, so it stays null if a cast above
             // throws.
             mQuestPool = new Vector<QuestItem>();
             for (int i = 0; i < loadQuests.size(); i++)
                 mQuestPool.add(loadQuests.elementAt(i));
         }
     }
     
     /**
      * Draws pool slots at random, so higher-rated quests come up more often, and retries while
      * the prerequisite fails. A pool of 5 slots allows 100 retries; returns null when the pool is
      * missing or empty, or once retries run out.
      */
     public QuestItem getRandomEligibleQuest()
     {
         if (mQuestPool == null || mQuestPool.size() == 0)
         {
             Log.d("Quest System", "quest is null or no quest in quest pool");
             return null;
         }
         else
         {
             int availableQuests = mQuestPool.size();
             // The remainder maps the random int onto a slot index from 0 to size - 1.
             int randomIndex = Math.abs(rand.nextInt()) % availableQuests;
             int failsafe = availableQuests * 20;
             QuestItem q = mQuestPool.elementAt(randomIndex);
             // The delegate is attached before checkPrerequisite runs on the item.
             q.questDelegate = questDelegate;
             while ((!q.checkPrerequisite()) && (failsafe > 0))
             {
                 randomIndex = Math.abs(rand.nextInt()) % availableQuests;
                 q = mQuestPool.elementAt(randomIndex);
                 q.questDelegate = questDelegate;
                 failsafe--;
             }
     
             if (failsafe <= 0)
             {
                 Log.d("Quest System", String.format("No Quest Found (falisafe = %d)", failsafe));
                 return null;
             }
     
             return q;
         }
     }
 
     /**
      * Linear search returning the first item whose id matches; repeated slots of a rated quest
      * are the same object, so any match is that shared item. Returns null when no pool is loaded.
      */
     public QuestItem getQuestById(String questid)
     {
         if (mQuestPool != null)
         {
             for (int i = 0; i < mQuestPool.size(); i++)
             {
                 if (mQuestPool.elementAt(i).quest_id.equals(questid))
                     return mQuestPool.elementAt(i);
             }
             return null;
         }
         else
             return null;
     }
 
     /**
      * Returns the live vector, so changes made by callers skip saveActiveQuests.
      */
     public Vector<QuestItem> getActiveQuests()
     {
         return activeQuests;
     }
 
     /**
      * Only ids present in the loaded pool can be added; unknown ids are ignored without saving.
      */
     public void addToCurrentQuestsById(String questid)
     {
         QuestItem q = getQuestById(questid);
         if (q != null)
             addToCurrentQuests(q);
     }
     
     public void removeFromCurrentQuestsById(String questid)
     {
         QuestItem q = getQuestById(questid);
         if (q != null)
             removeFromCurrentQuests(q);
     }
     
     /**
      * A delegate already on the item is kept. There is no duplicate check, so adding the same
      * quest twice lists it twice. Clears notified before adding.
      */
     public void addToCurrentQuests(QuestItem questitem)
     {
     	if (questitem.questDelegate == null) {
     		questitem.questDelegate = questDelegate;
     	}
         questitem.notified = false;
         activeQuests.add(questitem);
         Log.d("Quest System", String.format("%s added, condition:%s", questitem.quest_id, questitem.condition));
         saveActiveQuests();
     }
 
     /**
      * Saves even when the item was not in the list.
      */
     public void removeFromCurrentQuests(QuestItem questitem)
     {
         if (activeQuests.contains(questitem))
             activeQuests.remove(questitem);
         saveActiveQuests();
     }
 
     public void clearCurrentQuests()
     {
         activeQuests.removeAllElements();
         saveActiveQuests();
     }
 
     /**
      * Stores the ids in list order in the current profile, then saves every profile.
      */
     public void saveActiveQuests()
     {
         Vector<String> active = new Vector<String>();
         for (int i = 0; i < activeQuests.size(); i++)
         {
             QuestItem q = activeQuests.elementAt(i);
             active.add(q.quest_id);
         }
         
         DCProfile curProfile = DCProfileManager.sharedManager().getCurrentProfile();
         curProfile.dict().setObject(active, "DATA_ACTIVE_QUESTS");
         DCProfileManager.sharedManager().saveAllProfiles();
     }
 
     /**
      * Appends to whatever is already active without clearing it. Ids not found in the pool are
      * dropped.
      */
     public void loadActiveQuests()
     {
         @SuppressWarnings("unchecked") Vector<String> active = null; 
         DCProfile curProfile = DCProfileManager.sharedManager().getCurrentProfile();
         if (curProfile.dict().getData("DATA_ACTIVE_QUESTS") != null)
             active = ((Vector<String>)curProfile.dict().getData("DATA_ACTIVE_QUESTS"));
         
         if (active != null)
         {
             // Each add saves a new vector under the same key, so the vector read here does not
             // change while it is walked.
             int activeCount = active.size();
             for (int i = 0; i < activeCount; i++)
             {
                 String questid = active.elementAt(i);
                 addToCurrentQuestsById(questid);
             }
         }
     }
 
     /**
      * Evaluates every active quest without removing any; currentState is set before the
      * notification in both branches, so the delegate sees the fresh state.
      */
     public void updateCurrentQuests()
     {
         for (int i = 0; i < activeQuests.size();i++)
         {
             QuestItem q = activeQuests.elementAt(i);
             if (q.checkCondition())
             {
                 q.currentState = q.checkConditionState();
                 // to notify the delegate
                 q.notifyQuestComplete();
             }
             else
             {
                 q.currentState = q.checkConditionState();
                 // to notify the delegate
                 q.notifyQuestFail();
             }
         }
     }
 
     /**
      * Settles every active quest: a completed one is marked and passed to the delegate, a failed
      * one gets its state refreshed before logging and marking. Each is removed, so the list ends
      * empty.
      */
     public void markCompletedQuests()
     {
         for (int i = 0; i < activeQuests.size(); i++)
         {
             QuestItem q = activeQuests.elementAt(i);
             if (q.checkCondition())
             {
                 q.markQuestComplete();
                 
                 if (q.questDelegate != null)
                 {
                     q.questDelegate.markQuestComplete(q);
                 }
                 
                 // Log the challenge result
                 logChallengeResult(true,q);
             }
             else
             {
                 q.currentState = q.checkConditionState();
                 
                 // Log the challenge result
                 logChallengeResult(false,q);
                 
                 q.markQuestFail();
             }
             
             // Each removal saves the profiles again, once per quest.
             removeFromCurrentQuests(q);
             // the next quest has moved into slot i
             i--;
         }
     }
 
     /**
      * Key of the statistics dictionary kept in the system profile; the keys below are counters
      * inside it.
      */
     public static final String DATA_CHALLENGE_DICT_KEY = "DATA_CHALLENGE_DICT_KEY";
     public static final String DATA_CHALLENGE_COMPLETED = "DATA_CHALLENGE_COMPLETED";
     public static final String DATA_CHALLENGE_FAILED = "DATA_CHALLENGE_FAILED";
     public static final String DATA_CHALLENGE_CONSECUTIVE = "DATA_CHALLENGE_CONSECUTIVE";
     /**
      * Prefix for per-rank counts: rank "A" is counted under "DATA_CHALLENGE_RANK_COMPLETED_A".
      */
     public static final String DATA_CHALLENGE_RANK_COMPLETED = "DATA_CHALLENGE_RANK_COMPLETED";
     
     /**
      * Updates shared counters in the system profile, not the current player profile. Missing
      * counters read as 0, so the first completion stores 1. A completion adds to the completed
      * and consecutive counts and to the rank count when the quest has a rank; a failure adds only
      * to the failed count.
      */
     public void logChallengeResult(boolean complete, QuestItem q)
     {            
         DCSystemProfile sysProfile = DCProfileManager.sharedManager().getSystemProfile();
     
         NSMutableDictionary iDict = null;
           
         if (sysProfile.dict().getData(DATA_CHALLENGE_DICT_KEY) == null)
         {
             iDict = new NSMutableDictionary();
         }
         else
         {
             iDict = (NSMutableDictionary)sysProfile.dict().getData(DATA_CHALLENGE_DICT_KEY);
         }
         
         if (complete)
         {
             int comp = ((NSNumber)iDict.objectForKey(DATA_CHALLENGE_COMPLETED, NSNumber.numberWithInt(0))).intValue();
             iDict.setObject(NSNumber.numberWithInt(comp + 1), DATA_CHALLENGE_COMPLETED);
             
             int cons = ((NSNumber)iDict.objectForKey(DATA_CHALLENGE_CONSECUTIVE, NSNumber.numberWithInt(0))).intValue();
             iDict.setObject(NSNumber.numberWithInt(cons + 1), DATA_CHALLENGE_CONSECUTIVE);
             
             if (q.rank != null)
             {
                 int rank_comp = ((NSNumber)iDict.objectForKey(String.format("%s_%s", DATA_CHALLENGE_RANK_COMPLETED, q.rank), NSNumber.numberWithInt(0))).intValue();
                 iDict.setObject(NSNumber.numberWithInt(rank_comp + 1), String.format("%s_%s", DATA_CHALLENGE_RANK_COMPLETED, q.rank));
                 
             }
         }
         else
         {
             int fail = ((NSNumber)iDict.objectForKey(DATA_CHALLENGE_FAILED, NSNumber.numberWithInt(0))).intValue();
             iDict.setObject(NSNumber.numberWithInt(fail + 1), DATA_CHALLENGE_FAILED);
         }
         
         // Storing the dictionary back is needed when it was created here; then all profiles are
         // saved.
         sysProfile.dict().setObject(iDict, DATA_CHALLENGE_DICT_KEY);
         
         DCProfileManager.sharedManager().saveAllProfiles();
     }

 }
