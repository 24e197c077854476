// Stand-in for the ad service's consent library, which no registry here serves: an ad provider,
// its name and the address of its privacy policy.
package com.google.ads.consent;

public class AdProvider {

    private final String name;
    private final String privacyPolicyUrl;

    public AdProvider(String name, String privacyPolicyUrl) {
        this.name = name;
        this.privacyPolicyUrl = privacyPolicyUrl;
    }

    public String getName() {
        return name;
    }

    public String getPrivacyPolicyUrlString() {
        return privacyPolicyUrl;
    }
}
