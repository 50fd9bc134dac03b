/*
 * Resolves the theme's accent color into a color int, using the framework attribute on Lollipop
 * and later, and the app's own "colorAccent" attribute looked up by name before that.
 */
package com.skydoves.androidribbon

import android.content.Context
import android.os.Build
import android.util.TypedValue

/**
 * Gets accent color color value from current theme.
 *
 * @return color int value
 */
internal fun Context.accentColor(): Int {
    val colorAccentAttr: Int
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        colorAccentAttr = android.R.attr.colorAccent
    } else {
        colorAccentAttr = resources.getIdentifier(
            "colorAccent", "attr", this.packageName)
    }

    val typedValue = TypedValue()
    val theme = this.theme
    theme.resolveAttribute(colorAccentAttr, typedValue, true)
    return typedValue.data
}
