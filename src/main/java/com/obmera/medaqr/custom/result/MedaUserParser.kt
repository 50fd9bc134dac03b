/*
 * Turns scanned text that starts with either user URL from QrOption.data() into a
 * MedaUserParsedResult. The result carries the number after "/user/" in the path and an optional
 * user id decoded from the "id" query parameter. parse trims the text, checks the prefix, builds a
 * URL, reads the path number and then the query through splitQuery. Failures in those steps are
 * caught and returned as null, so null means the text is not in this format.
 */
package com.obmera.medaqr.custom.result

import com.obmera.medaqr.QrOption
import com.obmera.medaqr.QrUtil
import java.io.UnsupportedEncodingException
import java.net.MalformedURLException
import java.net.URL
import java.net.URLDecoder

internal class MedaUserParser : CustomResultParser() {
    private fun createResult(id: Int, userId: String) = MedaUserParsedResult(id, userId)

    override fun parse(result: String): MedaUserParsedResult? {
        val stripped = result.trim { it <= ' ' }

        if (!stripped.startsWith(QrOption.data().userUrl) && !stripped.startsWith(QrOption.data().altUserUrl)) {
            return null
        }

        return try {
            val url = URL(stripped)
            // For the path "/user/42" this gives 42; leftover text such as "/user/42/x" becomes
            // "42/x", throws NumberFormatException and ends in null.
            val id = url.path.replace("/user/", "").toInt()
            val params = splitQuery(url)
            if (params.containsKey("id")) {
                // runCatching turns any failure of QrUtil.getDecodeId into null, so an id that is
                // present but cannot be decoded rejects the whole scan.
                val userId = params["id"]?.let { runCatching { QrUtil.getDecodeId(it) }.getOrNull() }
                if (userId != null) {
                    createResult(id, userId)
                } else {
                    null
                }
            } else {
                // Without an "id" parameter the scan still succeeds, with an empty user id.
                createResult(id, "")
            }
        } catch (ex: MalformedURLException) {
            return null
        } catch (ex: UnsupportedEncodingException) {
            return null
        } catch (ex: NumberFormatException) {
            return null
        } catch (ex: IllegalArgumentException) {
            return null
        } catch (ex: IndexOutOfBoundsException) {
            return null
        }
    }

    companion object {
        @Throws(UnsupportedEncodingException::class)
        fun splitQuery(url: URL): Map<String, String> {
            val queryParams = hashMapOf<String, String>()
            // A URL with no query string yields an empty map, and trailing empty pieces such as
            // the one after "a=1&" are dropped.
            url.query
                ?.split("&".toRegex())
                ?.dropLastWhile { it.isEmpty() }
                ?.toTypedArray()
                ?.forEach { param ->
                    val idx = param.indexOf("=")
                    // A piece with no "=" gives idx -1, so substring throws
                    // StringIndexOutOfBoundsException, which parse catches as
                    // IndexOutOfBoundsException; a repeated key keeps its last value.
                    queryParams[
                        URLDecoder.decode(
                            param.substring(0, idx),
                            "UTF-8",
                        ),
                    ] = URLDecoder.decode(
                        param.substring(idx + 1),
                        "UTF-8",
                    )
                }
            return queryParams
        }
    }
}
