/*
 * Two dialogue directions, with int codes 0 for left and 1 for right, converted both ways by
 * fromInt and toInt.
 */
package com.velvovan.dcgt;

public enum DIALOGUE_DIR
{
    DIALOGUE_LEFT,
    DIALOGUE_RIGHT;
    
    /**
     * Codes other than 0 and 1 fall back to DIALOGUE_LEFT; for example, fromInt(5) gives
     * DIALOGUE_LEFT.
     */
    public static DIALOGUE_DIR fromInt(int i)
    {
        DIALOGUE_DIR returnValue = DIALOGUE_LEFT;
        switch (i) {
            case 0:
            returnValue = DIALOGUE_LEFT;
            break;
            case 1:
            returnValue = DIALOGUE_RIGHT;
            break;
            default:
            returnValue = DIALOGUE_LEFT;
            break;
        }
        
        return returnValue;
    }
    
    /**
     * Both constants have cases, so -1 is not returned; null throws NullPointerException from the
     * switch.
     */
    public static int toInt(DIALOGUE_DIR d){
        int returnValue = -1;
        
        switch (d) {
            case DIALOGUE_LEFT:
            returnValue = 0;
            break;
            case DIALOGUE_RIGHT:
            returnValue = 1;
            break;
        }
        
        return returnValue;
    }    
}
