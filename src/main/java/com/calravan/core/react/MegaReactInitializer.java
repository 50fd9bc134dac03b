/*
 * Forwards activity lifecycle events to a ReactInstanceManager and tracks when its React context
 * is ready. On resume, a dev permission request is checked first. Only when no permission is
 * needed is the host resumed and context creation started, or an existing context taken as ready.
 * A context counts as ready only while the activity is resumed, so awaitingContext stays set
 * across a pause until a later resume sees it. Pause and destroy reach the manager only once
 * context creation has started.
 */
package com.calravan.core.react;

import androidx.annotation.NonNull;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.ReactContext;

/**
 * Responsible for
 *
 * 1. Initialization of react instance
 * 2. Managing lifecycle
 * 3. Permission request when activity resumes
 *
 */
public class MegaReactInitializer implements ReactInstanceManager.ReactInstanceEventListener {

  private final ReactInstanceManager instanceManager;
  /**
   * Cleared only by onContextReady while resumed; register sets it again.
   */
  private boolean awaitingContext = true;
  private boolean resumed = false;
  private final DevPermissionRequest permissionRequest;

  MegaReactInitializer(final ReactInstanceManager instanceManager, boolean overlayPermission) {
    this.instanceManager = instanceManager;
    this.permissionRequest = new DevPermissionRequest(overlayPermission);
  }

  void register() {
    instanceManager.addReactInstanceEventListener(this);
    awaitingContext = true;
  }

  void onActivityPause(AbsDeveloperActivity activity) {
    resumed = false;
    if (instanceManager.hasStartedCreatingInitialContext()) {
      instanceManager.onHostPause(activity);
    }
  }

  void onActivityResume(AbsDeveloperActivity activity) {
    // While permission is being asked, the host is not resumed and resumed stays false.
    if (permissionRequest.shouldAskPermission(activity)) {
      permissionRequest.askPermission(activity);
    } else {
      instanceManager.onHostResume(activity, activity);
      resumed = true;
      ensureContext();
    }
  }

  @Override public void onReactContextInitialized(ReactContext context) {
    onContextReady(context);
  }

  void onActivityDestroy(AbsDeveloperActivity activity) {
    instanceManager.removeReactInstanceEventListener(this);
    if (instanceManager.hasStartedCreatingInitialContext()) {
      instanceManager.onHostDestroy(activity);
    }
  }

  private void ensureContext() {
    if (needsContext()) {
      instanceManager.createReactContextInBackground();
    } else if (awaitingContext && instanceManager.getCurrentReactContext() != null) {
      onContextReady(instanceManager.getCurrentReactContext());
    }
  }

  private void onContextReady(@NonNull ReactContext context) {
    if (!resumed) {
      return;
    }
    awaitingContext = false;
  }

  private boolean needsContext() {
    return !instanceManager.hasStartedCreatingInitialContext();
  }
}
