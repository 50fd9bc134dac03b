/*
 * Serializable header data: a promotional background, a content list, an optional action and a
 * name flag that defaults to true.
 */
package com.obmera.medachat.ui.RowComponents

import java.io.Serializable

data class Header (
    var promotionalBackground: String?,

    var promotionalContent: List<PromotionalContent>,

    var shouldContainName: Boolean ? = true,
    var promotionalAction : actionData? = null

): Serializable
