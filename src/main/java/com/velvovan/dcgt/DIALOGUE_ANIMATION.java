/*
 * Three dialogue animation states, with fixed int codes 0 to 2 that fromInt and toInt convert in
 * both directions.
 */
package com.velvovan.dcgt;

public enum DIALOGUE_ANIMATION
{
    DIALOGUE_STATIC,
    DIALOGUE_WALKIN,
    DIALOGUE_WALKOUT;
    
    /**
     * Any code outside 0 to 2, including negatives, maps to DIALOGUE_STATIC, so fromInt never
     * fails.
     */
    public static DIALOGUE_ANIMATION fromInt(int i)
    {
        DIALOGUE_ANIMATION ret_val = DIALOGUE_STATIC;
        
        switch (i) {
            case 0:
            ret_val = DIALOGUE_STATIC;
            break;
            case 1:
            ret_val = DIALOGUE_WALKIN;
            break;
            case 2:
            ret_val = DIALOGUE_WALKOUT;
            break;
            default:
            ret_val = DIALOGUE_STATIC;                                
        }
        return ret_val;
    }
    
    /**
     * Every constant has a case, so the -1 default is not returned for current values; a null
     * argument makes the switch throw NullPointerException.
     */
    public static int toInt(DIALOGUE_ANIMATION d)
    {
        int ret_val = -1;
        
        switch (d) {
            case DIALOGUE_STATIC:
            ret_val = 0;
            break;
            case DIALOGUE_WALKIN:
            ret_val = 1;
            break;
            case DIALOGUE_WALKOUT:
            ret_val = 2;
            break;                              
        }
        
        return ret_val;
    }
    
}
