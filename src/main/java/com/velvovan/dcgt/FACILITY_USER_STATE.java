/*
 * Lists the states a facility user passes through, each with a fixed int code from 0 to 13 that
 * matches its declaration order. fromInt and toInt convert between states and codes in both
 * directions. The codes are written out in the switches rather than taken from ordinal().
 * Reordering the constants therefore leaves stored codes unchanged as long as both switches are
 * kept in step.
 */
package com.velvovan.dcgt;

public enum FACILITY_USER_STATE
{
    FACILITY_USER_HIDDEN,                          // user is hidden
    FACILITY_USER_WAIT_FOR_NEXT_FACILITY,          // user is waiting for next facility
    FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY,    // user is going to next facility but he hurry up
    FACILITY_USER_GOING_TO_FACILITY,               // user is going to an facility
    FACILITY_USER_GOING_TO_FACILITY_QUEUE,         // user is going to an facility but he has to queue
    FACILITY_USER_WAIT_FOR_SERVICE,                // user is waiting for service
    FACILITY_USER_WAIT_FOR_SERVICE_HURRY,          // user is waiting for service but he hurry up
    FACILITY_USER_SERVICE_COMING,                  // the facility serve will come to facility queue
    FACILITY_USER_USING_SERVICE,                   // user is receiving service
    FACILITY_USER_TIMEOUT,                         // user timeout
    /**
     * These last four constants have no inline comment; they take codes 10, 11, 12 and 13 from the
     * switches.
     */
    FACILITY_USER_REMOVING,
    FACILITY_USER_REMOVED,
    FACILITY_USER_FOLLOW_MASTER,
    FACILITY_USER_WAIT_AT_FACILITY_QUEUE;
    
    /**
     * For codes 0 to 13, toInt(fromInt(i)) returns i. For any other code the result is
     * FACILITY_USER_HIDDEN, and toInt then gives 0.
     */
    public static FACILITY_USER_STATE fromInt(int i)
    {
        // HIDDEN doubles as the fallback for unknown codes. For example, fromInt(14) and
        // fromInt(-1) both return the same value as fromInt(0), so an unknown code cannot be told
        // apart from hidden after conversion.
        FACILITY_USER_STATE returnValue = FACILITY_USER_HIDDEN;
        
        switch (i) {
            case 0:
            returnValue = FACILITY_USER_HIDDEN;
            break;
            case 1:
            returnValue = FACILITY_USER_WAIT_FOR_NEXT_FACILITY;
            break;
            case 2:
            returnValue = FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY;
            break;
            case 3:
            returnValue = FACILITY_USER_GOING_TO_FACILITY;
            break;
            case 4:
            returnValue = FACILITY_USER_GOING_TO_FACILITY_QUEUE;
            break;
            case 5:
            returnValue = FACILITY_USER_WAIT_FOR_SERVICE;
            break;
            case 6:
            returnValue = FACILITY_USER_WAIT_FOR_SERVICE_HURRY;
            break;
            case 7:
            returnValue = FACILITY_USER_SERVICE_COMING;
            break;
            case 8:
            returnValue = FACILITY_USER_USING_SERVICE;
            break;
            case 9:
            returnValue = FACILITY_USER_TIMEOUT;
            break;
            case 10:
            returnValue = FACILITY_USER_REMOVING;
            break;
            case 11:
            returnValue = FACILITY_USER_REMOVED;
            break;
            case 12:
            returnValue = FACILITY_USER_FOLLOW_MASTER;
            break;
            case 13:
            returnValue = FACILITY_USER_WAIT_AT_FACILITY_QUEUE;
            break;
            default:
            returnValue = FACILITY_USER_HIDDEN;            
        }
        
        return returnValue;
    }
    
    public static int toInt(FACILITY_USER_STATE s)
    {
        // All fourteen constants have cases, so this 0 default is never what decides the result.
        // It differs from the -1 used in the dialogue enums. A null argument throws
        // NullPointerException from the switch.
        int returnValue = 0;
        
        switch (s) {
            case FACILITY_USER_HIDDEN:
            returnValue = 0;
            break;
            case FACILITY_USER_WAIT_FOR_NEXT_FACILITY:
            returnValue = 1;
            break;
            case FACILITY_USER_WAIT_FOR_NEXT_FACILITY_HURRY:
            returnValue = 2;
            break;
            case FACILITY_USER_GOING_TO_FACILITY:
            returnValue = 3;
            break;
            case FACILITY_USER_GOING_TO_FACILITY_QUEUE:
            returnValue = 4;
            break;
            case FACILITY_USER_WAIT_FOR_SERVICE:
            returnValue = 5;
            break;
            case FACILITY_USER_WAIT_FOR_SERVICE_HURRY:
            returnValue = 6;
            break;
            case FACILITY_USER_SERVICE_COMING:
            returnValue = 7;
            break;
            case FACILITY_USER_USING_SERVICE:
            returnValue = 8;
            break;
            case FACILITY_USER_TIMEOUT:
            returnValue = 9;
            break;
            case FACILITY_USER_REMOVING:
            returnValue = 10;
            break;
            case FACILITY_USER_REMOVED:
            returnValue = 11;
            break;
            case FACILITY_USER_FOLLOW_MASTER:
            returnValue = 12;
            break;
            case FACILITY_USER_WAIT_AT_FACILITY_QUEUE:
            returnValue = 13;
            break;
            
        }
        
        return returnValue;
    }
}
