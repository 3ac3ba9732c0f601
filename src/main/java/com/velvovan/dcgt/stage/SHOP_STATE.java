/*
 * Enumerates six shop states, from SHOP_STAFF through the reskin steps to SHOP_FINISH.
 */
package com.velvovan.dcgt.stage;

public enum SHOP_STATE {
    SHOP_STAFF, SHOP_FACILITY, SHOP_RESKIN_FACILITY, SHOP_RESKIN_WALL_FLOOR, SHOP_RESKIN_DETAIL, SHOP_FINISH
}
