/*
 * Builds the settings screen from R.xml.preferences; each preference saves itself when changed, so
 * DataProvider reads the new value at once, as the settings test checks.
 */
package info.galderix.winguweather.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import info.galderix.winguweather.R;

/**
 * The user's settings, kept in the default preferences that DataProvider reads.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
