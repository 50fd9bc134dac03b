/*
 * Keeps at most one spinner in a shared field. showProgressBar does nothing for a null context or
 * while a spinner is showing, and hideProgressBar dismisses the spinner and clears the field.
 */
package com.obmera.medachat.utils.view

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/** One modal spinner at a time over the screen that asked for it, released when that screen goes. */
object ProgressDialog {
    private var dialog: Dialog? = null

    fun showProgressBar(context: Context?, cancelable: Boolean = false) {
        if (context == null || dialog?.isShowing == true) return
        val shown = Dialog(context).apply {
            setContentView(ProgressBar(context))
            setCancelable(cancelable)
            show()
        }
        dialog = shown
        (context as? LifecycleOwner)?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onDestroy(owner: LifecycleOwner) {
                // The identity check keeps a destroyed screen from closing a spinner that a later
                // screen opened.
                if (dialog === shown) hideProgressBar()
            }
        })
    }

    fun hideProgressBar() {
        dialog?.takeIf { it.isShowing }?.dismiss()
        dialog = null
    }
}
