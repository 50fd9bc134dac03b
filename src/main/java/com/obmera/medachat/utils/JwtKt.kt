/*
 * Extracts the JSON payload of a JWT by URL-safe Base64 decoding its second dot-separated segment.
 */
package com.obmera.medachat.utils

import android.util.Base64
import java.nio.charset.Charset

private fun getJson(strEncoded: String): String {
    val decodedBytes = Base64.decode(strEncoded, Base64.URL_SAFE)
    return String(decodedBytes, Charset.defaultCharset())
}

fun getJwtBody(jwtEncoded: String) = getJson(jwtEncoded.split(".")[1])
