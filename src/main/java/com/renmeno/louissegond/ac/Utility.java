/*
 * Holds the preference key for the Pro purchase, a connectivity check and debug logging under one
 * tag.
 */
package com.renmeno.louissegond.ac;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class Utility {
    public static final String PREFS_KEY_PURCHASE_PRO = "purchase_pro";

    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // With no active network, getActiveNetworkInfo gives null and the answer is false.
        return info != null && info.isConnected();
    }

    public static void printLog(String message) {
        Log.d("LouisSegond", message);
    }
}
