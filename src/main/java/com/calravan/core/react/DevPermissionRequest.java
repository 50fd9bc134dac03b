package com.calravan.core.react;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The developer host draws its error and dev-menu overlays over other apps, which needs the
 * overlay permission from API 23 on; it is asked for only when overlayPermission is set.
 */
class DevPermissionRequest {
  private final boolean overlayPermission;

  DevPermissionRequest(boolean overlayPermission) {
    this.overlayPermission = overlayPermission;
  }

  boolean shouldAskPermission(Activity activity) {
    return overlayPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && !Settings.canDrawOverlays(activity);
  }

  void askPermission(Activity activity) {
    activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
        Uri.parse("package:" + activity.getPackageName())));
  }
}
