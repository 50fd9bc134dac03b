package com.obmera.medachat.security

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

/**
 * Accessors are implemented in the native "keys" library, loaded when the companion object
 * initialises.
 */
class Keys {

    private external fun customEncryptor(input: String, phrase: String): String

    external fun getMedaEndpoints(): Array<String>

    external fun getAirtimeApiKey(): String

    external fun getGoogleStaticMapKey(): String

    external fun getMedaTestEndpoints(): Array<String>

    external fun getMedaPayEndpoint(): String

    external fun getMedaPayHeaderKeys(): Array<String>

    external fun getMedaPayHeaderValues(): Array<String>

    external fun getProjectNumber(): String

    external fun getSchoolApiKey(): String

    external fun getMedaPayTestEndpoint(): String

    external fun getMedaPayGatewayUsername(): String

    external fun getMedaPayGatewayPassword(): String

    fun passToCustomEncryptor(input: String, phrase: String): String {
        // The native result is Base64 text; it is decoded into a UTF-8 string here.
        return decodeString(customEncryptor(input, phrase))
    }

    companion object {
        init {
            System.loadLibrary("keys")
        }

        private fun decodeString(encoded: String): String {
            // Base64.decode throws IllegalArgumentException if the native output is not valid
            // Base64.
            val data = Base64.decode(encoded, Base64.DEFAULT)
            return try {
                String(data, Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
                ""
            }
        }

    }
}
