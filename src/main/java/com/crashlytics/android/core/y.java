/*
 * Runs the given trimmers in order until one brings the trace within the limit, then cuts with a z
 * head-and-tail trimmer if it is still too long.
 */
package com.crashlytics.android.core;

/**
 * A trimmer that uses several different strategies to attempt to trim down a stack trace
 */
class y implements m0 {
   private final int a;
   private final m0[] b;
   private final z c;

   public y(int maxSize, m0 ... trimmers) {
      this.a = maxSize;
      this.b = trimmers;
      this.c = new z(maxSize);
   }

   @Override
   public StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stacktrace) {
      if (stacktrace.length <= a) {
         return stacktrace;
      }

      StackTraceElement[] base = stacktrace;

      for (m0 trimmer : b) {
         if (base.length <= a) {
            break;
         }

         // Each trimmer gets the original trace, not the previous result, so their cuts do not
         // stack; with limit 10, if A gives 15 and B gives 12, z then cuts B's 12 down to 10.
         base = trimmer.getTrimmedStackTrace(stacktrace);
      }

      if (base.length > a) {
         base = c.getTrimmedStackTrace(base);
      }

      return base;
   }
}
