/*
 * Extends ReactActivityDelegate to run a JS bundle from a given directory. getReactNativeHost
 * returns a host that reads index.android.bundle from that directory, with developer support off
 * and a fixed package list. The JS main module name comes from the delegate's
 * getMainComponentName, and launch options come from the launchOptions field. Creation, loading
 * and the lifecycle callbacks are left to the base class, which reaches the host through
 * getReactNativeHost.
 */
package com.calravan.core;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.BV.LinearGradient.LinearGradientPackage;
import com.obmera.megaextras.MegaExtraPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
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
import com.swmansion.rnscreens.RNScreensPackage;
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.tradle.react.UdpSocketsModule;
import com.zoontek.rnpermissions.RNPermissionsPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.reactnative.camera.RNCameraPackage;

public class MegaDeveloperDelegate extends ReactActivityDelegate {
    /**
     * Supplies the Application for each host built in getReactNativeHost.
     */
    private AppCompatActivity activity;
    /**
     * Directory holding index.android.bundle; read each time the host asks for its bundle file.
     */
    private String bundleDirectory;
    private Bundle launchOptions;

    /**
     * The base delegate receives no component name. The host is built on the activity's
     * application and reads the bundle from bundleDirectory.
     */
    protected MegaDeveloperDelegate(AppCompatActivity activity, String bundleDirectory) {
        super((Activity) activity, (String) null);
        this.activity = activity;
        this.bundleDirectory = bundleDirectory;
    }

    @Nullable
    @Override
    protected Bundle getLaunchOptions() {
        return launchOptions;
    }

    /**
     * Each call returns a new ReactNativeHost object, whose overrides read bundleDirectory and the
     * component name from this delegate at the moment they are called.
     */
    @Override
    protected ReactNativeHost getReactNativeHost() {
        return new ReactNativeHost(activity.getApplication()) {
            @Nullable
            @Override
            protected String getJSBundleFile() {
                // Example: bundleDirectory apps/demo yields apps/demo/index.android.bundle,
                // File.separator being / on Android.
                return MegaDeveloperDelegate.this.bundleDirectory + File.separator + "index.android.bundle";
            }

            @Override
            protected String getJSMainModuleName() {
                // Reads back the component name held by the base delegate, which this class's
                // constructor sets to null.
                return MegaDeveloperDelegate.this.getMainComponentName();
            }

            @Override
            protected List<ReactPackage> getPackages() {
                // Same modules as MegaDelegate's list plus RNScreensPackage; each call creates a
                // new set of package objects.
                return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new RNViewShotPackage(),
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
                    new RNScreensPackage(),
                    new ImagePickerPackage(),
                    new RNFSPackage(),
                    new RNShimmerPackage(),
                    new SafeAreaContextPackage(),
                    new RNDeviceInfo(),
                    new UdpSocketsModule(),
                    new GoogleCastPackage(),
                    new GeolocationPackage(),
                    new com.airbnb.android.react.maps.MapsPackage(),
                    new ReactVideoPackage(),
                    new RNPermissionsPackage(),
                    new RNCWebViewPackage()
                );
            }

            // With developer support off, the instance loads the bundle from the file path
            // returned above.
            @Override
            public boolean getUseDeveloperSupport() {
                return false;
            }
        };
    }

    /**
     * These overrides only call the base delegate, whose loading and lifecycle handling goes
     * through getReactNativeHost above.
     */
    @Override
    protected void loadApp(String component) {
        super.loadApp(component);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
