package com.calravan.core.react;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.facebook.react.ReactActivity;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import java.util.HashMap;

/**
 * Variant that keeps the delegate ReactActivity builds, instead of a gateway, and asks for a
 * second back press before exiting.
 */
public abstract class AbsDeveloperActivityExp extends ReactActivity
    implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
    private MegaDeveloperDelegate delegate;

    /**
     * Counts back presses within the current 2-second window.
     */
    int backPressCount = 0;

    protected abstract Bundle getInitialProps();

    @Override
    @Nullable
    protected String getMainComponentName() {
        return null;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        // A press at 0 ms shows the toast. A press at 1500 ms finishes the activity. At 2500 ms
        // the count has reset, so the toast shows again.
        backPressCount++;
        if (backPressCount > 1) {
            finish();
        } else {
            Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressCount = 0;
                }
            }, 2000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // ReactActivity hands the result to the delegate once.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // React handles back and falls back to invokeDefaultOnBackPressed.
        delegate.getReactNativeHost().getReactInstanceManager().onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ReactActivity's constructor built the delegate through createReactActivityDelegate, and
        // this starts it, so the app loads once on one host.
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        delegate.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // ReactActivity asks the delegate first.
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        if (!delegate.onNewIntent(intent)) {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        delegate.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        // Results go only to the delegate; the superclass is not called.
        delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        delegate.onResume();
    }

    protected abstract HashMap<String, String> getExt();


    @Override
    public void requestPermissions(
        final String[] permissions, final int requestCode, final PermissionListener listener) {
        delegate.requestPermissions(permissions, requestCode, listener);
    }

    @Override
    protected MegaDeveloperDelegate createReactActivityDelegate() {
        // ReactActivity calls this from its constructor; the delegate it returns is kept here too.
        delegate = new MegaDeveloperDelegate(this, getMainComponentName(), getInitialProps());
        return delegate;
    }
}
