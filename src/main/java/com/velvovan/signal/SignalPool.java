package com.velvovan.signal;

import android.util.Log;

import com.velvovan.iPhoneToAndroid.NSDictionary;

import java.util.HashMap;

/**
 * A pool collects signals so they can be get by key and dispatched.
 * 
 * <p> IMPORTANT USAGE INFORMATION
 * <p> This class is a simple function to acheive the signal/event pool model needed for application development.</p>
 *
 */
public class SignalPool {
    private HashMap<String, Signal> mSignalPool;

    /**
     * Constructor.
     */
    public SignalPool() {
        mSignalPool = new HashMap<String, Signal>();
    }

    /**
     * Check if the signal for the key exists.
     * @param key The key of this signal.
     * @return <code>true</code> if the signal for the key exists, other wise <code>false</code>.
     */
    public boolean haveSignal(String key) {
        return mSignalPool.containsKey(key);
    }

    /**
     * Get the signal by the key. A new signal will be created if it doesn't exist.
     * @param key The key of this signal.
     * @return The <code>Signal</code> corresponded to this key.
     */
    public Signal signalForKey(String key) {
        // A key mapped to null counts as missing here and gets replaced by a new signal.
        Signal signal = mSignalPool.get(key);
        if(signal == null) {
            signal = new Signal();
            mSignalPool.put(key, signal);
        }
        return signal;
    }

    /**
     * Remove the signal with the key.
     * @param key The key of this signal.
     */
    public void removeSignalForKey(String key) {
        mSignalPool.remove(key);
    }

    /**
     * Remove all the signals.
     */
    public void removeAllSignals() {
        mSignalPool.clear();
    }

    /**
     * Get the signal and dispatch it.
     * @param key The key of this signal.
     * @param sender The sender who send this signal.
     * @param userinfo The important package information for this event.
     */
    public void dispatchSignal(String key, Object sender, NSDictionary userinfo) {
        // Unlike signalForKey, dispatching never creates a signal; a missing key only logs a
        // warning.
        if (haveSignal(key)) {
            signalForKey(key).dispatch(sender, userinfo);
        } else {
            Log.w("SignalPool", "key " + key + " not found.");
        }
    }
}
