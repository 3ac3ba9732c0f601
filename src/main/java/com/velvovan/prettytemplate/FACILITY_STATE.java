/*
 * Lists six facility states with integer codes 0 to 5; fromInt and toInt map between them, so
 * toInt(fromInt(n)) returns n for each n from 0 to 5.
 */
package com.velvovan.prettytemplate;

public enum FACILITY_STATE {
    FACILITY_HIDDEN,
    FACILITY_AVAILABLE,
    FACILITY_SERVICE_STARTED,
    FACILITY_SERVICE_FINISHED,
    FACILITY_SHOWING_UPGRADE,
    FACILITY_WAITING_USER;
    
    public static FACILITY_STATE fromInt(int x) {
        switch(x) {
        case 0:
            return FACILITY_HIDDEN;
        case 1:
            return FACILITY_AVAILABLE;
        case 2:
            return FACILITY_SERVICE_STARTED;
        case 3:
            return FACILITY_SERVICE_FINISHED;
        case 4:
            return FACILITY_SHOWING_UPGRADE;
        case 5:
            return FACILITY_WAITING_USER;
        }
        // Codes outside 0 to 5 map to FACILITY_HIDDEN, so fromInt(9) and fromInt(0) give the same
        // state.
        return FACILITY_HIDDEN;
    }

    public static int toInt(FACILITY_STATE x) {
        switch(x) {
        case FACILITY_HIDDEN:
            return 0;
        case FACILITY_AVAILABLE:
            return 1;
        case FACILITY_SERVICE_STARTED:
            return 2;
        case FACILITY_SERVICE_FINISHED:
            return 3;
        case FACILITY_SHOWING_UPGRADE:
            return 4;
        case FACILITY_WAITING_USER:
            return 5;
        }
        // No non-null constant reaches this line, since every constant has a case above.
        return -1;
    }

};
