package com.velvovan.iPhoneToAndroid;

/**
 * Only a field type: nothing schedules or fires one; periodic updates go through cocos2d's
 * scheduler instead.
 */
public class NSTimer {
}
