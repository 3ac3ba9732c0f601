package com.velvovan.signal;

import android.util.Log;

import com.velvovan.iPhoneToAndroid.NSDictionary;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;

/**
 * A class fires message when the event dispatches. The listeners can be an object or signal. 
 * 
 * <p> IMPORTANT USAGE INFORMATION
 * <p> This class is a simple function to acheive the signal/event mechanism needed for application development.</p>
 *
 */
public class Signal {

	/**
	 * One registration: a target plus the method to call on it, or a null method when the target
	 * is another Signal to chain.
	 */
	private class SignalEntry {
		public Object listener;
		public Method selector;
		public boolean oneshot;
		
		public SignalEntry(Object listener, Method selector, boolean oneshot) {
			this.listener = listener;
			this.selector = selector;
			this.oneshot = oneshot;
		}
	}

	/**
	 * SignalEntry does not override equals, so adding the same listener and method twice keeps two
	 * entries and fires twice.
	 */
	private HashSet<SignalEntry> listeners = new HashSet<SignalEntry>();
	/**
	 * Add a listener for this signal.
	 * @param listener The listener object.
	 * @param selector The method handles the event.
	 */
	public void addListener(Object listener, Method selector) {
		addListener(listener, selector, false);
	}
	/**
	 * Add a listener for this signal.
	 * @param listener The listener object.
	 * @param selector The method handles the event.
	 * @param oneshot If set the listener will be removed after event is done.
	 */
	public void addListener(Object listener, Method selector, boolean oneshot) {
		listeners.add(new SignalEntry(listener, selector, oneshot));
	}
	/**
	 * Add a signal to be triggered by this signal.
	 * @param listener The listener signal.
	 */
	public void addTrigger(Signal listener) {
		addTrigger(listener, false);
	}
	/**
	 * Add a signal to be triggered by this signal.
	 * @param listener The listener signal.
	 */
	public void addTrigger(Signal listener, boolean oneshot) {
		synchronized (listeners) {
			listeners.add(new SignalEntry(listener, null, oneshot));
		}
	}
	/**
	 * Remove the listeners by the listener object.
	 * @param listener The listener object.
	 */
	public void removeListener(Object listener) {
		synchronized (listeners) {
			Iterator<SignalEntry> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				SignalEntry e = iterator.next();
				// Removes every entry whose target equals the argument, whatever method or oneshot
				// flag it was registered with.
				if ((e.listener != null) && (e.listener.equals(listener))) {
					iterator.remove();
				}
			}
		}
	}
	/**
	 * Remove all the listeners.
	 */
	public void removeAllListeners() {
		listeners.clear();
	}
	/**
	 * Fire this event, and dispatch all listeners immediately.
	 */
	public void dispatch() {
		dispatch(null, null);
	}
	
	/**
	 * Fire this event, and dispatch all listeners immediately.
	 * @param sender The sender who send this signal.
	 */
	public void dispatchWithSender(Object sender) {
		dispatch(sender, null);
	}
	/**
	 * Fire this event, and dispatch all listeners immediately.
	 * @param userinfo The important package information for this event.
	 */
	public void dispatchWithUserInfo(NSDictionary userinfo) {
		dispatch(null, userinfo);
	}
	/**
	 * Fire this event, and dispatch all listeners immediately.
	 * @param sender The sender who send this signal.
	 * @param userinfo The important package information for this event.
	 */
	public void dispatch(Object sender, NSDictionary userinfo) {
		synchronized (listeners) {
			// Iterates over a copy so one-shot removals and listeners that add or remove entries
			// during dispatch do not disturb this loop; entries added during dispatch fire only on
			// the next one.
			Iterator<SignalEntry> iterator = ((HashSet<SignalEntry>) listeners.clone()).iterator();
			while (iterator.hasNext()) {
				SignalEntry e = iterator.next();
				try {
					// A chained Signal gets the same sender and userinfo; two signals triggering
					// each other would recurse without end.
					if (e.listener instanceof Signal) {
						((Signal) e.listener).dispatch(sender, userinfo);
					} else {
						// The handler's parameter count selects the arguments: none, the sender,
						// or the sender and userinfo. Any other count is logged and skipped.
						if(e.selector.getParameterTypes().length == 0) {
							e.selector.invoke(e.listener, (Object[]) null);
						} else if(e.selector.getParameterTypes().length == 1) {
							e.selector.invoke(e.listener, sender);
						} else if(e.selector.getParameterTypes().length == 2) {
							e.selector.invoke(e.listener, sender, userinfo);	
						} else {
							Log.e("Signal", "Invalid method signature");
						}
					}
					
				} catch (InvocationTargetException e1) {
					e1.printStackTrace();
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (IllegalAccessException e1) {
					e1.printStackTrace();
				} finally {
					// A one-shot entry is removed after its handler runs, whether or not it threw.
					if (e.oneshot) {
						// Remove the one-shot entry after dispatch
						listeners.remove(e);
					}
				}
			}
		}
	}
}
