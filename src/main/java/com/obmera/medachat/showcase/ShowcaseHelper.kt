/*
 * Builds and shows tutorial overlays that spotlight a view, either one at a time or as a queue
 * shown in sequence. Each overlay is looked up by id in a freshly built ShowcaseMap, and an
 * unknown id yields null, so nothing is built for it. Both start methods hide the soft keyboard
 * first, then post the show call 200ms later on a Handler. The companion keeps a per-id shown flag
 * in the "show-cases" shared preferences, which callers must check and set themselves.
 */
package com.obmera.medachat.showcase

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.util.keyboard.KeyboardHelper
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import me.toptas.fancyshowcase.FancyShowCaseQueue
import me.toptas.fancyshowcase.FancyShowCaseView
import me.toptas.fancyshowcase.FocusShape
import me.toptas.fancyshowcase.listener.OnCompleteListener
import me.toptas.fancyshowcase.listener.OnViewInflateListener

class ShowcaseHelper {

    private fun getShowCaseQueue(
        activity: Activity,
        queueItems: List<ShowcaseQueueItem>
    ): FancyShowCaseQueue {
        // Items whose id is not in ShowcaseMap are dropped, so the queue may hold fewer overlays
        // than queueItems, or none at all.
        val fancyShowCaseQueue = FancyShowCaseQueue()
        queueItems.forEach { queueItem ->
            val showcase = getShowcase(queueItem.id, activity, queueItem.view, fancyShowCaseQueue, queueItem.focusShape)
            showcase?.let { fancyShowCaseQueue.add(it) }
        }
        return fancyShowCaseQueue
    }

    /**
     * Returns null when id has no mapped layout. Passing a queue makes the layout's cancel and
     * next buttons visible and wires them to that queue; with null they are hidden.
     */
    private fun getShowcase(id: Int, activity: Activity, focus: View, fancyShowCaseQueue: FancyShowCaseQueue? = null, focusShape: FocusShape = FocusShape.CIRCLE): FancyShowCaseView? {
        val showcaseMap = ShowcaseMap()
        val showcase = showcaseMap[id]
        showcase?.let { s ->
            return FancyShowCaseView.Builder(activity)
                .focusShape(focusShape)
                .customView(s.layoutId, object: OnViewInflateListener {
                    override fun onViewInflated(view: View) {
                        // The safe calls below let a layout leave out either button without
                        // failing.
                        val cancelButton = view.findViewById<AppCompatButton>(R.id.button_cancel)
                        val nextButton = view.findViewById<AppCompatButton>(R.id.button_next)

                        // queue navigation buttons are only shown when part of a queue
                        if (fancyShowCaseQueue != null) {
                            cancelButton?.visibility = View.VISIBLE
                            nextButton?.visibility = View.VISIBLE
                            cancelButton?.setOnClickListener {
                                // cancel(true) ends the whole queue, not just the overlay on
                                // screen.
                                fancyShowCaseQueue.cancel(true)
                            }
                            nextButton?.setOnClickListener {
                                // Hiding the current overlay lets the queue move on to its next
                                // item.
                                fancyShowCaseQueue.current?.hide()
                            }
                        } else {
                            cancelButton?.visibility = View.GONE
                            nextButton?.visibility = View.GONE
                        }
                    }
                })
                .focusOn(focus)
                .build()
        }
        return null
    }

    fun startShowcase(id: Int, fragment: BaseFragment, focus: View, focusShape: FocusShape = FocusShape.CIRCLE) {
        // No queue is passed, so this single overlay's cancel and next buttons are hidden.
        val showcase = getShowcase(id, fragment.requireActivity(), focus, focusShape = focusShape)
        // The fragment is handed the result even when it is null for an unmapped id.
        fragment.setShowCaseView(showcase)

        // hide keyboard before showcase
        KeyboardHelper(fragment.requireActivity()).setImeVisibility(fragment.requireView(), false)

        // to hide keyboard before showcase starts, showcase is loaded with 200ms delay
        Handler().postDelayed({
            showcase?.show()
        }, 200)
    }

    fun startShowcaseQueue(fragment: BaseFragment, queueItems: List<ShowcaseQueueItem>, onCompleteListener: OnCompleteListener? = null) {
        val showCaseQueue = getShowCaseQueue(
            fragment.requireActivity(),
            queueItems
        )
        // Wraps the caller's listener so the queue always gets a non-null one; completion is
        // forwarded only when onCompleteListener was given.
        showCaseQueue.completeListener = object : OnCompleteListener {
            override fun onComplete() {
                onCompleteListener?.onComplete()
            }
        }
        // hide keyboard before showcase
        KeyboardHelper(fragment.activity!!).setImeVisibility(fragment.requireView(), false)

        // to hide keyboard before showcase starts, showcase is loaded with 200ms delay
        Handler().postDelayed({
           showCaseQueue.show()
        }, 200)
    }

    companion object {
        /**
         * Returns false for any id never marked, as false is the lookup default.
         */
        fun checkIfShownBefore(id: String): Boolean {
            val sharedPreferences = MedaApplication.INSTANCE.getSharedPreferences(
                    "show-cases",
                    Context.MODE_PRIVATE
                )
            return sharedPreferences.getBoolean(id, false)
        }

        fun setAsShownBefore(id: String) {
            val sharedPreferences = MedaApplication.INSTANCE.getSharedPreferences(
                    "show-cases",
                    Context.MODE_PRIVATE
                )
            // apply() writes asynchronously, so the flag is stored in memory at once but saved to
            // disk later.
            sharedPreferences.edit().putBoolean(id, true).apply()
        }
    }
}
