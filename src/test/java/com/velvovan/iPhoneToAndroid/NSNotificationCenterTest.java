/*
 * Checks that the notification center calls an observer method named by a string, passing a
 * notification that carries the posted name, sender and user info. The observer is removed right
 * after posting, so the shared center keeps no reference to it in later tests.
 */
package com.velvovan.iPhoneToAndroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NSNotificationCenterTest {

	public static class Observer {
		NSNotification received;

		/**
		 * Keep this name and its single NSNotification parameter in step with the string passed to
		 * addObserver.
		 */
		public void coinsChanged(NSNotification notification) {
			received = notification;
		}
	}

	@Test
	public void callsObserverMethodByName() {
		Observer observer = new Observer();
		Object sender = new Object();
		NSNotificationCenter.defaultCenter().addObserver(observer, "CoinsDidChange", "coinsChanged", null);

		// Delivery must be complete when postNotification returns, because the assertions run only
		// after the observer is removed.
		NSNotificationCenter.defaultCenter().postNotification("CoinsDidChange", sender, "50");
		NSNotificationCenter.defaultCenter().removeObserver(observer);

		assertEquals("CoinsDidChange", observer.received.name());
		assertSame(sender, observer.received.object());
		assertEquals("50", observer.received.userinfo());
	}
}
