/*
 * Captures a Throwable's message, class name, trimmed frames and cause chain in plain fields,
 * recursing once per cause with the same trimmer.
 */
package com.crashlytics.android.core;

/**
 * Like a Throwable, but hydrated entirely in memory
 */
class n0 {
    public final String a;
    public final String b;
    public final StackTraceElement[] c;
    public final n0 d;

    public n0(Throwable t, m0 trimmer) {
        a = t.getLocalizedMessage();
        b = t.getClass().getName();
        c = trimmer.getTrimmedStackTrace(t.getStackTrace());
        Throwable externalCause = t.getCause();
        d = externalCause != null ? new n0(externalCause, trimmer) : null;
    }

}
