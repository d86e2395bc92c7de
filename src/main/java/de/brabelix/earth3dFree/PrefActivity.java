/*
 * Settings screen whose four values live in static fields that the wallpaper engine reads on every
 * frame, so changes take effect while it runs. The listener copies each new value into its field
 * and returns true, so the preference saves the value as well. zoom and time arrive as strings and
 * are parsed.
 */
package de.brabelix.earth3dFree;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

public class PrefActivity extends PreferenceActivity {

	static boolean center = true;
	static boolean move = false;
	static float zoom = 1.0f;
	static int time = 10000;

	Preference.OnPreferenceChangeListener preferenceListener = new Preference.OnPreferenceChangeListener() {

		public boolean onPreferenceChange(Preference preference, Object newValue) {
			if (preference.getKey().equals("center"))
				center = (Boolean) newValue;
			if (preference.getKey().equals("move"))
				move = (Boolean) newValue;
			if (preference.getKey().equals("zoom"))
				zoom = Float.valueOf(newValue.toString());
			if (preference.getKey().equals("time"))
				time = Integer.valueOf(newValue.toString());
			return true;
		}

	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.prefs);

		Preference pref1 = getPreferenceScreen().findPreference("center");
		// Each default is the field's current value; zoom and time are given as text to match how
		// they are stored.
		pref1.setDefaultValue(center);
		Preference pref2 = getPreferenceScreen().findPreference("move");
		pref2.setDefaultValue(move);
		Preference pref3 = getPreferenceScreen().findPreference("zoom");
		pref3.setDefaultValue(String.valueOf(zoom));
		Preference pref4 = getPreferenceScreen().findPreference("time");
		pref4.setDefaultValue(String.valueOf(time));

		pref1.setOnPreferenceChangeListener(preferenceListener);
		pref2.setOnPreferenceChangeListener(preferenceListener);
		pref3.setOnPreferenceChangeListener(preferenceListener);
		pref4.setOnPreferenceChangeListener(preferenceListener);
	}
}
