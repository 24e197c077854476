package me.pelvevio.johannes.randomizer.consent;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

import me.pelvevio.johannes.randomizer.R;

/**
 * Keeps the allowed-to-show-ads flag in default shared preferences and combines it with the
 * consent status held by ConsentInformation.
 */
public class ConsentHelper {

    private Context context;
    private SharedPreferences prefs;

    public ConsentHelper(Context context) {
        this.context = context;
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void requestConsent(final DialogInterface.OnDismissListener onDismissListener) {

        final ConsentInformation consentInformation = ConsentInformation.getInstance(context);
        String[] publisherIds = {"pub-0000000000000000"};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {

            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {

                // The dialog appears only for an UNKNOWN status together with a place in the EEA
                // or unknown. Every other status marks ads as allowed right away, and
                // onDismissListener is then never called.
                boolean shouldShowConsentDialog = consentStatus == ConsentStatus.UNKNOWN && consentInformation.isRequestLocationInEeaOrUnknown();

                if (shouldShowConsentDialog) {
                    ConsentDialog consentDialog = new ConsentDialog(context);
                    consentDialog.setOnDismissListener(onDismissListener);
                    consentDialog.show();
                } else {
                    setAdsAllowed(true);
                }

            }

            // On failure nothing is stored and the listener is not called.
            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {

            }

        });

    }

    public void setAdsAllowed(boolean allowed) {
        prefs.edit().putBoolean(context.getString(R.string.pref_allowed_to_show_ads), allowed).apply();
    }

    public boolean areAdsAllowed() {

        // The flag defaults to false until something stores it. Outside the EEA, ads are allowed
        // whatever the flag says; otherwise both the flag and a status other than UNKNOWN are
        // required.
        boolean allowedToShowAds = prefs.getBoolean(context.getString(R.string.pref_allowed_to_show_ads), false);
        ConsentInformation consentInformation = ConsentInformation.getInstance(context);

        if (consentInformation.isRequestLocationInEeaOrUnknown()) {

            if (allowedToShowAds) {
                ConsentStatus consentStatus = consentInformation.getConsentStatus();
                return consentStatus != ConsentStatus.UNKNOWN;
            } else {
                return false;
            }

        } else {
            return true;
        }

    }

    public boolean isNonPersonalized() {
        return ConsentInformation.getInstance(context).getConsentStatus() == ConsentStatus.NON_PERSONALIZED;
    }

}
