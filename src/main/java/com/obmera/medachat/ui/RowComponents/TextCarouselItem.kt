/*
 * Describes a text-only carousel entry: it overrides the carousel base's size, action and shadow
 * fields and adds text styling.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

/**
 * Only text is required; every styling field has a default and may be set to null.
 */
data class TextCarouselItem(
    override var width:Float? =0.0f,
    override var height:Float? =0.0f,
    override var action:actionData? = null,
    override var shadowColor:String? = null,

    var text:String,
    var fontSize:Float? = 20.0f,
    var textColor: String? = "#000000",
    var backgroundColor:String? = "#ffffff",
    var fontName:String? = "fonts/roboto.ttf",
    var bold:Boolean? = false,
    var italic:Boolean? = false
):BaseCarouselItem(),Serializable
