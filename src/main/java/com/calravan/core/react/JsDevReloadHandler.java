package com.calravan.core.react;

/**
 * Reload events of the developer host.
 */
public class JsDevReloadHandler {
  public interface ReloadListener {
    void onReload();
  }
}
