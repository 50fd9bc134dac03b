/*
 * Pairs a language's native and English names with its locale code.
 */
package com.obmera.medachat.utils

data class DisplayLanguage(
    val englishName: String,
    val name: String,
    val locale: String
)
