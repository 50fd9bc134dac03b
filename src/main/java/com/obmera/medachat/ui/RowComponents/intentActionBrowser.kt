/*
 * Serializable action holding a URL string, which, unlike the code actions, is required.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class intentActionBrowser(
    var urlString:String
):actionData(),Serializable
