/*
 * Extends ReactActivityDelegate so the React host is built lazily, once, with a fixed package
 * list, JS main module "index" and developer support on. onCreate skips the base setup and calls
 * loadApp. loadApp creates a root view, starts the named component on the cached host's instance
 * manager with the base launch options, and makes that view the activity's content. onDestroy
 * unmounts the view and sends a host-destroy event only if an instance already exists, while pause
 * and resume stay with the base class.
 */
package com.calravan.core;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.BV.LinearGradient.LinearGradientPackage;
import com.obmera.megaextras.MegaExtraPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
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
import com.th3rdwave.safeareacontext.SafeAreaContextPackage;
import com.tradle.react.UdpSocketsModule;
import com.zoontek.rnpermissions.RNPermissionsPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import java.util.Arrays;
import java.util.List;

import org.reactnative.camera.RNCameraPackage;

public class MegaDelegate extends ReactActivityDelegate {
    private AppCompatActivity activity;
    private String componentName;
    /**
     * Set by loadApp and cleared by onDestroy; null before loading and after teardown.
     */
    @Nullable
    private ReactRootView rootView;
    /**
     * Set only by the three-argument constructor; null when the public two-argument constructor is
     * used.
     */
    private String bundlePath;
    /**
     * Cached so every caller of getReactNativeHost, including loadApp and onDestroy, reaches the
     * same instance manager.
     */
    @Nullable
    private ReactNativeHost reactNativeHost;

    public MegaDelegate(AppCompatActivity activity, @Nullable String componentName) {
        super(activity, componentName);
        this.activity = activity;
        this.componentName = componentName;
    }

    private Activity getActivity() {
        return this.activity;
    }

    private String getComponentName() {
        return this.componentName;
    }

    @Override
    protected ReactRootView createRootView() {
        return new ReactRootView(this.getContext());
    }

    public String getBundlePath() {
        return this.bundlePath;
    }

    @Nullable
    @Override
    protected Bundle getLaunchOptions() {
        return super.getLaunchOptions();
    }

    /**
     * Builds the ReactNativeHost on the first call and returns the same instance afterwards.
     */
    @Override
    protected ReactNativeHost getReactNativeHost() {
        if (this.reactNativeHost == null) {
        this.reactNativeHost = new ReactNativeHost(getActivity().getApplication()) {
            @Override
            protected List<ReactPackage> getPackages() {
                // Has NTPPackage but not RNScreensPackage, unlike the other hosts, so a bundle
                // needing screens support finds no module here.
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
                    new ImagePickerPackage(),
                    new RNFSPackage(),
                    new RNCWebViewPackage(),
                    new RNShimmerPackage(),
                    new SafeAreaContextPackage(),
                    new RNDeviceInfo(),
                    new UdpSocketsModule(),
                    new GoogleCastPackage(),
                    new GeolocationPackage(),
                    new com.airbnb.android.react.maps.MapsPackage(),
                    new ReactVideoPackage(),
                    new RNPermissionsPackage()
                );
            }

            @Override
            protected String getJSMainModuleName() {
                return "index";
            }

            // Because getJSBundleFile is not overridden, the bundle location comes from the
            // framework defaults, not from bundlePath.
            @Override
            public boolean getUseDeveloperSupport() {
                return true;
            }
        };
        }
        return this.reactNativeHost;
    }

    @Override
    protected void loadApp(String component) {
        // Each call builds a new root view and replaces both the field and the activity's content
        // view.
        this.rootView = createRootView();
        this.rootView.startReactApplication(getReactNativeHost().getReactInstanceManager(), component, getLaunchOptions());
        activity.setContentView(this.rootView);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.loadApp(getComponentName());
    }

    @Override
    protected void onDestroy() {
        // The JS app is detached from the view before the host hears that the activity is going
        // away.
        if (this.rootView != null) {
            this.rootView.unmountReactApplication();
            this.rootView = null;
        }

        // hasInstance avoids creating an instance manager just to notify it; the manager itself is
        // not destroyed here.
        if (getReactNativeHost().hasInstance()) {
            getReactNativeHost().getReactInstanceManager().onHostDestroy(activity);
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Used by AbsPlayerActivity.createReactActivityDelegate; logs the component name at debug
     * level.
     */
    MegaDelegate(AppCompatActivity activity, @Nullable String componentName, String bundlePath) {
        super(activity, componentName);
        Log.d(MegaDelegate.class.getSimpleName(), componentName);
        this.activity = activity;
        this.componentName = componentName;
        this.bundlePath = bundlePath;
    }
}
