/*
 * Describes one carousel card with a background image and its shadow color, a small and a big text
 * line with their own colors, and shared font styling.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

/**
 * Width, height, action and shadowColor override BaseCarouselItem members; callers must pass
 * backgroundImage, smallText and bigText, since they have no default.
 */
data class ShadowCardCarouselItem
(override var width: Float? = 0.0f,
 override var height: Float? = 0.0f,
 override var action: actionData? = null,
 override var shadowColor: String? = null,
 var backgroundImage: String,
 var backgroundImageShadow: String? = "#000000",
 var smallText: String?,
 var smallTextColor: String? = "#ffffff",
 var bigText: String?,
 var bigTextColor: String? = "#ffffff",
 var backgroundColor: String? = "#ffffff",
 var fontName: String? = "fonts/roboto.ttf",
 var bold: Boolean? = false,
 var italic: Boolean? = false
) : BaseCarouselItem(), Serializable
