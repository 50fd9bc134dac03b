/*
 * Resolves the Unity editor version from the context on first use and caches it, handing off to
 * the fallback o0 when nothing is found.
 */
package com.crashlytics.android.core;

import android.content.Context;

import io.fabric.sdk.android.services.common.CommonUtils;

class i0 implements o0 {
    private final Context a;
    private final o0 b;
    private boolean c = false;
    private String d;

    public i0(Context context, o0 fallback) {
        this.a = context;
        b = fallback;
    }

    @Override
    public String getUnityVersion() {
        // Flag c, not a null check on d, marks the lookup as done, so a null result is cached too
        // and later calls go straight to the fallback.
        if (!c) {
            d = CommonUtils.resolveUnityEditorVersion(a);
            c = true;
        }
        if (d != null) {
            return d;
        }

        if (b != null) {
            return b.getUnityVersion();
        }
        return null;
    }
}
