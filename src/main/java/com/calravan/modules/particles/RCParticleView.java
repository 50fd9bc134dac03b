/*
 * Exposes a particle animation view to React Native under the name "ParticleView". Each instance
 * is created already running. The "start" prop calls start() again whatever boolean is passed, so
 * setting it to false does not stop the animation.
 */
package com.calravan.modules.particles;

import com.doctoror.particlesdrawable.ParticlesView;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class RCParticleView extends SimpleViewManager<ParticlesView> {
    @ReactProp(name = "start")
    public void startAnimation(ParticlesView chronometer, boolean start){
        chronometer.start();
    }

    @Override
    public String getName() {
        return "ParticleView";
    }

    @Override
    protected ParticlesView createViewInstance(ThemedReactContext reactContext) {
        ParticlesView particlesView = new ParticlesView(reactContext);
        particlesView.start();
        return particlesView;
    }
}
