/*
 * One-method callback with no arguments; JsDevReloadHandlerFacade implements it alongside
 * DevBundleDownloadListener.
 */
package com.calravan.core.react;

public interface MegaDevBundleDownloadListener {
  void onSuccess();
}
