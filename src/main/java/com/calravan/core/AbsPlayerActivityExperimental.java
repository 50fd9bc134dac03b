/*
 * Hosts a React Native app by handing each activity callback to a MegaDelegateExperimental built
 * in onCreate from the subclass's component name and initial props. Key events, new intents and
 * back presses go to the delegate first and reach the activity's own handling only when the
 * delegate returns false. Permission requests and results, activity results, pause, resume and
 * destroy are passed straight through.
 */
package com.calravan.core;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.PermissionAwareActivity;
import com.facebook.react.modules.core.PermissionListener;

import java.util.HashMap;

public abstract class AbsPlayerActivityExperimental extends AppCompatActivity implements DefaultHardwareBackBtnHandler, PermissionAwareActivity {
  /**
   * Null until onCreate assigns it, so the other callbacks and the protected accessors may only
   * run after onCreate.
   */
  private MegaDelegateExperimental delegate;

  protected MegaDelegateExperimental createReactActivityDelegate() {
    return new MegaDelegateExperimental(this, this.getMainComponentName(), this.getInitialProps());
  }

  protected abstract Bundle getInitialProps();
  protected abstract HashMap<String, String> getExt();

  /**
   * Default app key is null; subclasses override it to choose the component name given to the
   * delegate.
   */
  @Nullable
  protected String getMainComponentName() {
    return null;
  }

  protected final ReactInstanceManager getReactInstanceManager() {
    return this.delegate.getReactInstanceManager();
  }

  protected final ReactNativeHost getReactNativeHost() {
    return this.delegate.getReactNativeHost();
  }

  /**
   * Exits on the first back press JS leaves unhandled, with no confirmation step.
   */
  @Override
  public void invokeDefaultOnBackPressed() {
    super.onBackPressed();
  }

  protected final void loadApp(String appKey) {
    this.delegate.loadApp(appKey);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    this.delegate.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onBackPressed() {
    if (!this.delegate.onBackPressed()) {
      super.onBackPressed();
    }

  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Must be assigned before any other callback touches the delegate; its onCreate then receives
    // the saved state.
    this.delegate = this.createReactActivityDelegate();
    this.delegate.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    this.delegate.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Short-circuit or: the activity's own handler runs only when the delegate reports the key as
    // unhandled.
    return this.delegate.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
  }

  @Override
  public boolean onKeyLongPress(int keyCode, KeyEvent event) {
    return this.delegate.onKeyLongPress(keyCode, event) || super.onKeyLongPress(keyCode, event);
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    return this.delegate.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
  }

  @Override
  public void onNewIntent(Intent intent) {
    if (!this.delegate.onNewIntent(intent)) {
      super.onNewIntent(intent);
    }

  }

  @Override
  protected void onPause() {
    super.onPause();
    this.delegate.onPause();
  }

  @Override
  public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
    this.delegate.onRequestPermissionsResult(requestCode, permissions, grantResults);
  }

  @Override
  protected void onResume() {
    super.onResume();
    this.delegate.onResume();
  }

  @Override
  public void requestPermissions(final String[] permissions, final int requestCode, final PermissionListener listener) {
    this.delegate.requestPermissions(permissions, requestCode, listener);
  }
}
