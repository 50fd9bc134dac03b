package com.obmera.medachat.utils.view

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

/** One modal spinner at a time over the screen that asked for it. */
object ProgressDialog {
    private var dialog: Dialog? = null

    fun showProgressBar(context: Context?, cancelable: Boolean = false) {
        if (context == null || dialog?.isShowing == true) return
        dialog = Dialog(context).apply {
            setContentView(ProgressBar(context))
            setCancelable(cancelable)
            show()
        }
    }

    fun hideProgressBar() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}
