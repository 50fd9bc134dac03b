/*
 * Row model with a styled title, an optional logo and see-all action, and a list of contents;
 * registered as a BaseRow subtype for JSON.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class ContainedRow(
    var seeAllAction: actionData? = null,
    var title: String? = null,
    var titleColor: String? = "#000000",
    var fontName: String? = "fonts/roboto.ttf",
    var bold: Boolean? = false,
    var italic: Boolean? = false,
    var logo: String? = null,
    var contents: List<Content>,
    var logowidth: Float? = 30f,
    var logoheight: Float? = 30f
) : BaseRow(),
    Serializable {
}
