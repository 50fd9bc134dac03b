package com.calravan.core.react;

import android.app.Application;

import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;

import java.util.List;

/**
 * A host over a given package list, with developer support on or off as asked.
 */
public class MegaReactNativeHost extends ReactNativeHost {
  private final boolean useDeveloperSupport;
  private final List<ReactPackage> packages;

  public MegaReactNativeHost(Application application, boolean useDeveloperSupport, List<ReactPackage> packages) {
    super(application);
    this.useDeveloperSupport = useDeveloperSupport;
    this.packages = packages;
  }

  @Override
  public boolean getUseDeveloperSupport() {
    return useDeveloperSupport;
  }

  @Override
  protected List<ReactPackage> getPackages() {
    return packages;
  }
}
