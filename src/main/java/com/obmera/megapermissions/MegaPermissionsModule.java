/*
 * Gives React Native JavaScript a yes-or-no answer on a single Android runtime permission by
 * resolving a promise. check reads the state at once through ContextCompat. request does the same
 * when the permission is already held or when the current activity cannot take permission
 * requests. Otherwise it hands the request to the activity and resolves from the grant array
 * passed to its listener.
 */
package com.obmera.megapermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.modules.core.PermissionAwareActivity;

/**
 * Exposed to JS as "MegaPermissions": checks and asks for one Android permission at a time through
 * the host activity, answering true when it is granted.
 */
public class MegaPermissionsModule extends ReactContextBaseJavaModule {
    /**
     * The same code goes with every request. The answer is routed through the listener passed with
     * it, so this code is never compared here.
     */
    private static final int REQUEST_CODE = 102;

    public MegaPermissionsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "MegaPermissions";
    }

    @ReactMethod
    public void check(String permission, Promise promise) {
        promise.resolve(isGranted(permission));
    }

    @ReactMethod
    public void request(final String permission, final Promise promise) {
        Activity activity = getCurrentActivity();
        // Without a PermissionAwareActivity there is nothing to ask through, so the promise gets
        // the current grant state instead of a prompt.
        if (isGranted(permission) || !(activity instanceof PermissionAwareActivity)) {
            promise.resolve(isGranted(permission));
            return;
        }
        ((PermissionAwareActivity) activity).requestPermissions(new String[]{permission}, REQUEST_CODE,
                (requestCode, permissions, grantResults) -> {
                    // An empty grantResults array resolves false. Only the first entry counts,
                    // matching the single permission requested.
                    promise.resolve(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                    return true;
                });
    }

    private boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(getReactApplicationContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
