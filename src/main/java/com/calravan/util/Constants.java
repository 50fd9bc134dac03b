/*
 * Shared string keys for intent extras and stored values; a constant's name can differ from its
 * value, as USER_ID holds "medaId".
 */
package com.calravan.util;

public class Constants {
    public static final String APP_PATH = "app_path";
    public static final String MEGA_EXT = "megaExt";
    public static final String PACKAGE_ID = "package_id";
    public static final String MAIN_COMPONENT_NAME = "main_component_name";
    public static final String EXT = "ext";
    public static final String DEFAULT_APPS = "default_apps";

    public static final String USER_ID = "medaId";
}
