/*
 * Payment recipient data, usable as a Selfegna item.
 */
package com.obmera.medachat.ui.birr

import com.obmera.medachat.selfrecycler.Selfegna

data class PaymentReceiver(
    val name: String,
    val description: String,
    val type: PaymentReceiverType,
    val query: String
) : Selfegna {
    /**
     * Built from name, description and type, not query.
     */
    override var contentId: String = this.name + this.description + this.type
}
