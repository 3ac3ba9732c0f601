/*
 * Outcome of a quest as shown by the report, with an integer encoding: PROCESSING 0, FAILED 1,
 * COMPLETED 2.
 */
package com.velvovan.prettytemplate.QuestSystem;

public enum QUEST_STATE {
    QUEST_PROCESSING,
    QUEST_FAILED,
    QUEST_COMPLETED;

    public static QUEST_STATE  fromInt(int val) {
        QUEST_STATE result;
        switch(val) {
            case 0:
            	result= QUEST_PROCESSING;
            break;
            case 1:
            	result= QUEST_FAILED;
            break;
            case 2:
            	result= QUEST_COMPLETED;
            break;
            // Any value other than 0, 1 or 2, such as 7 or -1, decodes as QUEST_FAILED.
            default:
            	result= QUEST_FAILED;
            break;

        }
        return result;
    }

    public static int toInt(QUEST_STATE type) {
        int result;
        switch (type) {
            case QUEST_PROCESSING:
            	result= 0;
                break;
            case QUEST_FAILED:
            	result= 1;
                break;
            case QUEST_COMPLETED:
            	result= 2;
                break;
            // Not reached for the three constants, so toInt only returns 0, 1 or 2.
            default:
            	result= -1;
        }
        return result;
    }
}
