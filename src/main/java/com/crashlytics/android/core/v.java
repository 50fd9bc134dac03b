/*
 * Groups several files under a caller-supplied identifier as a Java-type Report, always carrying
 * the shared h0.g headers and treating the first file as the main file.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class v implements Report {

    private final File[] a;
    private final Map<String, String> b;
    private final String c;

    public v(String id, File[] files) {
        this.a = files;
        this.b = new HashMap<>(h0.g);
        this.c = id;
    }

    @Override
    public Map<String, String> a() {
        return Collections.unmodifiableMap(b);
    }

    @Override
    public File[] b() {
        return a;
    }

    @Override
    public File getFile() {
        // Needs a non-empty array; an empty one makes getFile and getFileName throw
        // ArrayIndexOutOfBoundsException.
        return a[0];
    }

    @Override
    public String getFileName() {
        return a[0].getName();
    }

    @Override
    public String getIdentifier() {
        return c;
    }

    @Override
    public Report.Type getType() {
        return Report.Type.JAVA;
    }

    @Override
    public void remove() {
        // Deletes every file in the group and ignores delete's result, so a file that could not be
        // removed stays without notice.
        for (File f : a) {
            Fabric.getLogger().d("CrashlyticsCore", "Removing invalid report file at " + f.getPath());
            f.delete();
        }
    }
}
