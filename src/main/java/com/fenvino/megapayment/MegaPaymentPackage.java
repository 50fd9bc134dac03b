/*
 * A React Native package for the host's package list; each createNativeModules call builds a new
 * MegaPaymentModule over the React context it is handed.
 */
package com.fenvino.megapayment;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Exposes MegaPaymentModule ("MegaPayment") to React Native; no view managers.
 */
public class MegaPaymentPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Arrays.asList gives a fixed-size list, so callers cannot add to it.
        return Arrays.<NativeModule>asList(new MegaPaymentModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
