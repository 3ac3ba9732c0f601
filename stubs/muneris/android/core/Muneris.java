// Stand-in for the Muneris SDK (ads, offers, analytics, billing, messages): not the real SDK; accepts calls, billing answers unpaid.
package muneris.android.core;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import muneris.android.core.messages.Message;
import muneris.android.core.plugin.Listeners;

public final class Muneris {
	private static final List<Object> callbacks = new ArrayList<Object>();
	private static final List<Message> queuedMessages = new ArrayList<Message>();
	private static final List<String> takeoverZones = new ArrayList<String>();
	private static volatile boolean hasOffersForTests = false;

	public static void init(Context context) {
	}

	public static void logEvent(String event, Map<String, String> params) {
	}

	public static void actionComplete(String actionId) {
	}

	public static synchronized void addCallback(Object callback) {
		callbacks.remove(callback);
		callbacks.add(callback);
	}

	/** Registered callbacks of one type, oldest first (used by the other stand-in classes). */
	public static synchronized <T> List<T> callbacks(Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Object callback : callbacks)
			if (type.isInstance(callback))
				found.add(type.cast(callback));
		return found;
	}

	/** For tests: the next checkMessages delivers this message. Nothing else ever queues one. */
	public static synchronized void queueMessage(Message message) {
		queuedMessages.add(message);
	}

	/** Delivers the queued messages (possibly none) to the listener at once, then empties the queue. */
	public static void checkMessages(Listeners.MessagesListener listener) {
		List<Message> messages;
		synchronized (Muneris.class) {
			messages = new ArrayList<Message>(queuedMessages);
			queuedMessages.clear();
		}
		listener.onMessagesReceived(messages);
	}

	/** Takeovers, featured apps and the offer wall: nothing is shown; the listener hears the load failed. */
	public static void loadTakeover(String zone, Activity activity, Listeners.TakeoverListener listener) {
		synchronized (Muneris.class) {
			takeoverZones.add(zone);
		}
		if (listener != null)
			listener.didFailedToLoadTakeover();
	}

	/** False unless a test set it with setHasOffersForTests. */
	public static boolean hasOffers() {
		return hasOffersForTests;
	}

	/** For tests only: true makes hasOffers say offers exist. Default (and after false): none. */
	public static void setHasOffersForTests(boolean hasOffers) {
		hasOffersForTests = hasOffers;
	}

	/** For tests: the zones loadTakeover was asked for (offer wall "offers", featured apps, ...), oldest first. */
	public static synchronized List<String> takeoverZonesForTests() {
		return new ArrayList<String>(takeoverZones);
	}

	/** No banner ever loads, so the listener is never called. */
	public static void loadBannerAd(String zone, Activity activity, Listeners.BannerAdListener listener) {
	}
}
