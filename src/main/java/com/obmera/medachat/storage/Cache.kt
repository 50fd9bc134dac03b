/*
 * Wraps an optional, mutable list of purchase history entries.
 */
package com.obmera.medachat.storage

import com.obmera.medachat.ui.airtime.PurchaseHistoryModel

data class Cache(
    val history : MutableList<PurchaseHistoryModel>?
)
