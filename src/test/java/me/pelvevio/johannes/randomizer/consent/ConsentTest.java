/*
 * Robolectric tests of the consent flow that MainActivity starts: the ConsentDialog's Yes and No
 * paths, its info and non-personalized panels, and the conditions under which ConsentHelper allows
 * ads. Where needed, a test first sets status or providers on ConsentInformation for the
 * application. start then builds the activity, idles the looper and takes the latest dialog, which
 * is null when none was shown. The status the dialog records is read back from the same
 * ConsentInformation object.
 */
package me.pelvevio.johannes.randomizer.consent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.google.ads.consent.AdProvider;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import me.pelvevio.johannes.randomizer.MainActivity;
import me.pelvevio.johannes.randomizer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {

    /**
     * It is taken for the application before any activity exists, so tests can set status or
     * providers ahead of start.
     */
    private final ConsentInformation information = ConsentInformation.getInstance(RuntimeEnvironment.getApplication());
    private MainActivity activity;
    private Dialog dialog;

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // This is null when the activity showed no dialog.
        dialog = ShadowDialog.getLatestDialog();
    }

    private View find(int id) {
        return dialog.findViewById(id);
    }

    private void tap(int id) {
        find(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean shown(int id) {
        return find(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void yesRecordsPersonalizedAndAllowsAds() {
        start();
        assertTrue(dialog instanceof ConsentDialog);
        assertTrue(dialog.isShowing());
        // Back does not dismiss the dialog, so a choice is required.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());

        // Yes closes the dialog and records personalized consent, after which a new helper allows
        // personalized ads.
        tap(R.id.dialog_eu_consent_button_yes);
        assertFalse(dialog.isShowing());
        assertEquals(ConsentStatus.PERSONALIZED, information.getConsentStatus());
        ConsentHelper helper = new ConsentHelper(activity);
        assertTrue(helper.areAdsAllowed());
        assertFalse(helper.isNonPersonalized());
    }

    @Test
    public void noLeadsToNonPersonalizedAgreeAndTheInfoPanelLinksTheProviders() {
        // A provider added before start appears in the info panel's grid.
        information.addAdProvider(new AdProvider("Partner", "https://partner.example/privacy"));
        start();
        assertTrue(shown(R.id.dialog_eu_consent_layout_main));
        assertFalse(shown(R.id.dialog_eu_consent_layout_info));

        // Change choice swaps the main panel for the info panel.
        tap(R.id.dialog_eu_consent_change_choice);
        assertTrue(shown(R.id.dialog_eu_consent_layout_info));
        assertFalse(shown(R.id.dialog_eu_consent_layout_main));
        GridView providers = (GridView) find(R.id.dialog_eu_consent_grid_view);
        // The provider cell shows its name as text carrying a URLSpan to its privacy policy
        // address.
        TextView link = (TextView) providers.getAdapter().getView(0, null, providers);
        assertEquals("Partner", link.getText().toString());
        URLSpan[] spans = ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class);
        assertEquals("https://partner.example/privacy", spans[0].getURL());
        tap(R.id.dialog_eu_consent_button_back_from_info);
        assertTrue(shown(R.id.dialog_eu_consent_layout_main));
        assertFalse(shown(R.id.dialog_eu_consent_layout_info));

        // No only switches to the non-personalized panel; the status stays unknown until Agree is
        // tapped.
        tap(R.id.dialog_eu_consent_button_no);
        assertTrue(shown(R.id.dialog_eu_consent_layout_non_personalized));
        assertFalse(shown(R.id.dialog_eu_consent_layout_main));
        assertEquals(ConsentStatus.UNKNOWN, information.getConsentStatus());
        tap(R.id.dialog_eu_consent_button_back_from_non_personalized);
        assertTrue(shown(R.id.dialog_eu_consent_layout_main));
        assertFalse(shown(R.id.dialog_eu_consent_layout_non_personalized));

        tap(R.id.dialog_eu_consent_button_no);
        // Agree closes the dialog and records non-personalized consent, so ads are allowed but
        // flagged non-personalized.
        tap(R.id.dialog_eu_consent_button_agree);
        assertFalse(dialog.isShowing());
        assertEquals(ConsentStatus.NON_PERSONALIZED, information.getConsentStatus());
        ConsentHelper helper = new ConsentHelper(activity);
        assertTrue(helper.areAdsAllowed());
        assertTrue(helper.isNonPersonalized());
    }

    @Test
    public void aKnownStatusAllowsAdsWithoutADialog() {
        // If a status is already known before start, no dialog is shown and ads are allowed.
        information.setConsentStatus(ConsentStatus.NON_PERSONALIZED);
        start();
        assertNull(dialog);
        assertTrue(new ConsentHelper(activity).areAdsAllowed());
    }

    @Test
    public void adsAreAllowedByTheFlagAndAKnownStatusOrOutsideTheEea() {
        start();
        ConsentHelper helper = new ConsentHelper(activity);
        assertFalse(helper.areAdsAllowed());

        // With the flag set but the status unknown, ads are not allowed; a known status then
        // allows them.
        helper.setAdsAllowed(true);
        assertFalse(helper.areAdsAllowed());
        information.setConsentStatus(ConsentStatus.PERSONALIZED);
        assertTrue(helper.areAdsAllowed());

        helper.setAdsAllowed(false);
        // With the flag off, a known status and a location outside the EEA, ads are still allowed.
        information.setInEeaOrUnknown(false);
        assertTrue(helper.areAdsAllowed());
    }
}
