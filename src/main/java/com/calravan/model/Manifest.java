/*
 * Holds an app's manifest data as a mutable bean: names, bundle and icon URLs, description, SDK
 * and app version codes and names, package id, permissions, color and two flags. Each getter
 * returns its field as stored, and each setter assigns its field with no checks, so callers fill
 * an instance field by field and read it back. Fields that are never set keep Java defaults: null
 * for strings and the list, 0 for ints and false for booleans.
 */
package com.calravan.model;

import java.util.List;

public class Manifest {
  private String appName;
  private String bundleUrl;
  private String description;
  private String iconUrl;
  /**
   * Stored as a primitive, so it reads false until set and can never hold null.
   */
  private boolean independentStack;
  private String mainModuleName;
  private int megaSDKVersionCode;
  private String megaSDKVersionName;
  private String packageId;
  /**
   * Kept as the reference the setter received, and the getter hands back that same list, so edits
   * made through either are shared.
   */
  private List<String> permissions;
  private String primaryColor;
  private boolean test;
  private String version;
  private int versionCode;

  public String getAppName() {
    return this.appName;
  }

  public String getBundleUrl() {
    return this.bundleUrl;
  }

  public String getDescription() {
    return this.description;
  }

  public String getIconUrl() {
    return this.iconUrl;
  }

  /**
   * Autoboxes the primitive field, so this never returns null.
   */
  public Boolean getIndependentStack() {
    return this.independentStack;
  }

  public String getMainModuleName() {
    return this.mainModuleName;
  }

  public int getMegaSDKVersionCode() {
    return this.megaSDKVersionCode;
  }

  public String getMegaSDKVersionName() {
    return this.megaSDKVersionName;
  }

  public String getPackageId() {
    return this.packageId;
  }

  public List<String> getPermissions() {
    return this.permissions;
  }

  public String getPrimaryColor() {
    return this.primaryColor;
  }

  public String getVersion() {
    return this.version;
  }

  public int getVersionCode() {
    return this.versionCode;
  }

  public boolean isIndependentStack() {
    return this.independentStack;
  }

  public boolean isTest() {
    return this.test;
  }

  public void setAppName(String appName) {
    this.appName = appName;
  }

  public void setBundleUrl(String bundleUrl) {
    this.bundleUrl = bundleUrl;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public void setIconUrl(String iconUrl) {
    this.iconUrl = iconUrl;
  }

  public void setIndependentStack(Boolean independentStack) {
    // Unboxing here throws NullPointerException when passed null.
    this.independentStack = independentStack;
  }

  public void setMainModuleName(String mainModuleName) {
    this.mainModuleName = mainModuleName;
  }

  public void setMegaSDKVersionCode(int megaSDKVersionCode) {
    this.megaSDKVersionCode = megaSDKVersionCode;
  }

  public void setMegaSDKVersionName(String megaSDKVersionName) {
    this.megaSDKVersionName = megaSDKVersionName;
  }

  public void setPackageId(String packageId) {
    this.packageId = packageId;
  }

  public void setPermissions(List<String> permissions) {
    this.permissions = permissions;
  }

  public void setPrimaryColor(String primaryColor) {
    this.primaryColor = primaryColor;
  }

  public void setTest(boolean test) {
    this.test = test;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public void setVersionCode(int versionCode) {
    this.versionCode = versionCode;
  }
}
