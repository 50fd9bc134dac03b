/*
 * These are the outcomes a discovery content fetch can report.
 */
package com.obmera.medachat.ui.discoverypage

enum class ResultType {
    SUCCESSFUL,
    ERROR,
    NETWORKERROR
}
