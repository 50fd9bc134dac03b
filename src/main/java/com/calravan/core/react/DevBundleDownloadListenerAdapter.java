/*
 * A no-op implementation of DevBundleDownloadListener, so subclasses override only the failure,
 * progress or success callbacks they need and ignore the rest.
 */
package com.calravan.core.react;

import androidx.annotation.Nullable;

import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener;

public class DevBundleDownloadListenerAdapter implements DevBundleDownloadListener {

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
