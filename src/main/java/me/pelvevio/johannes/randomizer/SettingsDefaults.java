package me.pelvevio.johannes.randomizer;

import android.content.Context;
import android.preference.PreferenceManager;

public class SettingsDefaults {

    public static void applyDefaults(Context context) {
        // Puts the defaults from the preferences XML into the preference storage
        PreferenceManager.setDefaultValues(context, R.xml.preferences, false);
    }
}
