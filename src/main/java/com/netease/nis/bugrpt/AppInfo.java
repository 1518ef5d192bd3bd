/*
 * Two static lookups of the running app's own package entry, sharing no state; both fall back to
 * null.
 */
package com.netease.nis.bugrpt;

import android.content.Context;

/**
 * The app's name and version, from the PackageManager. Any failure gives null.
 */
public final class AppInfo {

    public static String getAppVersion(Context context) {
        try {
            // Flag 0 asks for no extra package data; versionName is null when the manifest sets
            // none.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
        }
        return null;
    }

    public static String getAppName(Context context) {
        try {
            // A null context also ends in the catch, since the NullPointerException is an
            // Exception.
            return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
        } catch (Exception e) {
        }
        return null;
    }
}
