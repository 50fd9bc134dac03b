/*
 * Serializable base for carousel items, leaving nullable width, height, shadow color and action to
 * subclasses.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

abstract class BaseCarouselItem : Serializable {
    abstract var width: Float?
    abstract var height: Float?
    abstract var shadowColor: String?
    abstract var action: actionData?
}
