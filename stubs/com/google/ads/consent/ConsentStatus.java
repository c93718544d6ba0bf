/*
 * Stand-in for the consent SDK's ConsentStatus (an ad service, not rebuilt here): only the
 * values the app reads and sets.
 */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}
