/*
 * Names the five phases of a stage, declared from loading to result.
 */
package com.velvovan.dcgt;

public enum STAGE_STATE {
	STAGE_LOADING,
	STAGE_PREPARE,
	STAGE_STARTED,
	STAGE_ENDING,
	STAGE_RESULT,
	;
}
