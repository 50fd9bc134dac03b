/*
 * Gives empty success, progress and failure callbacks for DevBundleDownloadListener, so subclasses
 * override only what they need and the rest are ignored.
 */
package com.calravan.core.react;

import androidx.annotation.Nullable;

import com.facebook.react.devsupport.interfaces.DevBundleDownloadListener;

public abstract class ReloadHandlerFacade implements DevBundleDownloadListener {
  @Override public void onFailure(Exception e) {

  }

  @Override public void onProgress(@Nullable String status, @Nullable Integer done,
      @Nullable Integer total) {

  }

  @Override public void onSuccess() {

  }
}
