/*
 * Shows long toasts from a Context, built from either a string or a lambda that is evaluated at
 * once.
 */
package com.obmera.medabase.ext

import android.content.Context
import android.widget.Toast

fun Context.toast(value: String): Unit =
    Toast.makeText(this, value, Toast.LENGTH_LONG).show()

fun Context.toast(value: () -> String): Unit =
        Toast.makeText(this, value(), Toast.LENGTH_LONG).show()
