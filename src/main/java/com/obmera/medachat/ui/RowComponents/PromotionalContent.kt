/*
 * Holds one promotional text line and its styling as a Serializable data value; only text and
 * marginVertical lack defaults.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class PromotionalContent
(
    var text: String,
    var fontSize: Float? = 20.0f,
    var textColor: String? = "#ffffff",
    var fontName: String? = "fonts/roboto.ttf",
    var bold: Boolean? = false,
    var italic: Boolean? = false,
    var marginVertical: Float?,
) : Serializable
