package com.velvovan.iPhoneToAndroid;

/**
 * Parameter type of the touch handlers in CCLayer_iPhone; the MotionEvent travels in the UITouch,
 * so callers pass null.
 */
public class UIEvent {
}
