/* Stand-in for the Google Mobile Ads SDK (see README): a banner that shows no ad. */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdRequest request;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Keeps the request; no ad is fetched or shown. */
    public void loadAd(AdRequest request) {
        this.request = request;
    }
}
