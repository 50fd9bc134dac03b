/*
 * Small text helpers that copy text to the system clipboard through the application context,
 * format numbers with grouping separators, pass text through EmojiCompat once its fonts have
 * loaded, and build up to two uppercase initials for an avatar from a display name.
 */
package com.obmera.medachat.utils

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.emoji.text.EmojiCompat

import com.obmera.medachat.MedaApplication

fun CharSequence.copyToClipboard(label: CharSequence) {
    val clipboard =
        MedaApplication.INSTANCE.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
    val clip = ClipData.newPlainText(label, this)
    clipboard!!.setPrimaryClip(clip)
}


fun formatDecimal(value: Double, floatingPoint: Int = 2): String {
    // Whole numbers print with no fraction, so 1234.0 gives "1,234". Otherwise 1234.5 with the
    // default of 2 gives "1,234.50", with separators following the default locale.
    return if (value.toInt().toDouble() == value) {
        String.format("%,d", value.toInt())
    } else if (floatingPoint <= 0) {
        value.toString()
    } else {
        val format = "%,." + floatingPoint + "f"
        String.format(format, value)
    }
}

fun CharSequence.processEmoji(): CharSequence {
    var emText: CharSequence = this
    // If EmojiCompat is not initialised or has not finished loading, the text is returned
    // unchanged.
    try {
        if (EmojiCompat.get().loadState == EmojiCompat.LOAD_STATE_SUCCEEDED) {
            emText = EmojiCompat.get().process(emText)
        }
    } catch (e: IllegalStateException) {
        e.printStackTrace()
    }
    return emText

}

fun String.avatarText(): String {
    val displayName = StringBuilder(5)

    // trim leading and trailing whitespace
    var start = 0
    // Chars at or below space are stripped from both ends, as String.trim does. A blank name
    // leaves start past end, so the result is empty and the function returns "?".
    var end = this.length - 1
    var startDone = false
    while (start <= end) {
        val index: Int
        val check: Boolean
        if (startDone) {
            index = end
            check = this[index] <= ' '
        } else {
            index = start
            check = this[index] <= ' '
        }

        if (startDone) {
            if (!check) {
                break
            }
            end--
        } else if (!check) {
            startDone = true
        } else start++

    }

    val result = this.subSequence(start, end + 1).toString()
    // Only the first space splits, so "ada lovelace king" gives "AL". Using code points keeps a
    // surrogate-pair first character whole.
    val splitedName = result.split(" ".toRegex(), limit = 2)

    if (splitedName.isNotEmpty() && splitedName[0].isNotEmpty()) {
        displayName.appendCodePoint(splitedName[0].codePointAt(0))
        if (splitedName.size == 2 && splitedName[1].length > 0) {
            displayName.appendCodePoint(splitedName[1].codePointAt(0))
        }
        return displayName.toString().toUpperCase()
    } else {
        return "?"
    }
}
