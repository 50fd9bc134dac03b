/*
 * Supplies a ReactActivityDelegate whose React Native host always runs with developer support and
 * registers a fixed set of native packages. The host is built lazily on the first
 * getReactNativeHost call and then cached. It is created from the activity's Application. The
 * launch bundle given at construction is returned as the launch options for the root component.
 * The JS main module name comes from the delegate's main component name, so one string names both
 * the registered component and the bundle entry requested in dev mode. The lifecycle overrides
 * pass straight through to the base class.
 */
package com.calravan.core.react;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.BV.LinearGradient.LinearGradientPackage;
import com.obmera.megaextras.MegaExtraPackage;
import com.obmera.megapermissions.MegaPermissionsPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.facebook.react.ReactActivity;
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

import java.util.Arrays;
import java.util.List;

import org.reactnative.camera.RNCameraPackage;

import ui.apptour.RNAppTourPackage;

/**
 * The delegate that handles dev-only react native features
 */
public class MegaDeveloperDelegate extends ReactActivityDelegate {

  /**
   * Null until the first getReactNativeHost call builds it; after that the same host is returned
   * on every call.
   */
  ReactNativeHost reactNativeHost;
  /**
   * May be null; getLaunchOptions hands it back unchanged.
   */
  private Bundle launchBundle;
  /**
   * Kept so the host can be built from the activity's Application.
   */
  private AppCompatActivity activity;

  MegaDeveloperDelegate(ReactActivity activity,
      @Nullable String mainComponentName, Bundle launchBundle) {

    super(activity, mainComponentName);

    this.launchBundle = launchBundle;
    this.activity = activity;
  }

  /**
   * ReactActivityDelegate passes these options to the root view as the main component's initial
   * props, so a null bundle means no initial props.
   */
  @Nullable @Override protected Bundle getLaunchOptions() {
    return launchBundle;
  }


  @Override
  protected ReactNativeHost getReactNativeHost() {
    if (reactNativeHost != null) {
      return reactNativeHost;
    }

    reactNativeHost = new ReactNativeHost(activity.getApplication()){
      @Override
      public boolean getUseDeveloperSupport() {
        // Always true, so the host turns on its dev support tooling rather than only loading a
        // prebuilt bundle.
        return true;
      }

      @Override protected List<ReactPackage> getPackages() {

        // Each package adds native modules or view managers to the instance the host creates, and
        // MainReactPackage supplies the core ones. Every call makes new package instances, and the
        // list from Arrays.asList is fixed-size.
        return Arrays.<ReactPackage>asList(new MainReactPackage(),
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
            new RNAppTourPackage(),
            new UtlPackage(),
            new RCParticleViewPackage(),
            new NTPPackage(),
            new CustomTabsPackage(),
            new GoogleCastPackage(),
            new MegaExtraPackage(),
            new RNFetchBlobPackage(),
            new MegaPermissionsPackage(),
            new RNScreensPackage(),
            new ImagePickerPackage(),
            new RNFSPackage(),
            new RNCWebViewPackage(),
            new RNShimmerPackage(),
            new SafeAreaContextPackage(),
            new RNDeviceInfo(),
            new UdpSocketsModule(),
            new GeolocationPackage(),
            new MapsPackage(),
            new ReactVideoPackage(),
            new RNPermissionsPackage());
      }

      @Override protected String getJSMainModuleName() {
        // Uses the outer delegate's main component name as the module path, so a component named
        // "index" makes the host ask the packager for the "index" bundle entry.
        return MegaDeveloperDelegate.this.getMainComponentName();
      }
    };

    return reactNativeHost;
  }

  /**
   * These overrides add nothing: they forward to ReactActivityDelegate and keep its default
   * loading and lifecycle handling.
   */
  @Override protected void loadApp(String appKey) {
    super.loadApp(appKey);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
  }

  @Override protected void onPause() {
    super.onPause();
  }

  @Override protected void onResume() {
    super.onResume();
  }
}
