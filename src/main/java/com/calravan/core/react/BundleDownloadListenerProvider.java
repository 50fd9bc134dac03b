/*
 * A single setter through which an implementer receives a MegaDevBundleDownloadListener.
 */
package com.calravan.core.react;

public interface BundleDownloadListenerProvider {
  void setBundleLoaderListener(MegaDevBundleDownloadListener manager);
}
