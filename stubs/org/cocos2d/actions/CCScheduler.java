// Stand-in for cocos2d-android (not the real engine): named schedules. schedule(node, "name", interval)
// calls node.name(float dt) (found by reflection up the class chain, any visibility) every interval
// seconds with the time elapsed since its last call, while the node is running and not paused.
// CCDirector ticks it every frame.
package org.cocos2d.actions;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArrayList;

import org.cocos2d.nodes.CCNode;

public class CCScheduler {
	private static final CCScheduler sharedScheduler = new CCScheduler();

	private static class Timer {
		CCNode target;
		String selector;
		Method method;
		float interval;
		float elapsed;
	}

	private final CopyOnWriteArrayList<Timer> timers = new CopyOnWriteArrayList<Timer>();

	public static CCScheduler sharedScheduler() {
		return sharedScheduler;
	}

	public void schedule(CCNode target, String selector, float interval) {
		for (Timer t : timers) {
			if (t.target == target && t.selector.equals(selector)) {
				t.interval = interval;
				return;
			}
		}
		Timer t = new Timer();
		t.target = target;
		t.selector = selector;
		t.interval = interval;
		t.method = findMethod(target.getClass(), selector, float.class);
		if (t.method == null) throw new IllegalArgumentException("no method " + selector + "(float) in " + target.getClass());
		timers.add(t);
	}

	public void unschedule(CCNode target, String selector) {
		for (Timer t : timers) {
			if (t.target == target && t.selector.equals(selector)) timers.remove(t);
		}
	}

	public void unscheduleAllSelectors(CCNode target) {
		for (Timer t : timers) {
			if (t.target == target) timers.remove(t);
		}
	}

	/** Advances every active timer by dt seconds. */
	public void tick(float dt) {
		for (Timer t : timers) {
			if (!timers.contains(t) || !t.target.isActive()) continue;
			t.elapsed += dt;
			if (t.elapsed >= t.interval) {
				float elapsed = t.elapsed;
				t.elapsed = 0;
				invoke(t.method, t.target, elapsed);
			}
		}
	}

	/** Finds a method by name and parameter types in the class or its superclasses, any visibility. */
	public static Method findMethod(Class<?> c, String name, Class<?>... types) {
		for (; c != null; c = c.getSuperclass()) {
			try {
				Method m = c.getDeclaredMethod(name, types);
				m.setAccessible(true);
				return m;
			} catch (NoSuchMethodException e) {
				// look further up
			}
		}
		return null;
	}

	/** Calls the method; an exception thrown by it is rethrown as is (unchecked) or wrapped. */
	public static void invoke(Method m, Object target, Object... args) {
		try {
			m.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException) throw (RuntimeException) cause;
			if (cause instanceof Error) throw (Error) cause;
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
