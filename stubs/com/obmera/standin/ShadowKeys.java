// Stands in for the native "keys" library behind com.obmera.medachat.security.Keys (libkeys.so is
// not in the tree). A Robolectric shadow: every value is a setting that points at this machine,
// read from system properties with test defaults. Nothing of the real library is used.
package com.obmera.standin;


import com.obmera.medachat.security.Keys;


import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Keys.class)
public class ShadowKeys {

  /** Base URL of the stand-in server (system property meda.server). */
  public static String server() {
    String s = System.getProperty("meda.server", "http://127.0.0.1:8765");
    return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
  }

  private static String setting(String name, String def) {
    return System.getProperty(name, def);
  }

  private static String[] list(String name, String def) {
    return setting(name, def).split(",");
  }

  /** [0] backend REST API, [1] shi game API. */
  @Implementation
  protected String[] getMedaEndpoints() {
    return new String[] {server() + "/api/", server() + "/shi/"};
  }

  @Implementation
  protected String[] getMedaTestEndpoints() {
    return getMedaEndpoints();
  }

  @Implementation
  protected String getMedaPayEndpoint() {
    return server() + "/medapay";
  }

  @Implementation
  protected String getMedaPayTestEndpoint() {
    return getMedaPayEndpoint();
  }

  @Implementation
  protected String[] getMedaPayHeaderKeys() {
    return list("meda.pay.headerKeys", "X-Client-Id");
  }

  @Implementation
  protected String[] getMedaPayHeaderValues() {
    return list("meda.pay.headerValues", "test-client");
  }

  @Implementation
  protected String getMedaPayGatewayUsername() {
    return setting("meda.pay.user", "test-user");
  }

  @Implementation
  protected String getMedaPayGatewayPassword() {
    return setting("meda.pay.password", "test-password");
  }

  @Implementation
  protected String getAirtimeApiKey() {
    return server.MedaServer.setting("meda.airtimeApiKey");
  }

  @Implementation
  protected String getSchoolApiKey() {
    return server.MedaServer.setting("meda.schoolApiKey");
  }

  @Implementation
  protected String getGoogleStaticMapKey() {
    return setting("meda.maps.key", "test-maps-key");
  }

  @Implementation
  protected String getProjectNumber() {
    return setting("meda.projectNumber", "0");
  }

  /** The stand-in's own reversible transform, the one the stand-in server applies. */
  @Implementation
  protected String customEncryptor(String input, String phrase) {
    return server.MedaServer.customEncryptor(input, phrase);
  }
}
