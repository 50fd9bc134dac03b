/*
 * Holds the ordered registry of format parsers and the field helpers they share. parseResult
 * offers the text to each parser in turn and returns the first non-null result, or
 * UnknownParsedResult when none accepts it. Parsers read fields with matchPrefixedField, which
 * scans from a prefix to the next unescaped end character and then unescapes the value.
 */
package com.obmera.medaqr.custom.result

abstract class CustomResultParser {

    protected abstract fun parse(result: String): CustomParsedResult?

    companion object {
        // Order decides which parser wins when more than one would accept the same text.
        private val parsers = arrayOf(
            MedaUserParser(),
            MedaEventParser(),
            MedaInvitationResultParser(),
            PurchaseResultParser(),
            RedeemerResultParser(),
            MedaHuntResultParser(),
            AirTimeResultParser(),
            USSDResultParser()
        )

        // Counts the run of backslashes directly before pos; an odd count means the character at
        // pos is escaped, since each pair stands for one literal backslash.
        private fun countPrecedingBackslashes(s: CharSequence, pos: Int): Int {
            var count = 0
            for (i in pos - 1 downTo 0) {
                if (s[i] == '\\') {
                    count++
                } else {
                    break
                }
            }
            return count
        }

        // Collects every value that follows prefix anywhere in the text, not only at a field
        // start. Example with prefix ID:, end ';' on MEDA-HUNT:ID:a\;b;INFO:x: the value starts at
        // 13, the ';' at 15 has one backslash before it and is skipped, the ';' at 17 has none, so
        // a\;b is cut and unescaped to a;b.
        internal fun matchPrefixedField(
            prefix: String,
            rawText: String,
            endChar: Char,
            trim: Boolean
        ): Array<String>? {
            var matches: MutableList<String>? = null
            var i = 0
            val max = rawText.length
            while (i < max) {
                i = rawText.indexOf(prefix, i)
                if (i < 0) {
                    break
                }
                i += prefix.length  // Skip past this prefix we found to start
                val start = i       // Found the start of a match here
                var more = true
                while (more) {
                    i = rawText.indexOf(endChar, i)
                    if (i < 0) {
                        // No terminating end character? The value runs to the end of the text
                        i = rawText.length
                    }
                    if (i < rawText.length && countPrecedingBackslashes(rawText, i) % 2 != 0) {
                        // semicolon was escaped (odd count of preceding backslashes) so continue
                        i++
                    } else {
                        // found a match
                        if (matches == null) {
                            // lazy init
                            matches = ArrayList()
                        }
                        var element = unescapeBackslash(rawText.substring(start, i))
                        if (trim) {
                            element = element.trim { it <= ' ' }
                        }
                        // Values that end up empty, after trimming when asked, are dropped, so an
                        // empty field counts as absent.
                        if (!element.isEmpty()) {
                            matches.add(element)
                        }
                        more = false
                    }
                }
                // Steps past the end character so the next prefix search starts after this value.
                i++
            }
            if (matches == null || matches.isEmpty()) {
                return null
            }
            return matches.toTypedArray()
        }

        internal fun matchSinglePrefixedField(
            prefix: String,
            rawText: String,
            endChar: Char,
            trim: Boolean
        ): String? {
            val matches = matchPrefixedField(prefix, rawText, endChar, trim)
            return if (matches == null) null else matches[0]
        }

        fun parseResult(theResult: String) :CustomParsedResult{
            for (parser in parsers) {
                val result = parser.parse(theResult)
                if (result != null) {
                    return result
                }
            }

            return UnknownParsedResult()
        }



        // Drops each unescaped backslash and keeps the character after it, so a doubled backslash
        // becomes one and a lone trailing backslash is lost.
        protected fun unescapeBackslash(escaped: String): String {
            var backslash = escaped.indexOf('\\')
            if (backslash < 0) {
                return escaped
            }
            val max = escaped.length
            val unescaped = StringBuilder(max - 1)
            unescaped.append(escaped.toCharArray(), 0, backslash)
            var nextIsEscaped = false
            while (backslash < max) {
                val c = escaped[backslash++]
                if (nextIsEscaped || c != '\\') {
                    unescaped.append(c)
                    nextIsEscaped = false
                } else {
                    nextIsEscaped = true
                }
            }
            return unescaped.toString()
        }
    }
}
