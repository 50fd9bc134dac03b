package com.obmera.medapay.utils

import java.util.Arrays

object Rfc3986Util {

    private val SUB_DELIMS = charArrayOf('!', '$', '&', '\'', '(', ')', '*', '+', ',', ';', '=')

    /**
     * Arrays.binarySearch in isSubDelim only works on an ascending array. Sorting here keeps
     * lookups correct even if the list above is edited out of order.
     */
    init {
        SUB_DELIMS.sort()
    }

    private fun isSubDelim(c: Char): Boolean {
        return Arrays.binarySearch(SUB_DELIMS, c) >= 0
    }

    fun isUnreserved(c: Char): Boolean {
        return c in 'a'..'z' || c in 'A'..'Z' || c in '0'..'9' || c == '-' || c == '.' || c == '_' || c == '~'
    }

    fun isPChar(c: Char): Boolean {
        return isUnreserved(c) || isSubDelim(c) || c == ':' || c == '@'
    }

    /**
     * Returns true if [c] is in the set of characters that are safe
     * to include in a fragment without any percent-encoding.
     */
    fun isFragmentSafe(c: Char): Boolean {
        return isPChar(c) || c == '/' || c == '?'
    }
}
