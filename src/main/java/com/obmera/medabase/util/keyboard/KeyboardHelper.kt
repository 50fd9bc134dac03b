package com.obmera.medabase.util.keyboard

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * Shows or hides the soft keyboard for a view.
 */
class KeyboardHelper(private val context: Context) {

    /**
     * The input method manager is looked up from the context on each call.
     */
    fun setImeVisibility(view: View, visible: Boolean) {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Showing targets the view itself, while hiding goes through the view's window token.
        if (visible) imm.showSoftInput(view, 0) else imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
