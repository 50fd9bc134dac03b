/*
 * Runs one replaceable action both when a reload is requested and when a bundle download succeeds;
 * the action does nothing until set and after destroy.
 */
package com.calravan.core.react;

public class ReloadHandler extends ReloadHandlerFacade implements JsDevReloadHandler.ReloadListener {

  private Runnable reloadAction = () -> {

  };

  public void destroy() {
    reloadAction = () -> { };
  }

  @Override public void onReload() {
    reloadAction.run();
  }

  @Override public void onSuccess() {
    reloadAction.run();
  }

  public void setOnReloadListener(Runnable action) {
    reloadAction = action;
  }
}
