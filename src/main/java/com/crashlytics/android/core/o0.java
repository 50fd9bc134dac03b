/*
 * Supplies the Unity version string; the implementations shown return null when unknown.
 */
package com.crashlytics.android.core;

interface o0 {
    String getUnityVersion();
}
