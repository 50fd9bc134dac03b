/*
 * A fragment that lists the user's event tickets and reports loading or no-connection states.
 * loadHistory asks ContentsViewModel for a pair made of a cached response and a LiveData of fresh
 * responses, draws the cached copy at once if there is one, then observes the LiveData. Each
 * response goes through fillFromEither, which rebuilds the ticket rows in events_container or
 * switches between the loading, cached-no-internet and no-internet panels. onViewCreated wires the
 * toolbar, the retry button and the refresh menu item, where retry and refresh call
 * loadHistory(true). Tapping a row opens the invoice screen with that ticket's name as
 * "ticketCode".
 */
package com.obmera.medachat.ui.contents

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.Helpers
import com.obmera.medachat.R
import com.obmera.medachat.TouchResult
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.ui.school.EventHistoryResponse
import com.airbnb.lottie.LottieAnimationView
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class EventHistory : BaseFragment() {
    override val layoutId: Int = R.layout.event_history_fragment

    /**
     * Built on first access, this graph adds the auth and contents modules to the parent graph so
     * that viewModel can be resolved from it.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
        import(contentsKodeinModule)
    }

    private val viewModel: ContentsViewModel by instance()


    /**
     * Fades the view from opaque to clear over 500 ms on an accelerating curve.
     */
    private fun fadeOutAndHideView(view: View) {
        val fadeOut = AlphaAnimation(1f, 0f)
        fadeOut.interpolator = AccelerateInterpolator()
        fadeOut.duration = 500

        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                // The view is set to GONE only after the fade ends, so it keeps its layout space
                // while it is fading.
                view.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
        })

        view.startAnimation(fadeOut)
    }


    // Shows the tickets of `either`; without a result, falls back to the cached or no-internet state.
    @SuppressLint("ClickableViewAccessibility")
    private fun fillFromEither(eventHistory: EventHistory, cacheResponse: EventHistoryResponse?, either: EventHistoryResponse) {
        // A non-null result takes priority, and the early return skips both fallback branches.
        either.result?.let {result ->
            val children =
                ArrayList<View>()

            val inflater = LayoutInflater.from(eventHistory.requireContext())

            result.map {
                // The container is passed as parent only to supply layout params; attachToRoot is
                // false because rows are added after the container is cleared.
                val view =
                    inflater.inflate(
                        R.layout.event_ticket_history_item,
                        eventHistory.view?.findViewById(R.id.events_container),
                        false
                    )

                // The row shows hidden_ticket_name, while the plain name is what navigation passes
                // on.
                view.findViewById<TextView>(R.id.ticket_name).text = it.hidden_ticket_name

                view.findViewById<TextView>(R.id.ticket_type).text = it.ticket_type_name

                view.findViewById<TextView>(R.id.ticket_amount).text = it.ticket_amount.toString()

                // Each listener captures its own ticket `it`, so every row navigates with its own
                // name; activity!! throws if the fragment is detached.
                view.setOnClickListener { _ ->
                    val navController = Navigation.findNavController(
                        eventHistory.activity!!,
                        R.id.discoveryNavHost
                    )

                    navController.navigate(R.id.action_eventHistory_to_eventInvoice,
                        bundleOf("ticketCode" to it.name)
                    )
                }

                children.add(view)
            }

            // The rows are built before the container is cleared and refilled, so later calls
            // replace rows rather than append: a cache of 3 tickets followed by a live response of
            // 5 leaves 5 rows.
            eventHistory.requireView().findViewById<LinearLayout>(R.id.events_container).removeAllViews()


            children.map {
                eventHistory.requireView().findViewById<LinearLayout>(R.id.events_container).addView(it)
            }

            return
        }

        // There is no result but a cache exists, so the cached rows stay on screen under the
        // cached-no-internet banner.
        cacheResponse?.let {
            fadeOutAndHideView(eventHistory.requireView().findViewById(R.id.loading_linearlayout))

            eventHistory.requireView().findViewById<LinearLayout>(R.id.cachedNoInternet).visibility = View.VISIBLE
            return
        }


        // There is no result and no cache, so only the NoInternet panel stays visible.
        eventHistory.requireView().findViewById<LinearLayout>(R.id.cachedNoInternet).visibility = View.GONE
        eventHistory.requireView().findViewById<LottieAnimationView>(R.id.loadingIcon)
            .visibility = View.GONE
        eventHistory.requireView().findViewById<LinearLayout>(R.id.NoInternet).visibility = View.VISIBLE


    }


    /**
     * Passes noCache through to getEventsHistory; the first value of the returned pair is the
     * cached response and the second is the LiveData.
     */
    fun loadHistory(noCache: Boolean = false) {
        val cacheResponse2 =
            viewModel.getEventsHistory(
                viewModel.getUserInfo().preferredUsername.toString(),
                noCache
            )

        val cacheResponse = cacheResponse2.first
        val liveDataResponse = cacheResponse2.second

        // With a cache, rows appear and the loading panel hides before any live data arrives.
        if (cacheResponse != null) {
            fillFromEither(this, cacheResponse, cacheResponse)
            requireView().findViewById<LinearLayout>(R.id.loading_linearlayout).visibility = View.GONE
            fillFromEither(this, cacheResponse, cacheResponse)
        } else {
            // With no cache, the loading panel and icon are shown and NoInternet is hidden, which
            // also resets the screen after a retry.
            requireView().findViewById<LinearLayout>(R.id.loading_linearlayout).visibility = View.VISIBLE
            requireView().findViewById<LottieAnimationView>(R.id.loadingIcon).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.NoInternet).visibility = View.GONE
        }

        // The observer is bound to viewLifecycleOwner, so it stops receiving updates when the view
        // is destroyed.
        liveDataResponse.observe(viewLifecycleOwner) { liveResponse ->
            liveResponse?.let { it ->
                fadeOutAndHideView(requireView().findViewById(R.id.loading_linearlayout))
                requireView().findViewById<LinearLayout>(R.id.cachedNoInternet).visibility = View.GONE
                // cacheResponse is passed along, so a live response whose result is null still
                // falls back to the cached banner.
                fillFromEither(this, cacheResponse, liveResponse)
                return@observe
            }

            // A null emission with a cache keeps the cached rows and shows the banner.
            cacheResponse?.let {
                fadeOutAndHideView(requireView().findViewById(R.id.loading_linearlayout))
                requireView().findViewById<LinearLayout>(R.id.cachedNoInternet).visibility = View.VISIBLE
                return@observe
            }

            // A null emission with no cache clears the rows and shows NoInternet.
            requireView().findViewById<LinearLayout>(R.id.events_container).removeAllViews()

            requireView().findViewById<LinearLayout>(R.id.cachedNoInternet).visibility = View.GONE
            requireView().findViewById<LottieAnimationView>(R.id.loadingIcon)
                .visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.NoInternet).visibility = View.VISIBLE
        }
    }


    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        requireView().findViewById<Toolbar>(R.id.eventstoolbar2).setNavigationOnClickListener {
            findNavController().popBackStack()
        }

        // The button dims to 0.5 alpha on DOWN and returns to full alpha on UP, each over 400 ms;
        // CLICKED also reloads with noCache set to true.
        requireView().findViewById<LinearLayout>(R.id.retry_container).setOnTouchListener { v, event ->
            when (Helpers.isHovering(event)) {
                TouchResult.DOWN -> {
                    ViewCompat.animate(v)
                        .setDuration(400)
                        .alpha(0.5f)
                        .start()
                }
                TouchResult.UP -> {
                    ViewCompat.animate(v)
                        .setDuration(400)
                        .alpha(1.0f)
                        .start()
                }
                TouchResult.CLICKED -> {
                    ViewCompat.animate(v)
                        .setDuration(400)
                        .alpha(1.0f)
                        .start()

                    loadHistory(true)
                }
                else -> {}
            }

            // Returning true consumes every touch event that reaches this listener.
            true
        }


        // Only birr_refresh triggers an action, but every item is reported as handled.
        requireView().findViewById<Toolbar>(R.id.eventstoolbar2).setOnMenuItemClickListener {
            when (it.itemId) {
                R.id.birr_refresh -> loadHistory(true)

            }

            return@setOnMenuItemClickListener true
        }

        // The first load uses noCache false.
        loadHistory()
    }

}
