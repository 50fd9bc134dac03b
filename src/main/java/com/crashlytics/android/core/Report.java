package com.crashlytics.android.core;

import java.io.File;
import java.util.Map;

/**
 * A crash report on disk: its headers (a()), its files (b()) and the first of them, its identifier
 * and its type.
 */
interface Report {
    enum Type { JAVA }

    Map<String, String> a();

    File[] b();

    File getFile();

    String getFileName();

    String getIdentifier();

    Type getType();

    void remove();
}
