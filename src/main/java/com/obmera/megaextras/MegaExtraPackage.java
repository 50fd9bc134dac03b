/*
 * Before creating the modules, it installs the provider that the OCR module forwards its calls to.
 */
package com.obmera.megaextras;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.obmera.megaextras.ocr.MegaOcrModule;
import com.obmera.megaextras.phonecall.MegaPhoneCallModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Exposes the extra modules "MegaPhoneCall" and "MegaOcrModule"; no view managers.
 */
public class MegaExtraPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // Set on each call, replacing any earlier provider. The provider keeps the application
        // context rather than the React context.
        MegaService.megaServiceProvider = new OcrProvider(reactContext.getApplicationContext());
        // The returned list is fixed-size, as Arrays.asList returns it.
        return Arrays.<NativeModule>asList(new MegaPhoneCallModule(reactContext), new MegaOcrModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
