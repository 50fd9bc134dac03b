package com.obmera.medapay.entity

import org.json.JSONException

/**
 * Only genericError, initializeTelebirr and medaDetails declare JSONException, so callers of those
 * three must catch it.
 */
interface MedaPayWebInterface {
    fun senderNotFound()

    fun receiverNotFound()

    fun transferSuccessful()

    fun pinError()

    fun closeWindow()

    @Throws(JSONException::class)
    fun genericError(errorCode: String, message: String)

    fun onSuccess(message: String)

    fun onError(error: String)

    fun initCall(number: String)

    @Throws(JSONException::class)
    fun initializeTelebirr(telebirrConfig: String)

    /**
     * Call this method from the client side to make sure if telebirr is supported
     * */
    fun getTelebirrSupport(): Boolean

    @Throws(JSONException::class)
    fun medaDetails(): String
}
