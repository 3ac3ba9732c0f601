package com.velvovan.signal;

import com.velvovan.iPhoneToAndroid.NSDictionary;

/**
 * A class can management signal so it can be dispatched.
 *
 */
public class SignalObject {
	/**
	 * Each object owns its own pool, so signal keys are scoped per object.
	 */
	protected SignalPool mSignalPool;
	
	/**
	 * Constructor.
	 */
	public SignalObject() {
		super();
		mSignalPool = new SignalPool();
	}
	
	/**
	 * Get the signal pool of this object.
	 * @return The signal pool of this object.
	 */
	public SignalPool signalPool() {
		return mSignalPool;
	}
	
	/**
	 * The method to get a signal object from this object.
	 * @param key The key of this signal.
	 * @return The <code>Signal</code> object of this key.
	 */
	public Signal getSignal(String key) {
		// Creates and stores the signal when the key is new, so looking one up is enough to
		// register it.
		return mSignalPool.signalForKey(key);
	}
	
	/**
	 * Remove all the signals.
	 */
	public void removeAllSignal() {
		mSignalPool.removeAllSignals();
	}
	
	/**
	 * Dispatch the signal of the key if it exists.
	 * @param key The key of this signal.
	 * @param sender The sender who send this signal.
	 * @param userinfo The important package information for this event.
	 */
	public void dispatchSignal(String key, Object sender, NSDictionary userinfo) {
		// Checked first so dispatching an unknown key creates no empty signal.
		if (mSignalPool.haveSignal(key)) {
			mSignalPool.signalForKey(key).dispatch(sender, userinfo);
		}
	}
}
