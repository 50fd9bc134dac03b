package com.crashlytics.android.core;

/**
 * Used to process stack trace elements and provide a simplified version.
 */
interface m0 {
   /**
    * Return a trimmed version of the stack trace.
    * @param stacktrace Original stack trace
    * @return Trimmed version of stack trace
    */
   StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stacktrace);
}
