/*
 * Empty implementation of both listener interfaces. Its single onSuccess satisfies both at once
 * because the signatures match, so one instance can be registered as either kind of listener.
 */
package com.calravan.core.react;

import androidx.annotation.Nullable;

import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener;

public class JsDevReloadHandlerFacade
    implements DevBundleDownloadListener, MegaDevBundleDownloadListener {

  @Override
  public void onFailure(Exception cause) {
  }

  @Override
  public void onProgress(
      @Nullable final String status, @Nullable final Integer done, @Nullable final Integer total) {
  }

  @Override
  public void onSuccess() {
  }
}
