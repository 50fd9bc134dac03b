/*
 * BasePaymentType content holding a peer string and a recieved flag, both mutable.
 */
package com.obmera.medachat.ui.birr

import java.io.Serializable

data class TransferPaymentType(
    var recieved: Boolean,
    var peer: String
) : BasePaymentType(), Serializable
