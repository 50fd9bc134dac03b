/*
 * String and TextView helpers: wrap text as an Editable, look up a locale value with English and
 * then empty-string fallback, build an initial-letter hint, and animate typing.
 */
package com.obmera.medabase.ext

import android.os.Handler
import android.text.Editable
import android.widget.TextView
import com.obmera.medabase.util.LocaleHelper

fun String.toEditable(): Editable = Editable.Factory.getInstance().newEditable(this)

fun Map<String, String>.getLocalizedValue(): String {
    val locale = LocaleHelper.getLanguage()

    return when {
        this.containsKey(locale) -> this[locale]!!
        this.containsKey("en") -> this["en"]!!
        else -> ""
    }
}

/**
 * The string needs at least two characters: "anna" gives "A", while "a" and "9x" give "#".
 */
fun String.getNameHint(): String =
    if (this.length > 1 && this[0].isLetter()) {
        this.substring(0, 1).toUpperCase()
    } else {
        "#"
    }

fun TextView.typingAnimation(text: String, length: Int = 1) {

    // Each call shows the first `length` characters and then reposts itself on the current
    // thread's Looper with one more, pausing 600 ms after whitespace and 100 ms otherwise.
    val speed = if (Character.isWhitespace(text[length - 1])) {
        600L
    } else {
        100L
    }

    this.text = text.substring(0, length).toEditable()
    if (length == text.length) {
        return
    }

    Handler().postDelayed({
        continuetypingAnimation(this, text, length)
    }, speed)
}

private fun continuetypingAnimation(textView: TextView, text: String, length: Int) {
    textView.typingAnimation(text, length + 1)
}
