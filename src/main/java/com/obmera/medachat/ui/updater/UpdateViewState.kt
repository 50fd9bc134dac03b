/*
 * Update screen state; initial() starts with no UpdateInfo known.
 */
package com.obmera.medachat.ui.updater

import com.obmera.medachat.persistence.UpdateInfo

data class UpdateViewState(
        val updateInfo: UpdateInfo?) {

    companion object {
        fun initial() = UpdateViewState(null)
    }
}
