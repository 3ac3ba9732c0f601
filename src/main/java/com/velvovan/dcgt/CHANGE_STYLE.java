/*
 * Declares two constants, CHANGE_STYLE_UP and CHANGE_STYLE_DOWN, and nothing else.
 */
package com.velvovan.dcgt;

public enum CHANGE_STYLE
{
    CHANGE_STYLE_UP,
    CHANGE_STYLE_DOWN,
}
