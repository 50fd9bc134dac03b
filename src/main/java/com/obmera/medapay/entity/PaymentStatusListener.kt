/*
 * Base class for payment callbacks; every open method does nothing by default, so a subclass
 * overrides only the events it cares about.
 */
package com.obmera.medapay.entity

open class PaymentStatusListener {
    open fun onSenderNotFound() {}
    open fun onReceiverNotFound() {}
    open fun onTransferSuccessful() {}
    open fun onPinError() {}
    open fun onWindowClosed() {}
    open fun onGenericError(errorCode: String, errorMessage: String) {}
    open fun onSuccess(message: String) {}
    open fun onGatewayOpenError() {}
    open fun onError(message: String) {}
}
