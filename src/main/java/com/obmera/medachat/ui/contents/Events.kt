/*
 * Shows a scrolling list of event cards and takes the user from picking an event through payment
 * to ticket activation. loadEvents fetches the event list off the main thread, then on the UI
 * thread draws the cached list first and revises it as the fresh list and each event's detail
 * LiveData emit, keeping the cards in list order through a shared index set. Tapping a card, or
 * opening the fragment with an eventId argument, shows ContentsBottomSheet, whose callback reaches
 * paymentCallback; that stores an activation request and starts MedaPayActivity for a result.
 * onActivityResult then polls activateTicket until it yields a ticket, which successAction passes
 * to the invoice screen.
 */
package com.obmera.medachat.ui.contents

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import androidx.navigation.Navigation
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.RecyclerView
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medachat.Helpers
import com.obmera.medachat.R
import com.obmera.medachat.TouchResult
import com.obmera.medachat.ui.RowComponents.EventCard
import com.obmera.medachat.ui.RowComponents.EventCardComponent.EventCardComponent
import com.obmera.medachat.ui.RowComponents.EventContainer
import com.obmera.medachat.ui.auth.authKodeinModule
import com.obmera.medachat.ui.school.EventActivateRequest
import com.obmera.medachat.ui.school.EventListResult
import com.obmera.medachat.ui.school.EventsListResponse
import com.obmera.medachat.ui.school.SpecificEventResponse
import com.obmera.medachat.ui.school.SpecificSoldTicket
import com.obmera.medapay.MedaPayActivity
import com.facebook.litho.Column
import com.facebook.litho.Component
import com.facebook.litho.ComponentContext
import com.facebook.litho.LithoView
import com.facebook.litho.widget.LinearLayoutInfo
import com.facebook.litho.widget.Recycler
import com.facebook.litho.widget.RecyclerBinder
import com.facebook.yoga.YogaEdge
import kotlinx.android.synthetic.main.events_fragment.*
import org.kodein.di.Kodein
import org.kodein.di.generic.instance

class Events : BaseFragment() {

    /**
     * The block runs when the container is first used rather than at construction, and adds the
     * auth and contents modules on top of what the parent container provides.
     */
    override val kodein: Kodein = Kodein.lazy {
        extend(parentKodein)
        import(authKodeinModule)
        import(contentsKodeinModule)
    }
    /**
     * Set by paymentCallback and read by executeAction in onActivityResult; it is the only link
     * between starting a payment and activating its ticket, and it stays null until a payment has
     * been started.
     */
    var eventActivateRequest: EventActivateRequest? = null

