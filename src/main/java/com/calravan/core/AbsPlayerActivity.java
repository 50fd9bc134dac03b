/*
 * Runs a React Native app inside a plain AppCompatActivity by building and owning its own
 * ReactInstanceManager. onCreate registers a fixed set of native packages and reads
 * index.android.bundle from the subclass's app path. It then starts the main component with medaId
 * and megaExt as initial props and shows the root view. Pause, resume, destroy, activity results
 * and back presses are forwarded to that manager, which can hand unhandled back presses to
 * invokeDefaultOnBackPressed. Only one permission listener is held at a time, and every permission
 * result is also passed to MegaPhoneCallPackage.
 */
package com.calravan.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AppCompatActivity;

import com.BV.LinearGradient.LinearGradientPackage;
import com.obmera.megaextras.MegaExtraPackage;
import com.obmera.megaextras.phonecall.MegaPhoneCallPackage;
import com.obmera.megapermissions.MegaPermissionsPackage;
import com.airbnb.android.react.lottie.LottiePackage;
import com.airbnb.android.react.maps.MapsPackage;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;
import com.facebook.react.shell.MainReactPackage;
import com.github.yamill.orientation.OrientationPackage;
import com.horcrux.svg.SvgPackage;
import com.imagepicker.ImagePickerPackage;
import com.fenvino.megapayment.MegaPaymentPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.calravan.model.Manifest;
import com.calravan.modules.RNFetchBlob.RNFetchBlobPackage;
import com.calravan.modules.RNSound.RNSoundPackage;
import com.calravan.modules.brentvatne.react.ReactVideoPackage;
import com.calravan.modules.modal.MedaModalPackage;
import com.calravan.modules.particles.RCParticleViewPackage;
import com.calravan.modules.util.UtlPackage;
import com.mega.customtabs.CustomTabsPackage;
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
import java.util.List;

import org.reactnative.camera.RNCameraPackage;

import ui.apptour.RNAppTourPackage;

