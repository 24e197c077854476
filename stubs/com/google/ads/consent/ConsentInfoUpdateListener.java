// Stand-in for the ad service's consent library, which no registry here serves: the answer to a
// consent-info update, a(status) on success and a(message) on failure.
package com.google.ads.consent;

public interface ConsentInfoUpdateListener {

    void a(ConsentStatus consentStatus);

    void a(String errorDescription);
}
