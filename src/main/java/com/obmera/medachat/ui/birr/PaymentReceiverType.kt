/*
 * Lists the three kinds of recipient a PaymentReceiver can target.
 */
package com.obmera.medachat.ui.birr

enum class PaymentReceiverType {
    MEDA_USER,
    PHONE_NUMBER,
    AMOLE_MERCHANT
}
