/*
 * Serializable action that names a movie by a code that may be null.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class cinemaAction(
    var movieCode:String? = null
):actionData(),Serializable
