// Stand-in for the ad service's consent library, which no registry here serves: the consent
// states that the app records.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED,
    NON_PERSONALIZED,
    UNKNOWN
}
