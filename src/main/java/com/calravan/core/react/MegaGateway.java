/*
 * Forwards an AbsDeveloperActivity's lifecycle to a MegaReactInitializer built over the host's
 * instance manager. Results, back presses, menu key presses and new intents go straight to that
 * manager. Except for the initializer, the manager is read from the host again on each call rather
 * than kept here.
 */
package com.calravan.core.react;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.facebook.react.ReactInstanceManager;

/**
 * Joins AbsDeveloperActivity to its host: MegaReactInitializer runs the instance over the
 * activity's lifecycle; results, back, the menu key and new intents go to the instance manager.
 */
public class MegaGateway {
  private final MegaReactNativeHost host;
  private final MegaReactInitializer initializer;

  public MegaGateway(Application application, boolean overlayPermission, MegaReactNativeHost host) {
    this.host = host;
    // The initializer receives the instance manager as the host returns it now, while the later
    // forwarding calls fetch it again through manager().
    this.initializer = new MegaReactInitializer(host.getReactInstanceManager(), overlayPermission);
  }

  private ReactInstanceManager manager() {
    return host.getReactInstanceManager();
  }

  public void onActivityCreated(AbsDeveloperActivity activity) {
    initializer.register();
  }

  public void onActivityResumed(AbsDeveloperActivity activity) {
    initializer.onActivityResume(activity);
  }

  public void onActivityPaused(AbsDeveloperActivity activity) {
    initializer.onActivityPause(activity);
  }

  public void onActivityDestroyed(AbsDeveloperActivity activity) {
    initializer.onActivityDestroy(activity);
  }

  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    manager().onActivityResult(activity, requestCode, resultCode, data);
  }

  public void onBackPressed() {
    manager().onBackPressed();
  }

  public boolean onKeyUp(int keyCode) {
    // The menu key opens the dev options dialog only while the host has developer support on; true
    // tells the caller the key was consumed, and false leaves it to the caller.
    if (keyCode == KeyEvent.KEYCODE_MENU && host.getUseDeveloperSupport()) {
      manager().showDevOptionsDialog();
      return true;
    }
    return false;
  }

  public boolean onNewIntent(Intent intent) {
    // The intent is always reported as handled, whatever the manager does with it.
    manager().onNewIntent(intent);
    return true;
  }
}
