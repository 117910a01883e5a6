package com.renmeno.louissegond;

import android.app.Activity;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.renmeno.louissegond.ac.Utility;

import yuku.afw.storage.Preferences;

public class AdmobUtils {
    /** Puts a banner into the container and loads it; none for a Pro user (null). */
    public static AdView loadBannerAdd(Activity activity, String adUnitId, ViewGroup container) {
        if (Preferences.getBoolean(Utility.PREFS_KEY_PURCHASE_PRO, false)) {
            return null;
        }
        AdView adView = new AdView(activity);
        adView.setAdUnitId(adUnitId);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
        return adView;
    }
}
