/*
 * A no-op LifecycleEventListener, so subclasses override only the host resume, pause or destroy
 * events they need.
 */
package com.calravan.core.react;

import com.facebook.react.bridge.LifecycleEventListener;

public class LifecycleEventListenerAdapter implements LifecycleEventListener {
  @Override
  public void onHostResume() {
  }

  @Override
  public void onHostPause() {
  }

  @Override
  public void onHostDestroy() {
  }
}
