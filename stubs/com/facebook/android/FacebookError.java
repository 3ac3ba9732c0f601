// Stand-in for the old Facebook Android SDK: not the real SDK; accepts calls, posts nothing, dialogs report cancel.
package com.facebook.android;

public class FacebookError extends Exception {
}
