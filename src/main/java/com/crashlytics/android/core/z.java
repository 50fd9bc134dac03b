/*
 * Cuts an over-long trace to exactly the limit by keeping the top and bottom frames and dropping
 * the middle.
 */
package com.crashlytics.android.core;

/**
 * Keeps only the first and last frames, up to the maximum size.
 */
class z implements m0 {
   private final int a;

   public z(int maxSize) {
      this.a = maxSize;
   }

   @Override
   public StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stacktrace) {
      if (stacktrace.length <= a) {
         return stacktrace;
      }
      // With an odd limit the head gets the extra frame: limit 7 keeps the first 4 and last 3
      // frames.
      int tailFrames = a / 2;
      int headFrames = a - tailFrames;

      StackTraceElement[] result = new StackTraceElement[a];

      System.arraycopy(stacktrace, 0, result, 0, headFrames);
      System.arraycopy(stacktrace, stacktrace.length - tailFrames, result, headFrames, tailFrames);

      return result;
   }
}
