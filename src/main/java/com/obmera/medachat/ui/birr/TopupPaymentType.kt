/*
 * Serializable BasePaymentType content that wraps a single PurchaseHistoryModel record.
 */
package com.obmera.medachat.ui.birr

import com.obmera.medachat.ui.airtime.PurchaseHistoryModel
import java.io.Serializable

data class TopupPaymentType(
    val purchaseHistoryModel: PurchaseHistoryModel
) : BasePaymentType(), Serializable
