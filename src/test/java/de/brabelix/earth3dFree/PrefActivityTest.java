/*
 * Tests that each preference on PrefActivity's screen writes the static field the engine reads. It
 * calls each preference's change listener directly with the value type the screen would send, a
 * Boolean for a switch and a String for a list. restoreDefaults runs after each test and also
 * after each MyWallpaperServiceTest test.
 */
package de.brabelix.earth3dFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.Preference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PrefActivityTest {

	@After
	public void restoreDefaults() {
		// Statics outlive a test in the same JVM, so without this a later test would see the
		// values changed here.
		PrefActivity.center = true;
		PrefActivity.move = false;
		PrefActivity.zoom = 1.0f;
		PrefActivity.time = 10000;
	}

	@Test
	public void eachPreferenceSetsTheFieldTheEngineReads() {
		PrefActivity activity = Robolectric.buildActivity(PrefActivity.class).setup().get();

		// Returning true tells Android to accept and store the new value; only this first result
		// is checked.
		assertTrue(change(activity, "center", false));
		assertFalse(PrefActivity.center);
		change(activity, "move", true);
		assertTrue(PrefActivity.move);
		change(activity, "zoom", "1.5");
		assertEquals(1.5f, PrefActivity.zoom, 0f);
		change(activity, "time", "1");
		assertEquals(1, PrefActivity.time);
	}

	/** Reports a new value the way the screen's preference does, through its change listener. */
	private static boolean change(PrefActivity activity, String key, Object newValue) {
		Preference preference = activity.getPreferenceScreen().findPreference(key);
		// Throws a NullPointerException if the key is missing from the screen or the preference
		// has no change listener.
		return preference.getOnPreferenceChangeListener().onPreferenceChange(preference, newValue);
	}
}
