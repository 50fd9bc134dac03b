/*
 * Base React Native activity that hands its lifecycle, back, key, new-intent and activity-result
 * events to a MegaGateway. The gateway is built in onCreate around a MegaReactNativeHost that
 * holds the native packages from getPackages. Subclasses supply the initial props, the main
 * component name and the ext map, and ReactActivity builds its delegate from the first two through
 * createReactActivityDelegate. The gateway exists only after onCreate, so every forwarding
 * override depends on onCreate having run first.
 */
package com.calravan.core.react;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;

import com.BV.LinearGradient.LinearGradientPackage;
import com.obmera.megaextras.MegaExtraPackage;
import com.obmera.megaextras.phonecall.MegaPhoneCallPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactPackage;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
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
import java.util.HashMap;
import java.util.List;

import org.reactnative.camera.RNCameraPackage;

import ui.apptour.RNAppTourPackage;

public abstract class AbsDeveloperActivity extends ReactActivity
    implements DefaultHardwareBackBtnHandler, PermissionAwareActivity, JsDevReloadHandler.ReloadListener {

    private MegaGateway megaGateway;
    public MegaGateway getMegaGateway() {
        return megaGateway;
    }

    /**
     * Each call creates a new list of new package instances; Arrays.asList makes the list
     * fixed-size, so callers cannot append to it.
     */
    public List<ReactPackage> getPackages() {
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
            new GoogleCastPackage(),
            new MegaExtraPackage(),
            new RNAppTourPackage(),
            new RNFetchBlobPackage(),
            new RNScreensPackage(),
            new ImagePickerPackage(),
            new RNFSPackage(),
            new RNShimmerPackage(),
            new SafeAreaContextPackage(),
            new RNDeviceInfo(),
            new UdpSocketsModule(),
            new GeolocationPackage(),
            new MapsPackage(),
            new ReactVideoPackage(),
            new RNPermissionsPackage(),
            new RNCWebViewPackage()
        );
    }

    protected abstract Bundle getInitialProps();

    @Override
    @Nullable
    protected String getMainComponentName() {
        // Null here; a subclass overrides this to name the JavaScript component, because the
        // delegate is created with whatever this returns.
        return null;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The gateway sees the result only after ReactActivity has processed it.
        getMegaGateway().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so all back handling here depends on the gateway.
        getMegaGateway().onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every forwarding override dereferences megaGateway, so it must be set here, right after
        // super.onCreate; its host gets a fresh package list from getPackages.
        megaGateway = new MegaGateway(getApplication(), true, new MegaReactNativeHost(getApplication(), true, getPackages()));
        getMegaGateway().onActivityCreated(this);
    }

    @Override
    protected void onDestroy() {
        // The gateway is told only after ReactActivity has finished its own teardown.
        super.onDestroy();
        getMegaGateway().onActivityDestroyed(this);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // The gateway gets the key first, and ReactActivity's handling runs only when the gateway
        // returns false.
        return getMegaGateway().onKeyUp(keyCode) || super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // A true result means the gateway consumed the intent, and ReactActivity never sees it.
        if (!getMegaGateway().onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        getMegaGateway().onActivityPaused(this);
    }

    @Override
    public void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(
        final int requestCode,
        final String[] permissions,
        final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results also go to MegaPhoneCallPackage's static handler, after ReactActivity has passed
        // them on.
        MegaPhoneCallPackage.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getMegaGateway().onActivityResumed(this);
    }

    protected abstract HashMap<String, String> getExt();

    @Override
    protected MegaDeveloperDelegate createReactActivityDelegate() {
        // ReactActivity calls this from its constructor, so getMainComponentName and
        // getInitialProps run before onCreate and before subclass field initialisers. They must
        // not rely on the gateway or on subclass fields.
        return new MegaDeveloperDelegate(this, getMainComponentName(), getInitialProps());
    }
}
