/*
 * Lists the three effect phases, with integer codes 0 to 2 that fromInt and toInt convert in both
 * directions.
 */
package com.velvovan.prettytemplate;

public enum EFFECT_TYPE
{
	EFFECT_WAIT,
    EFFECT_ACTIVE,
    EFFECT_COOLDOWN;
    
    public static EFFECT_TYPE fromInt(int x) {
        switch(x) {
        case 0:
            return EFFECT_WAIT;
        case 1:
            return EFFECT_ACTIVE;
        case 2:
            return EFFECT_COOLDOWN;
        }
        // Any code outside 0 to 2, such as 7 or -1, falls back to EFFECT_WAIT.
        return EFFECT_WAIT;
    }

    public static int toInt(EFFECT_TYPE x) {
        switch(x) {
        case EFFECT_WAIT:
            return 0;
        case EFFECT_ACTIVE:
            return 1;
        case EFFECT_COOLDOWN:
            return 2;
        }
        return -1;
    }
}
