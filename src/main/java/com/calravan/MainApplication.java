/*
 * Supplies the React Native host for the whole app. It lists the native packages the JavaScript
 * side can call, names the JS entry module and turns developer support off. getReactNativeHost
 * builds a new anonymous ReactNativeHost on each call, and that host's getPackages delegates back
 * to this class's getPackages. onCreate initialises SoLoader before any React Native native
 * library is needed.
 */
package com.calravan;

import android.app.Application;

import com.BV.LinearGradient.LinearGradientPackage;
import com.obmera.megaextras.MegaExtraPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.fenvino.megapayment.MegaPaymentPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.calravan.modules.RNFetchBlob.RNFetchBlobPackage;
import com.calravan.modules.RNSound.RNSoundPackage;
import com.calravan.modules.brentvatne.react.ReactVideoPackage;
import com.calravan.modules.modal.MedaModalPackage;
import com.calravan.modules.particles.RCParticleViewPackage;
import com.calravan.modules.util.UtlPackage;
import com.mega.customtabs.CustomTabsPackage;
import com.ntpmodule.rn.NTPPackage;
import com.oblador.shimmer.RNShimmerPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.reactnative.googlecast.GoogleCastPackage;
import com.reactnativecommunity.geolocation.GeolocationPackage;
import com.reactnativecommunity.webview.RNCWebViewPackage;
import com.rnfs.RNFSPackage;
import com.swmansion.gesturehandler.RNGestureHandlerPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.tradle.react.UdpSocketsModule;
import com.zoontek.rnpermissions.RNPermissionsPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import java.util.Arrays;
import java.util.List;

import org.reactnative.camera.RNCameraPackage;

import ui.apptour.RNAppTourPackage;

public class MainApplication extends Application implements ReactApplication {

    /**
     * Builds a new instance of every package on each call and returns a fixed-size list, so
     * callers cannot add or remove entries. A native module is exposed to JS only if its package
     * appears here.
     */
    public List<ReactPackage> getPackages()
    {
        // The explicit ReactPackage type argument fixes the list's element type, because the
        // entries are instances of many unrelated classes.
        return Arrays.<ReactPackage>asList(
                new MainReactPackage(), new RNViewShotPackage(),
                new VectorIconsPackage(),
                new RNGestureHandlerPackage(),
                new MegaPaymentPackage(),
                new SvgPackage(),
                new RNCameraPackage(),
                new LinearGradientPackage(),
                new RNSoundPackage(),
                new LottiePackage(),
                new MedaModalPackage(),
                new UtlPackage(),
                new RCParticleViewPackage(),
                new NTPPackage(),
                new CustomTabsPackage(),
                new MegaExtraPackage(),
                new RNFetchBlobPackage(),
                new RNAppTourPackage(),
                new ImagePickerPackage(),
                new RNFSPackage(),
                new RNShimmerPackage(),
                new SafeAreaContextPackage(),
                new RNDeviceInfo(),
                new UdpSocketsModule(),
                new GoogleCastPackage(),
                new GeolocationPackage(),
                new MapsPackage(),
                new ReactVideoPackage(),
                new RNPermissionsPackage(),
        new RNCWebViewPackage()
        );
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        // Nothing is cached, so each call returns a separate host object.
        return new ReactNativeHost(this) {
            @Override
            protected List<ReactPackage> getPackages() {
                return MainApplication.this.getPackages();
            }

            @Override
            protected String getJSMainModuleName() {
                // Name of the JS entry module the host resolves when it loads the bundle.
                return "index";
            }

            @Override
            public boolean getUseDeveloperSupport() {
                // With developer support off, the host does not load the bundle from a development
                // server or show the developer menu.
                return false;
            }
        };
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any React Native class loads a native library; false says the app is not
        // a native exopackage build.
        SoLoader.init(this, /* native exopackage */ false);
    }


}
