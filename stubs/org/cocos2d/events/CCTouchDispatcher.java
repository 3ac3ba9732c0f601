// Stand-in for cocos2d-android (not the real engine): hands each MotionEvent from the view to the
// registered delegates. Targeted delegates come first, lowest priority value first; one whose
// ccTouchesBegan returns true claims the touch and alone gets its moved/ended/cancelled events, and
// if it swallows, nobody else sees it. Standard delegates then get the event in priority order
// until one returns true. The same MotionEvent instance goes to every handler.
package org.cocos2d.events;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashSet;

import org.cocos2d.protocols.CCTouchDelegateProtocol;

public class CCTouchDispatcher {
	private static final CCTouchDispatcher sharedDispatcher = new CCTouchDispatcher();

	private static class Handler {
		CCTouchDelegateProtocol delegate;
		int priority;
		boolean targeted;
		boolean swallows;
		HashSet<Integer> claimed = new HashSet<Integer>();
	}

	private final ArrayList<Handler> handlers = new ArrayList<Handler>();
	private boolean dispatchEvents = true;

	public static CCTouchDispatcher sharedDispatcher() {
		return sharedDispatcher;
	}

	public void setDispatchEvents(boolean dispatch) {
		dispatchEvents = dispatch;
	}

	/** Adds a delegate that sees every touch (until one returns true); re-adding updates its priority. */
	public void addDelegate(CCTouchDelegateProtocol delegate, int priority) {
		add(delegate, priority, false, false);
	}

	/** Adds a delegate that claims touches; re-adding updates its priority and swallowing. */
	public void addTargetedDelegate(CCTouchDelegateProtocol delegate, int priority, boolean swallowsTouches) {
		add(delegate, priority, true, swallowsTouches);
	}

	public void removeDelegate(CCTouchDelegateProtocol delegate) {
		Handler h = find(delegate);
		if (h != null) handlers.remove(h);
	}

	private Handler find(CCTouchDelegateProtocol delegate) {
		for (Handler h : handlers) {
			if (h.delegate == delegate) return h;
		}
		return null;
	}

	private void add(CCTouchDelegateProtocol delegate, int priority, boolean targeted, boolean swallows) {
		Handler h = find(delegate);
		if (h != null) {
			handlers.remove(h);
		} else {
			h = new Handler();
			h.delegate = delegate;
		}
		h.priority = priority;
		h.targeted = targeted;
		h.swallows = swallows;
		int i = 0;
		while (i < handlers.size() && handlers.get(i).priority < priority) i++;
		handlers.add(i, h);
	}

	/** Called by CCGLSurfaceView for every touch event; returns whether any delegate took it. */
	public boolean onTouchEvent(MotionEvent event) {
		if (!dispatchEvents) return false;
		int action = event.getActionMasked();
		Integer id = event.getPointerId(event.getActionIndex());
		boolean began = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN;
		boolean ended = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP;
		boolean cancelled = action == MotionEvent.ACTION_CANCEL;
		boolean handled = false;
		boolean swallowed = false;
		ArrayList<Handler> snapshot = new ArrayList<Handler>(handlers);
		for (Handler h : snapshot) {
			if (!h.targeted || !handlers.contains(h)) continue;
			boolean claimed;
			if (began) {
				claimed = h.delegate.ccTouchesBegan(event);
				if (claimed) h.claimed.add(id);
				else h.claimed.remove(id);
			} else {
				claimed = h.claimed.contains(id);
				if (claimed) {
					if (ended || cancelled) h.claimed.remove(id);
					if (ended) h.delegate.ccTouchesEnded(event);
					else if (cancelled) h.delegate.ccTouchesCancelled(event);
					else h.delegate.ccTouchesMoved(event);
				}
			}
			handled |= claimed;
			if (claimed && h.swallows) {
				swallowed = true;
				break;
			}
		}
		if (swallowed) return true;
		for (Handler h : snapshot) {
			if (h.targeted || !handlers.contains(h)) continue;
			boolean taken;
			if (began) taken = h.delegate.ccTouchesBegan(event);
			else if (ended) taken = h.delegate.ccTouchesEnded(event);
			else if (cancelled) taken = h.delegate.ccTouchesCancelled(event);
			else taken = h.delegate.ccTouchesMoved(event);
			handled |= taken;
			if (taken) break;
		}
		return handled;
	}
}
