/*
 * Immutable screen state wrapping optional Shi options info; initial() yields it with null info.
 */
package com.obmera.medachat.ui.shi

import com.obmera.medachat.persistence.ShiOptionsInfo

data class ShiOptionsViewState(val shiOptionsInfo: ShiOptionsInfo?) {
    companion object {
        fun initial(): ShiOptionsViewState {
            return ShiOptionsViewState(null)
        }
    }
}
