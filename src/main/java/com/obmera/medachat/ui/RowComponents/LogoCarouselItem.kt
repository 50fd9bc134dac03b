/*
 * Describes one carousel logo entry, adding a logo string, an optional caption and text styling to
 * the size, action and shadow fields it overrides from BaseCarouselItem.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

/**
 * Callers must always pass logo and logoText; every other property has a default.
 */
data class LogoCarouselItem(
        override var width: Float? = null,
        override var height: Float? = null,
        override var action: actionData? = null,
        override var shadowColor: String? = null,
        var logo: String,
        var logoText: String?,
        var textColor: String? = "#000000",
        var backgroundColor: String? = "#ffffff",
        var fontName: String? = "fonts/roboto.ttf",
        var bold: Boolean? = false,
        var italic: Boolean? = false,
        var availablePayments: List<String>? = emptyList(),
        var suplementaryTextColor: String? = "#979797"
): BaseCarouselItem(), Serializable
