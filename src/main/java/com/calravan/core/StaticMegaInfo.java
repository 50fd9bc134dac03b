/*
 * Static holder for a module name and an ext map, shared by all callers in the process. Both stay
 * null until set, and the map is stored by reference, not copied.
 */
package com.calravan.core;

import java.util.HashMap;

public class StaticMegaInfo {
    static String moduleName;
    static HashMap<String, String> ext;

    public static HashMap<String, String> getExt() {
        return ext;
    }

    public static String getModuleName() {
        return moduleName;
    }

    public static void setExt(HashMap<String, String> ext) {
        StaticMegaInfo.ext = ext;
    }

    public static void setModuleName(String moduleName) {
        StaticMegaInfo.moduleName = moduleName;
    }
}
