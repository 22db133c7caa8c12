package app.filelist.db;

import android.os.RemoteException;

import com.garsano.compress_pdf.PdfViewActivity;

import d.c.b.a.a.b0.a.t;
import d.c.b.a.a.c0.a;
import d.c.b.a.a.c0.b_2;
import d.c.b.a.a.l;
import d.c.b.a.h.a.mg0;
import d.c.b.a.h.a.r30;

/**
 * Keeps the latest load result on the activity: a loaded interstitial on success, or null on
 * failure, so callers must null-check before showing it.
 */
public class AdLoadCallback extends b_2 {
    public final PdfViewActivity activity;

    public AdLoadCallback(PdfViewActivity activity){
        this.activity = activity;

    }

    @Override
    public void b(Object o) {
        a ad = (a) o;
        activity.interstitialAd = ad;
        AdFullScreenCallback callback = new AdFullScreenCallback(this);
        r30 adImpl = (r30) ad;
        // Registers the full-screen callback on the loaded ad
        try {
            d.c.b.a.a.b0.a.m0 manager = adImpl.c;
            if (manager != null) {
                manager.R2(new t(callback));
            }
        } catch (RemoteException e) {
            mg0.i("#007 Could not call remote method.", e);
        }
    }

    @Override
    public void a(l error) {
        // Clearing the field drops any earlier ad on failure.
        activity.interstitialAd = null;
    }

}
