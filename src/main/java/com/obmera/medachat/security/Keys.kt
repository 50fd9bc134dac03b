/*
 * Exposes values read from the native library keys through external property getters, plus one
 * native transform whose Base64 result is decoded to UTF-8 text. The library is loaded in the
 * companion object's init, which runs when Keys is initialized, so it is in place before any
 * external member is called.
 */
package com.obmera.medachat.security

import android.util.Base64
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset

class Keys {

    private external fun customEncryptor(input: String, phrase: String): String

    val medaEndpoints: Array<String> external get

    val airtimeApiKey: String external get

    val googleStaticMapKey: String external get

    val medaTestEndpoints: Array<String> external get

    val medaPayEndpoint: String external get

    val medaPayHeaderKeys: Array<String> external get

    val medaPayHeaderValues: Array<String> external get

    val projectNumber: String external get

    val schoolApiKey: String external get

    val medaPayTestEndpoint: String external get

    val medaPayGatewayUsername: String external get

    val medaPayGatewayPassword: String external get

    fun passToCustomEncryptor(input: String, phrase: String): String {
        // The native call returns Base64 text, which is decoded back to readable UTF-8 before
        // returning.
        return decodeString(customEncryptor(input, phrase))
    }

    companion object {
        init {
            System.loadLibrary("keys")
        }

        private fun decodeString(encoded: String): String {
            // Malformed Base64 makes decode throw IllegalArgumentException, which passes out of
            // this method.
            val data = Base64.decode(encoded, Base64.DEFAULT)
            return try {
                String(data, Charset.forName("UTF-8"))
            } catch (e: UnsupportedEncodingException) {
                // On this failure path the caller gets an empty string instead of an exception.
                e.printStackTrace()
                ""
            }
        }

    }
}
