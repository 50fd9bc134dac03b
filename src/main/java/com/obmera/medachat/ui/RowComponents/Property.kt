/*
 * Holds one named property with an optional icon, a list of values and a separator string that
 * defaults to a dot.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class Property(
    var icon: String?,
    var name: String?,
    var value: List<String>,
    var valueSeparator: String? = ".",
    var fontName: String? = "fonts/roboto.ttf",
) : Serializable
