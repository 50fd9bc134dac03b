/*
 * Serializable action that names an event by a code that may be null.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class eventAction(
    var eventCode:String? = null
):actionData(),Serializable
