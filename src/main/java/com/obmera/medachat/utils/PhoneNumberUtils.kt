/*
 * Validates free-form phone input and normalises it to an Ethiopian international number as a
 * Long, returning 0 for every rejection.
 */
package com.obmera.medachat.utils

import com.google.i18n.phonenumbers.PhoneNumberUtil
import kotlin.text.Regex

class PhoneNumberUtils {
    companion object {
        /**
         * Normalises an Ethiopian phone number to its international digits, or returns 0 if it is invalid.
         */
        fun getETPhoneNumber(text: String): Long {
            // Checks the rough shape first: an optional plus, digits, spaces, parentheses and
            // hyphens.
            val regExp = """^([+]?[\s0-9]+)?(\d{3}|[(]?[0-9]+[)])?([-]?[\s]?[0-9])+$""".toRegex()
            if (regExp.matches(text)) {
                // Strips non-digits and leading zeros, so "0911 223344" becomes "911223344".
                val numberStripped = """[^0-9]""".toRegex().replace(text, "")
                    .replaceFirst("""^0+(?!$)""".toRegex(), "").trim()
                try {
                    // The result is discarded; this call only rejects digit strings too long for a
                    // Long.
                    numberStripped.toLong()
                    if (numberStripped.length < 9 || numberStripped.length > 13) {
                        return 0
                    } else {
                        var formattedNumber: String = numberStripped
                        // Adds "+" when the digits already begin with 251 and "+251" otherwise, so
                        // "911223344" becomes "+251911223344".
                        if (!formattedNumber.startsWith("+251")) {
                            formattedNumber =
                                if (formattedNumber.startsWith("251")) "+${formattedNumber}" else "+251${formattedNumber}"
                        }

                        try {
                            val phoneUtil = PhoneNumberUtil.getInstance()
                            // Parses with no default region; the international format is reduced
                            // back to digits, giving 251911223344.
                            val phone = phoneUtil.parse("$formattedNumber", null)
                            val formatted = phoneUtil.format(phone, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL)
                            return formatted.replace("""[^0-9]""".toRegex(), "").toLong()
                        } catch (e: Exception) {
                            return 0
                        }

                    }
                } catch (e: NumberFormatException) {
                    return 0
                }
            } else return 0
        }
    }
}
