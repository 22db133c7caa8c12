/*
 * Receives the result of loading an interstitial ad and stores it on the activity. A loaded ad
 * goes into the activity's mInterstitialAd field and gets a full-screen content callback built
 * from this object. A failed load sets that field to null, so later code finds no ad.
 */
package app.filelist.db;

import com.garsano.compress_pdf.PdfViewActivity;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

public class AdLoadCallback extends InterstitialAdLoadCallback {
    public final PdfViewActivity activity;

    public AdLoadCallback(PdfViewActivity activity){
        this.activity = activity;

    }

    @Override
    public void onAdLoaded(InterstitialAd ad) {
        activity.mInterstitialAd = ad;
        AdFullScreenCallback callback = new AdFullScreenCallback(this);
        // Registers the full-screen callback on the loaded ad
        ad.setFullScreenContentCallback(callback);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError error) {
        activity.mInterstitialAd = null;
    }

}
