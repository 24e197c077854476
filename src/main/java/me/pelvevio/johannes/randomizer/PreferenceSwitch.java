/*
 * A switch that mirrors its checked state into the default shared preferences: setKey loads the
 * stored value, and every later setChecked writes it back with an asynchronous apply.
 */
package me.pelvevio.johannes.randomizer;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.SwitchCompat;
import android.util.AttributeSet;

/**
 * Switch that keeps its state in the default shared preferences under the key given by setKey.
 */
public class PreferenceSwitch extends SwitchCompat {
    private String key;

    public PreferenceSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Shows the stored value at once; from then on every change is stored.
    public void setKey(String key) {
        this.key = key;
        // The current state is the fallback when nothing is stored; because key is already set,
        // this setChecked also writes that value back.
        setChecked(PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(key, isChecked()));
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // While key is null, for example before setKey, changes are not stored.
        if (key != null) {
            PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean(key, checked).apply();
        }
    }
}
