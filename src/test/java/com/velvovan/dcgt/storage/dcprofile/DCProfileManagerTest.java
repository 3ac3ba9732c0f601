/*
 * Robolectric tests check that a profile saved through DCProfileManager outlives the manager: each
 * test sets the application context, writes through the shared manager, calls shutdown, then reads
 * through a fresh shared manager; tearDown shuts it down again so no instance carries into the
 * next test.
 */
package com.velvovan.dcgt.storage.dcprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DCProfileManagerTest {

	@After
	public void tearDown() {
		DCProfileManager.shutdown();
	}

	@Test
	public void savedProfileIsReloadedFromTheDatabase() {
		DCProfileManager.setContext(RuntimeEnvironment.getApplication());
		DCProfile profile = DCProfileManager.sharedManager().createProfile();
		profile.name = "Jon";
		profile.dict().setObject("lasagna", "favouriteFood");
		DCProfileManager.sharedManager().setProfile(profile);

		// A new manager has empty pools, so the profile comes back from SQLite.
		DCProfileManager.shutdown();
		DCProfile reloaded = DCProfileManager.sharedManager().getProfileFromIndex(profile.index);

		// A different object proves the reload built the profile anew rather than handing back the
		// saved instance.
		assertNotSame(profile, reloaded);
		assertEquals("Jon", reloaded.name);
		assertEquals("lasagna", reloaded.dict().objectForKey("favouriteFood"));
	}

	@Test
	public void unreadableSystemDataStartsAnEmptyDictionary() {
		DCProfileManager.setContext(RuntimeEnvironment.getApplication());
		DCSystemProfile sys = DCProfileManager.sharedManager().getSystemProfile();
		sys.data = "AAAA";	// Base64, but no serialized dictionary
		DCProfileManager.sharedManager().setSystemProfile(sys);

		DCProfileManager.shutdown();
		// Null for this key shows the stored data was dropped and an empty dictionary put in its
		// place instead of failing.
		assertNull(DCProfileManager.sharedManager().getSystemProfile().dict().objectForKey("currentLocaleKey"));
	}
}
