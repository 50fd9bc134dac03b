package com.crashlytics.android.core;

/**
 * The type in which a log store (u.d()) hands out its contents; nothing reads it yet.
 */
class d {
}
