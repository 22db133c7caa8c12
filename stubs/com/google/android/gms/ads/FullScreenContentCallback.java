// Stand-in for the Mobile Ads SDK's full-screen callback: what a shown ad reports.
package com.google.android.gms.ads;

/**
 * No onAdClicked or onAdImpression, which the SDK's callback also has.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
