package com.crashlytics.android.core;

import java.util.HashMap;
import java.util.Map;

/**
 * Collapses directly repeated sequences of frames, keeping at most the given number of consecutive copies.
 */
class g0 implements m0 {
    private final int a;

    public g0(int maxRepeats) {
        this.a = maxRepeats;
    }

    /**
     * Copies the stack trace, leaving out repeats of a sequence once it has been kept the given number of times.
     */
    private static StackTraceElement[] a(
            StackTraceElement[] stacktrace, int repeatsRequired) {
        // Sized to the input because the output never grows; it is cut down to nextWans entries at
        // the end.
        StackTraceElement[] result = new StackTraceElement[stacktrace.length];
        int first;
        int second;
        int repeats = 1;

        Map<StackTraceElement, Integer> lastSeen = new HashMap<StackTraceElement, Integer>();

        int nextWans = 0;

        first = 0;
        while (first < stacktrace.length) {
            StackTraceElement element = stacktrace[first];
            second = first;

            Integer lastIndex = lastSeen.get(element);

            // The sequence from lastIndex up to first repeats immediately after itself. Example
            // with maxRepeats 1: A B A B A B becomes A B. With maxRepeats 2 it becomes A B A B.
            if (lastIndex != null && a(stacktrace, lastIndex, first)) {
                int repeatLength = second - lastIndex;
                // repeats counts the copies already kept, starting at 1 for the first occurrence.
                if (repeats < repeatsRequired) {
                    // keep this copy of the repeated sequence
                    System.arraycopy(stacktrace, second, result, nextWans, repeatLength);
                    nextWans += repeatLength;
                    repeats++;
                }
                // skip the repeats in stacktrace
                first = second + repeatLength - 1;
            } else { // not a repeat: copy the element and reset the count
                result[nextWans] = stacktrace[first];
                nextWans += 1;
                repeats = 1;
            }
            lastSeen.put(element, second);

            first++;
        }

        StackTraceElement[] trimmedResult = new StackTraceElement[nextWans];

        System.arraycopy(result, 0, trimmedResult, 0, trimmedResult.length);

        return trimmedResult;
    }

    @Override
    public StackTraceElement[] getTrimmedStackTrace(StackTraceElement[] stackTrace) {
        StackTraceElement[] trimmedTrace = a(stackTrace, a);
        // The original array is returned when nothing was removed.
        if (trimmedTrace.length < stackTrace.length) {
            return trimmedTrace;
        } else {
            return stackTrace;
        }
    }

    /**
     * Tests if the stack trace after second index is an exact match of tail starting from first index
     */
    private static boolean a(
            StackTraceElement[] stacktrace, int first, int second) {
        int repeatLength = second - first;

        // A repeat that would run past the end of the trace does not count as a match.
        if (second + repeatLength > stacktrace.length) {
            return false;
        }

        for (int i = 0; i < repeatLength; i++) {
            if (!stacktrace[first + i].equals(stacktrace[second + i])) {
                return false;
            }
        }

        return true;
    }
}