public abstract class AbsPlayerActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    /**
     * Built in onCreate and released in onDestroy; pause, resume, destroy and back handling skip
     * it while it is null.
     */
    private ReactInstanceManager reactInstanceManager;
    private ReactRootView reactRootView;
    /**
     * Holds only the latest requester; a second requestPermissions call before the answer arrives
     * replaces the first listener.
     */
    private PermissionListener permissionListener;
    /**
     * Back presses seen in the current two-second exit window; reset to 0 by the task posted on
     * the first press.
     */
    int backPressCount = 0;

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static List<ActivityManager.AppTask> getTasks(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        return activityManager.getAppTasks();
	}

    /**
     * Brings to the front every app task whose task id equals id; when no task matches, nothing
     * changes.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void moveTaskToFront(int id, Context context) {
        for(ActivityManager.AppTask task: getTasks(context)) {
            if(task.getTaskInfo().id == id) {
                task.moveToFront();
            }
        }
    }

    /**
     * Calls getManifest and discards its result, then builds a MegaDelegate with the app path as
     * its bundle path.
     */
    protected MegaDelegate createReactActivityDelegate() {
        this.getManifest();
        return new MegaDelegate(this, getMainComponentName(), this.getAppPath());
    }

    protected ReactRootView createRootView() {
        return new ReactRootView(this);
    }

    /**
     * getAppPath names the directory holding index.android.bundle, getMainComponentName the JS app
     * key, and getMedaId and getExt feed the medaId and megaExt props.
     */
    protected abstract Manifest getManifest();
    protected abstract String getMainComponentName();
    protected abstract String getAppPath();
    protected abstract String getExt();
    protected abstract int getMedaId();

    /**
     * Exit needs two presses within 2000 ms: the first press makes the count 1, shows the toast
     * and schedules a reset; a second press 1 s later makes it 2, above 1, so default back
     * handling runs. Without a second press, the count returns to 0 after 2 s.
     */
    @Override
    public void invokeDefaultOnBackPressed() {
        backPressCount++;
        if(backPressCount > 1) {
            super.onBackPressed();
            return;
        }

        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                backPressCount = 0;
            }
        }, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets native modules that started other activities receive their results through the
        // React instance.
        this.reactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the React instance first; if JS does not consume it, the instance calls
        // invokeDefaultOnBackPressed.
        if (this.reactInstanceManager != null) {
            this.reactInstanceManager.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The root view and manager must both exist before the app is started on them and the view
        // is made the content.
        this.reactRootView = createRootView();
        // A module the bundle uses but that is not registered here is unavailable at run time. The
        // bundle path is getAppPath() plus separator plus index.android.bundle, so apps/demo gives
        // apps/demo/index.android.bundle. The instance starts in BEFORE_RESUME, and onHostResume
        // in onResume moves it on.
        this.reactInstanceManager = ReactInstanceManager.builder()
            .setApplication(this.getApplication())
            .addPackage(new MainReactPackage())
            .addPackage(new VectorIconsPackage())
            .addPackage(new RNGestureHandlerPackage())
            .addPackage(new MegaPaymentPackage())
            .addPackage(new SvgPackage())
            .addPackage(new RNCameraPackage())
            .addPackage(new LinearGradientPackage())
            .addPackage(new RNSoundPackage())
            .addPackage(new LottiePackage())
            .addPackage(new MedaModalPackage())
            .addPackage(new UtlPackage())
            .addPackage(new RCParticleViewPackage())
            .addPackage(new CustomTabsPackage())
            .addPackage(new MegaExtraPackage())
            .addPackage(new RNFetchBlobPackage())
            .addPackage(new RNDeviceInfo())
            .addPackage(new OrientationPackage())
            .addPackage(new RNViewShotPackage())
            .addPackage(new RNAppTourPackage())
            .addPackage(new MegaPermissionsPackage())
            .addPackage(new RNScreensPackage())
            .addPackage(new ImagePickerPackage())
            .addPackage(new RNFSPackage())
            .addPackage(new RNShimmerPackage())
            .addPackage(new SafeAreaContextPackage())
            .addPackage(new UdpSocketsModule())
            .addPackage(new GoogleCastPackage())
            .addPackage(new GeolocationPackage())
            .addPackage(new com.airbnb.android.react.maps.MapsPackage())
            .addPackage(new ReactVideoPackage())
            .addPackage(new RNPermissionsPackage())
            .addPackage(new RNCWebViewPackage())
            .setJSBundleFile(this.getAppPath() + File.separator + "index.android.bundle")
            .setInitialLifecycleState(LifecycleState.BEFORE_RESUME)
            .setCurrentActivity(this)
            .build();

        // Becomes the root component's initial props: an int medaId and a string megaExt.
        Bundle info = new Bundle();
        info.putInt("medaId", this.getMedaId());
        info.putString("megaExt", this.getExt());
        reactRootView.startReactApplication(reactInstanceManager, getMainComponentName(), info);
        setContentView(reactRootView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.reactInstanceManager != null) {
            // Modules get the host-destroy event before destroy releases the whole instance.
            this.reactInstanceManager.onHostDestroy(this);
            this.reactInstanceManager.destroy();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return super.onKeyLongPress(keyCode, event);
    }

    /**
     * New intents are neither forwarded to React nor stored with setIntent, so getIntent keeps
     * returning the launching intent.
     */
    @Override
    public void onNewIntent(Intent intent) {}

    @Override
    protected void onPause() {
        super.onPause();
        if (this.reactInstanceManager != null) {
            this.reactInstanceManager.onHostPause(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        // A listener that returns true is finished and dropped; one that returns false stays
        // registered. MegaPhoneCallPackage sees every result either way.
        if (permissionListener != null && permissionListener.onRequestPermissionsResult(requestCode, permissions, results)) {
            permissionListener = null;
        }
        MegaPhoneCallPackage.onRequestPermissionsResult(requestCode, permissions, results);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.reactInstanceManager != null) {
            // Passing this as the back-button handler is what lets the instance call
            // invokeDefaultOnBackPressed.
            this.reactInstanceManager.onHostResume(this, this);
        }
    }

    @Override
    public void requestPermissions(String[] permissions, int requestCode, PermissionListener listener) {
        permissionListener = listener;
        ActivityCompat.requestPermissions(this, permissions, requestCode);
    }
}
