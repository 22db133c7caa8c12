/*
 * Reacts to a full-screen ad's outcome by clearing the interstitial field of the activity that the
 * given load callback holds; showing and failing to show end the same way.
 */
package app.filelist.db;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Clears the activity's interstitial once it has been shown or has failed to show, so the same ad
 * is not shown again.
 */
public class AdFullScreenCallback extends FullScreenContentCallback {

    /**
     * The activity is reached through this load callback on every outcome.
     */
    public final AdLoadCallback loadCallback;

    public AdFullScreenCallback(AdLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    @Override
    public void onAdShowedFullScreenContent() {
        loadCallback.activity.mInterstitialAd = null;
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        loadCallback.activity.mInterstitialAd = null;
    }
}
