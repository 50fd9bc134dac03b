/*
 * A React Native activity delegate that mounts its component with a bundle fixed at construction
 * as launch options. Each lifecycle and loading override only calls the superclass, so those steps
 * behave exactly as in ReactActivityDelegate.
 */
package com.calravan.core;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;

/**
 * Delegate for AbsPlayerActivityExperimental: mounts the component with the activity's initial
 * props as launch options; the protected steps are opened to the activity's package.
 */
public class MegaDelegateExperimental extends ReactActivityDelegate {
    /**
     * Stored by reference, not copied, and handed out unchanged on each call to getLaunchOptions.
     */
    private final Bundle initialProps;

    public MegaDelegateExperimental(Activity activity, @Nullable String mainComponentName, Bundle initialProps) {
        super(activity, mainComponentName);
        this.initialProps = initialProps;
    }

    /**
     * Replaces the superclass's launch options with the constructor's initialProps.
     */
    @Override
    protected Bundle getLaunchOptions() {
        return initialProps;
    }

    @Override
    protected ReactNativeHost getReactNativeHost() {
        return super.getReactNativeHost();
    }

    @Override
    protected void loadApp(String appKey) {
        super.loadApp(appKey);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
