/*
 * Colours the first case-insensitive match of a substring in a TextView, and leaves the text
 * uncoloured when there is no match.
 */
package com.obmera.medachat.utils

import android.text.Spannable
import android.text.style.ForegroundColorSpan
import android.widget.TextView

fun setColor(view: TextView, fulltext: String, subtext: String, color: Int) {
    view.setText(fulltext, TextView.BufferType.SPANNABLE)
    val str = view.text as Spannable
    val i = fulltext.indexOf(subtext, 0, true)
    if (i < 0) return

    str.setSpan(ForegroundColorSpan(color), i, i + subtext.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
}
