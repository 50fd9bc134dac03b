/*
 * Four states for a running operation: running, succeeded, or failed initially or later.
 */
package com.obmera.medachat.selfrecycler

enum class Status {
    RUNNING,
    SUCCESS,
    FAILED_INITIAL,
    FAILED_OTHER
}
