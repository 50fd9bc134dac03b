/*
 * Wraps a possibly null UpdateInfo as a single data value.
 */
package com.obmera.medachat.ui.updater

import com.obmera.medachat.persistence.UpdateInfo

data class UpdateInfoData(val updateInfo: UpdateInfo?)
