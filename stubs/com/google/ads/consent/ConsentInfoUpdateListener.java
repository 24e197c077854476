// Stand-in for the ad service's consent library, which no registry here serves: the answer to a
// consent-info update, with the status on success and a message on failure.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String errorDescription);
}
