package com.obmera.medachat.ui.discoverypage

import com.obmera.medachat.ui.RowComponents.UI

import java.io.Serializable

/**
 * Outcome of fetching the discovery page content, with the parsed UI if any.
 */
data class FetchResult(var successful:ResultType,
                       var uiData:UI? = null):Serializable
