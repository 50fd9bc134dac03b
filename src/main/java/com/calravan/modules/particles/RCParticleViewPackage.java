/*
 * A React Native package that contributes only a view manager; each createViewManagers call makes
 * a new RCParticleView, and the context passed in goes unused.
 */
package com.calravan.modules.particles;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Exposes the "ParticleView" view manager; no native modules.
 */
public class RCParticleViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // A fixed-size one-element list from Arrays.asList.
        return Arrays.<ViewManager>asList(new RCParticleView());
    }
}
