/*
 * Reads the app's own version name and version code from the PackageManager through the shared
 * static context. The package looked up is the app's own, so a NameNotFoundException is rethrown
 * unchecked rather than handled.
 */
package com.renmeno.louissegond;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class App extends yuku.afw.App {
    private static PackageInfo getPackageInfo() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getVersionName() {
        return getPackageInfo().versionName;
    }

    public static int getVersionCode() {
        return getPackageInfo().versionCode;
    }
}
