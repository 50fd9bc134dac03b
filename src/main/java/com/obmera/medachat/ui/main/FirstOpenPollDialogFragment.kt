/*
 * Shows a titleless dialog on a transparent window offering five poll options. Tapping an option
 * logs it as an analytics event and closes the dialog.
 */
package com.obmera.medachat.ui.main

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.FrameLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.obmera.medachat.R
import com.obmera.medachat.utils.logEvent

class FirstOpenPollDialogFragment : DialogFragment() {

    /**
     * Order matches the views option1 to option5, so index i is logged for the view numbered i+1.
     */
    private val optionsList =
        listOf(
            "Meda Shi",
            "Tickets",
            "AirTime",
            "Birr Transfer",
            "Ethiopian App"
        )

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Window features must be requested before the dialog's content is set, which is why this
        // runs here rather than after inflation.
        dialog?.window?.run {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            requestFeature(Window.FEATURE_NO_TITLE)
        }
        return inflater.inflate(R.layout.fragment_dialog_first_open_poll, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        binds()
    }

    /**
     * Each cast throws if its view is missing or not a FrameLayout, so the layout must define all
     * five.
     */
    private fun binds() {
        (view?.findViewById<View>(R.id.option1) as FrameLayout).setOnClickListener { publishData(optionsList[0]) }
        (view?.findViewById<View>(R.id.option2) as FrameLayout).setOnClickListener { publishData(optionsList[1]) }
        (view?.findViewById<View>(R.id.option3) as FrameLayout).setOnClickListener { publishData(optionsList[2]) }
        (view?.findViewById<View>(R.id.option4) as FrameLayout).setOnClickListener { publishData(optionsList[3]) }
        (view?.findViewById<View>(R.id.option5) as FrameLayout).setOnClickListener { publishData(optionsList[4]) }
    }

    private fun publishData(option: String) {
        // The chosen label goes under selected_poll_option in a first_open_poll event, and the
        // dialog closes only after logging.
        bundleOf("selected_poll_option" to  option).logEvent("first_open_poll")

        dismiss()
    }
}
