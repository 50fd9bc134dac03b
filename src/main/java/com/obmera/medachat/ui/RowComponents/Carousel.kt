/*
 * Serializable content holding carousel items, empty by default, and an animated flag.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class Carousel(
    var animated: Boolean? = false,
    var items: List<BaseCarouselItem>? = listOf()
) : Content(), Serializable
