/*
 * Robolectric test of start-up. start builds MainActivity through its whole lifecycle and idles
 * the main looper, and the other screen tests share it. The test checks that defaults are written,
 * that the Numbers screen shows with the consent dialog, and that selecting the second tab swaps
 * which screen is shown.
 */
package me.pelvevio.johannes.randomizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.widget.EditText;

import me.pelvevio.johannes.randomizer.consent.ConsentDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling here means work posted during start-up has run before callers assert.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startAppliesDefaultsShowsNumbersAndSwitchesToLists() {
        MainActivity activity = start();

        // The false fallback means this passes only if a default was actually written.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean(activity.getString(R.string.prefKey_showAllResults), false));
        assertEquals("1", ((EditText) activity.findViewById(R.id.minInput)).getText().toString());
        assertTrue(activity.findViewById(R.id.minInput).isShown());
        assertFalse(activity.findViewById(R.id.listInput).isShown());
        // On a fresh start the latest dialog is the consent dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConsentDialog);

        ((TabLayout) activity.findViewById(R.id.mainTabs)).getTabAt(1).select();
        // The tab switch commits asynchronously, so the looper must idle before visibility is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.listInput).isShown());
        assertFalse(activity.findViewById(R.id.minInput).isShown());
    }
}
