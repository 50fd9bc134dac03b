package com.crashlytics.android.core;

import java.util.Collections;
import java.util.Map;

class h0 {
    /** Headers that mark a report as invalid (an empty report file, or a report of invalid files). */
    static final Map<String, String> g = Collections.singletonMap("invalid", "true");
}