    override val layoutId = R.layout.events_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With an "eventId" argument the event's bottom sheet opens at once, before the view
        // exists; showNow attaches it synchronously to the activity's fragment manager, tagged
        // with the event id.
        arguments?.getString("eventId")?.let {
            ContentsBottomSheet(eventId = it, viewModel = viewModel) { callbackData ->
                paymentCallback(callbackData)
            }.showNow(requireActivity().supportFragmentManager, "Event: $it")
        }
    }

    /**
     * Resolved from the container above; every bottom sheet this fragment opens gets this same
     * view model.
     */
    internal val viewModel by instance<ContentsViewModel>()

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        eventstoolbar.setNavigationOnClickListener {
            findNavController().popBackStack()
        }
        // Returning true only for the tickets item tells the toolbar the click was handled; any
        // other item falls through unhandled.
        eventstoolbar.setOnMenuItemClickListener { menuitem ->
            return@setOnMenuItemClickListener if (menuitem.itemId == R.id.mytickets){
                Navigation.findNavController(activity!!, R.id.discoveryNavHost)
                    .navigate(R.id.action_events_to_eventHistory)
                true
            }else{
                false
            }

        }
        val componentContext = ComponentContext(context)
        // A vertical, non-reversed list whose items may differ in height; loadEvents inserts,
        // updates and removes cards through this binder.
        val binder = RecyclerBinder.Builder().layoutInfo(
            LinearLayoutInfo(
                componentContext,
                RecyclerView.VERTICAL,
                false
            )
        )
            .hasDynamicItemHeight(true)
            .canMeasure(true)
            .build(componentContext)

        // Pressing dims the retry area to half opacity over 400 ms, releasing restores it, and a
        // completed click also reloads with noCache set, so the view model is asked to bypass its
        // cache. Returning true consumes every touch on this view.
        retry_container.setOnTouchListener { view, motionEvent ->
            when (Helpers.isHovering(motionEvent)) {
                TouchResult.DOWN -> {
                    ViewCompat.animate(view).setDuration(400).alpha(0.5f).start()

                }
                TouchResult.UP -> {
                    ViewCompat.animate(view).setDuration(400).alpha(1f).start()
                }
                TouchResult.CLICKED -> {
                    ViewCompat.animate(view).setDuration(400).alpha(1f).start()
                    loadEvents(componentContext, binder, true)
                }
                else -> {}
            }
            return@setOnTouchListener true
        }

        // No item animator, so card inserts and removals show without animation; pull-to-refresh
        // is off, which leaves the retry area as the way to reload from this screen.
        val lithoView =
            LithoView.create(
                componentContext, Recycler.create(componentContext)
                    .binder(binder)
                    .overScrollMode(View.OVER_SCROLL_NEVER)
                    .itemAnimator(null)
                    .pullToRefresh(false)
                    .marginDip(YogaEdge.BOTTOM, 10f)
                    .build()
            )
        lithoView.layoutParams =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        events_container.addView(lithoView)
        // The first load allows cached data, so a stored list can show before the network answers.
        loadEvents(componentContext, binder)


    }


    /**
     * AlphaAnimation only changes how the view is drawn, not its alpha property, so setting GONE
     * when it ends is what actually removes the view; until then it keeps its place in the layout.
     * The fade lasts 500 ms and speeds up towards the end.
     */
    fun fadeOutAndHideView(view: View) {
        val duration = 500

        val fadeOut = AlphaAnimation(1.0f, 0.0f)
        fadeOut.interpolator = AccelerateInterpolator()
        fadeOut.duration = duration.toLong()

        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                view.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
        })

        view.startAnimation(fadeOut)
    }


    /**
     * Handler() binds to the calling thread's looper, so this has to be called from a looper
     * thread, as onViewCreated and the retry listener are. getAllEvents then runs on a new plain
     * thread and returns a pair: a cached list or null, and a LiveData for the fresh list.
     */
    fun loadEvents(lithoContext: ComponentContext, recyclerBinder: RecyclerBinder, noCache: Boolean = false) {
        Handler().post {
            Thread {

                val (firstDbResultLiveData, getEvents) =
                    (viewModel.getAllEvents(noCache))

                runCatching {
                    // The fetch runs on a background thread, and all view work is posted back
                    // here. If the fragment has lost its activity, the !! throws inside
                    // runCatching and nothing is drawn; nor is it once the view is gone.
                    activity!!.runOnUiThread {
                        if (view == null) return@runOnUiThread
                        // The list indexes whose cards are in the binder, shared by the cached and the fresh pass.
                        val placed = sortedSetOf<Int>()
                        // The length of the latest fresh list; indexes at or beyond it get no card.
                        var freshSize = Int.MAX_VALUE

                        // Draws one pass over a list, cached or fresh. showNow runs once per pass,
                        // after the first card is built; if no event in the list yields a card, it
                        // never runs and the loader stays visible.
                        fun loadFromEither(data: EventsListResponse, showNow: () -> Unit) {
                            var shown = false
                            // For example, with placed = {0, 3} and index 2 arriving, add succeeds
                            // and headSet(2) = {0}, so the card is inserted at position 1; a later
                            // detail for index 2 finds it present and updates position 1.
                            fun insertOrUpdate(index: Int, cmp: Component) {
                                if (index >= freshSize) return
                                // Details arrive in any order: a new event's card goes after the
                                // cards of the events before it, so the cards keep the list's order.
                                if (placed.add(index)) {
                                    recyclerBinder.insertItemAt(placed.headSet(index).size, cmp)
                                } else {
                                    recyclerBinder.updateItemAt(placed.headSet(index).size, cmp)
                                }
                            }

                            // Builds the card from the list entry plus the ticket prices in the
                            // detail. If the detail's result is null, the return leaves this whole
                            // function before insertOrUpdate, so that event gets no card from this
                            // detail.
                            fun eitherShowPrice(
                                index: Int,
                                result: EventListResult,
                                specificEventResponse: SpecificEventResponse
                            ) {
                                val eventCardComponent = EventCardComponent.create(lithoContext)
                                    .activity(requireActivity() as AppCompatActivity)
                                    .clickable(false)
                                    .customClicker(true)
                                    .eventCard(
                                        EventCard(
                                            null,
                                            result.event_image,
                                            date = Helpers.erpDateToMillis(result.event_start_date),
                                            imageHeight = 160f,
                                            eventName = result.event_name,
                                            location = result.event_location,
                                            prices = (specificEventResponse.result ?: return).tickets.map { it.ticket_price }
                                        )
                                    )


                                // Only the card at index 0 gets 20 dp top padding, so the first
                                // card clears the top edge; every card gets 13 dp below.
                                insertOrUpdate(
                                    index, EventContainer.create(lithoContext)
                                        .content(
                                            Column.create(lithoContext).child(eventCardComponent)
                                                .paddingDip(
                                                    YogaEdge.TOP,
                                                    if (index == 0) 20f else 0f
                                                )
                                                .paddingDip(YogaEdge.BOTTOM, 13f)
                                        )
                                        .touchAction { view, motionEvent ->

                                            when (Helpers.isHovering(motionEvent)) {
                                                TouchResult.DOWN -> {
                                                    ViewCompat.animate(view).setDuration(400).alpha(0.5f).start()

                                                }
                                                TouchResult.UP -> {
                                                    ViewCompat.animate(view).setDuration(400).alpha(1f).start()
                                                }
                                                // A completed tap opens that event's bottom sheet,
                                                // the same one the eventId argument opens, with
                                                // payments routed to paymentCallback.
                                                TouchResult.CLICKED -> {
                                                    ViewCompat.animate(view).setDuration(400).alpha(1f).start()
                                                    ContentsBottomSheet(
                                                        eventId = result.event_id,
                                                        viewModel = viewModel
                                                    ) {
                                                        paymentCallback(it)
                                                    }.showNow(
                                                        requireActivity().supportFragmentManager,
                                                        "Event: ${result.event_id}"
                                                    )
                                                }
                                                else -> {}
                                            }
                                            return@touchAction true
                                        }
                                        .build()
                                )
                                // shown is local to each loadFromEither call, so the cached pass
                                // and each fresh pass trigger their own showNow.
                                if (!shown) {
                                    activity!!.runOnUiThread {
                                        showNow()
                                    }
                                    shown = true
                                }


                            }

                            // For each event, a cached detail draws its card at once, and the
                            // detail LiveData redraws the same slot when it emits, so later
                            // emissions update the card rather than insert a second one.
                            // runCatching drops any exception raised while building, and cards
                            // already placed stay.
                            runCatching {
                                data.result?.mapIndexed { index, result ->
                                    val (firstDbResultLiveData, getEvents) =
                                        viewModel.getSpecificEvent(result.name)


                                    firstDbResultLiveData?.let {

                                        eitherShowPrice(index, result, it)

                                    }

                                    // Observed with viewLifecycleOwner, so detail emissions stop
                                    // reaching this code once the view is destroyed.
                                    getEvents.observe(viewLifecycleOwner, Observer {
                                        it?.let {
                                            eitherShowPrice(index, result, it)
                                        }

                                    })

                                }

                            }
                        }

                        // With a cached list, cards appear straight away and the loader fades
                        // after the first one; without it, the loading views stay up until the
                        // fresh list arrives.
                        if (firstDbResultLiveData != null) {

                            loadFromEither(firstDbResultLiveData)
                            {
                                fadeOutAndHideView(loading_linearlayout)

                            }
                        }
                        else {

                                        //Show loading shimmer only first time data gets retrieved
                                        loading_linearlayout.visibility = View.VISIBLE
                                        loadingIcon.visibility = View.VISIBLE
                                        NoInternet.visibility = View.GONE
                            }
                            // This observer is registered in both branches above. A null emission
                            // counts as a failed fetch: with cached cards on screen the loader
                            // fades and the cached-offline notice appears; with nothing cached the
                            // spinner hides and the full no-internet view shows.
                            getEvents.observe(viewLifecycleOwner, Observer {
                                if (it == null) {
                                    if (firstDbResultLiveData != null) {

                                    fadeOutAndHideView(loading_linearlayout)
                                    cachedNoInternet.visibility = View.VISIBLE
                            }
                            else {
                                cachedNoInternet.visibility = View.GONE
                                loadingIcon.visibility = View.GONE
                                NoInternet.visibility = View.VISIBLE
                                    }
                                } else {
                                    // A null result counts as an empty list, so freshSize becomes
                                    // 0 and every card is removed.
                                    freshSize = it.result?.size ?: 0
                                    // For example, with placed = {0, 1, 3, 4} and a fresh list of
                                    // 3, tailSet(3) is {3, 4}: index 4 goes first at position
                                    // headSet(4).size = 3, then index 3 at position 2. Working
                                    // from the highest index down keeps each computed position
                                    // valid, because only later cards have been removed so far.
                                    placed.tailSet(freshSize).toList().reversed().forEach { stale ->
                                        recyclerBinder.removeItemAt(placed.headSet(stale).size)
                                        placed.remove(stale)
                                    }
                                    // Fresh entries below freshSize that already have a card are
                                    // updated in place; the rest are inserted in order.
                                    loadFromEither(it)
                                    {
                                        fadeOutAndHideView(loading_linearlayout)

                                    }

                                }
                            })

                    }
                }


            }.start()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Matches the request code paymentCallback passes to startActivityForResult. resultCode is
        // not checked, so activation is attempted however the payment screen closed.
        if (requestCode == 14122) {
            waiting_for_payment.visibility = View.VISIBLE
            closebutton.visibility = View.VISIBLE
            linearLayout7.visibility = View.GONE
            // Shared by executeAction, the close button and the polling loop; once it is true, no
            // further activation request starts.
            var succesfull = false
            fun executeAction(recall: Boolean = false) {
                if (!succesfull && view != null)
                    // eventActivateRequest must already be set by paymentCallback before this
                    // runs. Once succesfull is true or the view is gone, further calls do nothing,
                    // whether from the retry loop or the manual button.
                    viewModel.activateTicket(eventActivateRequest!!).observe(viewLifecycleOwner,
                        Observer {
                            // A non-null result ends polling through successAction. Otherwise
                            // another try is posted one second later, but only when recall is
                            // true, so the automatic loop repeats until success, the close button
                            // or the view going away. runCatching drops anything thrown here, such
                            // as successAction's activity!! after detaching.
                            runCatching {
                                if (it?.result != null) {
                                    succesfull = true
                                    successAction(it.result)
                                } else {

                                    Handler().postDelayed({
                                        if (recall) {
                                            executeAction(recall)
                                        }

                                    }, 1000)
                                }
                            }


                        })
            }
            // Closing sets succesfull, which stops the polling loop, and returns the layout to its
            // normal state without navigating.
            closebutton.setOnTouchListener { view, motionEvent ->
                when (Helpers.isHovering(motionEvent)) {
                    TouchResult.DOWN -> {
                        ViewCompat.animate(view).setDuration(400).alpha(0.5f).start()

                    }
                    TouchResult.UP -> {
                        ViewCompat.animate(view).setDuration(400).alpha(1f).start()
                    }
                    TouchResult.CLICKED -> {
                        ViewCompat.animate(view).setDuration(400).alpha(1f).start()
                        succesfull = true
                        waiting_for_payment.visibility = View.GONE
                        askmedaforticket.visibility = View.GONE
                        closebutton.visibility = View.GONE
                        linearLayout7.visibility = View.VISIBLE
                    }
                    else -> {}
                }
                true
            }
            // The first automatic attempt runs 1.5 s after returning from payment; 2 s later, 3.5
            // s in all, the manual request button appears. The outer runCatching absorbs
            // activity!! throwing if the fragment has detached by then.
            Handler().postDelayed({
                executeAction(recall = true)
                Handler().postDelayed({
                    runCatching {
                        activity!!.runOnUiThread {
                            runCatching {
                                askmedaforticket.visibility = View.VISIBLE
                                askmedaforticket.setOnTouchListener { view, motionEvent ->
                                    when (Helpers.isHovering(motionEvent)) {
                                        TouchResult.DOWN -> {
                                            ViewCompat.animate(view).setDuration(400).alpha(0.5f).start()

                                        }
                                        TouchResult.UP -> {
                                            ViewCompat.animate(view).setDuration(400).alpha(1f).start()
                                        }
                                        TouchResult.CLICKED -> {
                                            ViewCompat.animate(view).setDuration(400).alpha(1f).start()
                                            // A manual tap makes a single attempt with recall
                                            // false; any automatic loop still running carries on
                                            // separately.
                                            executeAction()
                                        }
                                        else -> {}
                                    }
                                    true
                                }
                            }
                        }
                    }


                }, 2000)


            }, 1500)

        }
    }

    /**
     * Stores the reference number and ticket code for later activation, but hands only the
     * reference number to MedaPayActivity; the request code here must match the one
     * onActivityResult checks.
     */
    fun paymentCallback(it: PaymentCallbackData) {

        val intBundle = Bundle()
        eventActivateRequest = EventActivateRequest(it.referenceNumber, it.ticketCode)
        intBundle.putString("referenceNumber", it.referenceNumber)


        val medaPay = Intent(context, MedaPayActivity::class.java)
        medaPay.putExtras(intBundle)
        startActivityForResult(medaPay, 14122)
    }

    /**
     * Takes down the waiting views and opens the invoice screen with the activated ticket and
     * "new" set to true; the nav controller is looked up on the activity's discoveryNavHost, not
     * through this fragment.
     */
    private fun successAction(ticket: SpecificSoldTicket) {
        activity!!.runOnUiThread {
            waiting_for_payment.visibility = View.GONE
            askmedaforticket.visibility = View.GONE
            closebutton.visibility = View.GONE
            linearLayout7.visibility = View.VISIBLE


            Navigation.findNavController(activity!!, R.id.discoveryNavHost)
                .navigate(R.id.action_events_to_eventInvoice, bundleOf("ticket" to ticket, "new" to true))
        }
    }


}
