/*
 * Names the three button kinds a stage view distinguishes.
 */
package com.velvovan.dcgt;

public enum STAGEVIEW_BTN_TYPE {
	STAGEVIEW_BTN_OK,
	STAGEVIEW_BTN_CANCEL,
	STAGEVIEW_BTN_MAP,
	;
}
