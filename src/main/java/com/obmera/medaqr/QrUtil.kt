/*
 * Moves an id's last three characters to the front, then Base64-decodes that into a string.
 */
package com.obmera.medaqr

import android.util.Base64

object QrUtil {
    fun getDecodeId(encodedId: String): String {
        // Ids under three characters throw here.
        val postfix = encodedId.substring(encodedId.length - 3, encodedId.length)
        val prefix = encodedId.substring(0,  encodedId.length - 3)
        val userId = postfix + prefix
        val bytes = Base64.decode(userId.toByteArray(), Base64.NO_WRAP)
        return String(bytes)
    }
}
