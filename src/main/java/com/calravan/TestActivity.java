/*
 * Hosts a React Native screen without a ReactNativeHost. onCreate builds a ReactInstanceManager
 * with three packages and a bundle file read from device storage, then starts the Rophnan
 * component in a ReactRootView. Each lifecycle callback forwards to the manager. Back presses go
 * to the React side first, which hands them back through invokeDefaultOnBackPressed.
 */
package com.calravan;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.shell.MainReactPackage;
import com.oblador.vectoricons.VectorIconsPackage;
import com.swmansion.gesturehandler.RNGestureHandlerPackage;

public class TestActivity extends AppCompatActivity implements DefaultHardwareBackBtnHandler {
    /**
     * Both fields are set only in onCreate, and every other callback assumes onCreate has already
     * run.
     */
    ReactRootView rootView;
    ReactInstanceManager reactInstanceManager;

    @Override
    public void invokeDefaultOnBackPressed() {
        // Calls the superclass directly, because this class's own onBackPressed would send the
        // press back into React and loop.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        reactInstanceManager.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        reactInstanceManager.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new ReactRootView(this);
        // The initial state is RESUMED because the view is shown at once. The bundle comes from a
        // fixed absolute path, so that file must exist before this activity starts.
        reactInstanceManager = ReactInstanceManager.builder()
                .setApplication(getApplication())
                .addPackage(new MainReactPackage())
                .addPackage(new VectorIconsPackage())
                .addPackage(new RNGestureHandlerPackage())
                .setJSBundleFile("/data/user/0/com.calravan/files/rophnan-unzipped/rophnan/index.android.bundle.temp")
                .setInitialLifecycleState(LifecycleState.RESUMED)
                .build();
        // The name must match the component the bundle registers, or nothing mounts.
        rootView.startReactApplication(reactInstanceManager, "Rophnan");
        setContentView(rootView);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onHostDestroy runs before destroy, so modules see the host leave before the instance is
        // torn down.
        reactInstanceManager.onHostDestroy(this);
        reactInstanceManager.destroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        reactInstanceManager.onHostPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        reactInstanceManager.onHostResume(this, this);
    }
}
