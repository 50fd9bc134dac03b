/*
 * Builds a Fresco controller that loads the given URI, which the poster uses for its image.
 */
@file:JvmName("PosterSpecKt")

package com.obmera.medachat.ui.RowComponents.Poster

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.interfaces.DraweeController

fun getImageController(imageUrl: String): DraweeController? {
    return Fresco.newDraweeControllerBuilder()
        .setUri(imageUrl)
        .build()
}
