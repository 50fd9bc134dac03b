/*
 * Carousel item with one required image. Size defaults to zero, background to white, and action
 * and shadow color to null.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class ImageCarouselItem (
    override var width: Float? = 0f,
    override var height: Float? = 0f ,
    override var action: actionData? = null,
    override var shadowColor: String? =null ,

    var image: String,
    var backgroundColor : String? = "#ffffff"

) : BaseCarouselItem() , Serializable
