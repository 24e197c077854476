// Stand-in for the ad service's consent library, which no registry here serves. One instance per
// app keeps the consent status in its own shared preferences (UNKNOWN until set). With no server
// and no location service here, an update answers with the stored status, the place counts as
// unknown and no ad providers are held; a test's own call may change the last two.
package com.google.ads.consent;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class ConsentInformation {

    private static final String STATUS_KEY = "consent_status";
    private static ConsentInformation instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final List<AdProvider> adProviders = new ArrayList<>();
    private boolean inEeaOrUnknown = true;

    private ConsentInformation(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public static synchronized ConsentInformation getInstance(Context context) {
        Context application = context.getApplicationContext();
        if (instance == null || instance.context != application) {
            instance = new ConsentInformation(application);
        }
        return instance;
    }

    /**
     * The publisher ids are ignored here, and the listener hears the stored status at once on the
     * calling thread; the real library first asks its server, which also sets the location flag
     * and the ad providers.
     */
    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        listener.onConsentInfoUpdated(getConsentStatus());
    }

    public List<AdProvider> getAdProviders() {
        return adProviders;
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        return inEeaOrUnknown;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString(STATUS_KEY, ConsentStatus.UNKNOWN.name()));
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        preferences.edit().putString(STATUS_KEY, consentStatus.name()).apply();
    }

    public void setInEeaOrUnknown(boolean inEeaOrUnknown) {
        this.inEeaOrUnknown = inEeaOrUnknown;
    }

    public void addAdProvider(AdProvider adProvider) {
        adProviders.add(adProvider);
    }
}
