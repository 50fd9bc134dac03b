/*
 * Languages offered for display: native name, English name, locale tag.
 */
package com.obmera.medachat.utils

val displayLanguages = listOf(
    DisplayLanguage(name = "English", englishName = "English", locale = "en"),
    DisplayLanguage(name = "አማርኛ", englishName = "Amharic", locale = "am")
)
