/*
 * Serializable image content with a background image, an optional action and a height that
 * defaults to 30.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class Image(

        var action: actionData? = null ,

        var backgroundImage: String?,

        var imageHeight: Float? = 30f

    ) : Content()  , Serializable
