/*
 * Reads the Unity version from the named package's manifest meta-data under key
 * io.fabric.unity.crashlytics.version, giving null when the meta-data or key is missing.
 */
package com.crashlytics.android.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

class w implements o0 {
    private final Context a;
    private final String b;

    public w(Context context, String packageName) {
        this.a = context;
        this.b = packageName;
    }

    @Override
    public String getUnityVersion() {
        String value = null;
        final PackageManager packageManager = a.getPackageManager();

        // Any failure, such as PackageManager.NameNotFoundException for an unknown package, is
        // swallowed and leaves the result null.
        try {
            ApplicationInfo info =
                    packageManager.getApplicationInfo(
                            b, PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                value =
                        info.metaData.getString("io.fabric.unity.crashlytics.version");
            }

        } catch (Exception e) {

        }
        return value;
    }
}
