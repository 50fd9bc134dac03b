/*
 * Contract with one overload taking a long time and text, plus one returning raw bytes.
 */
package com.crashlytics.android.core;

interface u {
    void a();

    void a(long time, String text);

    byte[] b();

    void c();

    d d();
}
