/*
 * Three touch outcomes: press down, click, and release.
 */
package com.obmera.medachat

enum class TouchResult {
    DOWN, CLICKED, UP
}
