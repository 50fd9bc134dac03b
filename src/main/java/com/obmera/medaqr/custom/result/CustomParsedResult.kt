package com.obmera.medaqr.custom.result

/**
 * This is the base of every decoded payload. The type lets callers branch on the kind of result
 * without checking its class.
 */
abstract class CustomParsedResult protected constructor(val type: CustomParsedResultType) {

    abstract val displayResult: String

    companion object {
        /**
         * Appends `value` to `result` if it is neither null nor empty.
         */
        fun maybeAppend(value: String?, result: StringBuilder) {
            if (value != null && !value.isEmpty()) {
                // Append a newLine if this is not the first item.
                if (result.isNotEmpty()) {
                    result.append('\n')
                }
                result.append(value)
            }
        }

        /**
         * Appends each of `values` to `result`.
         */
        fun maybeAppend(values: Array<String?>?, result: StringBuilder) {
            // A null array appends nothing. Null or empty entries are skipped by the single-value
            // overload.
            if (values != null) {
                for (value in values) {
                    maybeAppend(value, result)
                }
            }
        }
    }
}
