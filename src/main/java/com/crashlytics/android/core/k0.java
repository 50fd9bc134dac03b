/*
 * Wraps one crash report file as a Java-type Report, exposing it as a one-element file array, with
 * its name minus extension as identifier and a private copy of the caller's headers.
 */
package com.crashlytics.android.core;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class k0 implements Report {
    private final File a;
    private final File[] b;
    private final Map<String, String> c;

    public k0(File file) {
        this(file, Collections.<String,String>emptyMap());
    }

    @Override
    public Map<String, String> a() {
        return Collections.unmodifiableMap(c);
    }

    public k0(File file, Map<String,String> customHeaders) {
        this.a = file;
        this.b = new File[]{file};
        this.c = new HashMap<>(customHeaders);

        // An empty file also gets the shared h0.g entries, added over the custom headers and
        // replacing any with the same key.
        if (this.a.length() == 0) {
            this.c.putAll(h0.g);
        }
    }

    @Override
    public File[] b() {
        return b;
    }

    @Override
    public File getFile() {
        return a;
    }

    @Override
    public String getFileName() {
        return getFile().getName();
    }

    @Override
    public String getIdentifier() {
        String fileName = getFileName();
        // Drops everything from the last dot on, so "abc.cls" gives "abc"; a name with no dot
        // makes lastIndexOf return -1 and substring throw.
        return fileName.substring(0, fileName.lastIndexOf('.'));
    }

    @Override
    public Report.Type getType() {
        return Report.Type.JAVA;
    }

    @Override
    public void remove() {
        Fabric.getLogger().d("CrashlyticsCore", "Removing report at " + a.getPath());
        a.delete();
    }
}
