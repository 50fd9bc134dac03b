/*
 * Shows one event in a bottom sheet and lets the user buy tickets for it. The code loads the event
 * from the view model, fills in its details and shows a map link when the location holds a GeoJSON
 * Point. It adds one tappable row per ticket type. The `selected` LiveData is the shared state:
 * ticket rows and their spinners post to it, and its observer redraws the row highlights and
 * rebinds the pay button. Pressing pay sends a purchase request, and the returned ticket code and
 * reference number go to `initiatePaymentCallback` before the sheet dismisses itself.
 */
package com.obmera.medachat.ui.contents

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.obmera.medachat.Helpers
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.TouchResult
import com.obmera.medachat.persistence.UserInfo
import com.obmera.medachat.ui.school.EventPurchaseRequest
import com.obmera.medachat.ui.school.GeoLocation
import com.facebook.drawee.backends.pipeline.Fresco
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.google.gson.Gson
import kotlinx.android.synthetic.main.event_bottomsheet.*
import kotlinx.android.synthetic.main.event_pricing_type.view.*

class ContentsBottomSheet(
    val eventId: String,
    val viewModel: ContentsViewModel,
    val initiatePaymentCallback: (PaymentCallbackData) -> Unit
) :

    BottomSheetDialogFragment() {
    // Current ticket type, ticket count and PPT. It stays empty until the first ticket row posts a
    // value, and it is the only link between the ticket rows and the pay button.
    var selected: MutableLiveData<SelectedValues> = MutableLiveData()
    // Read once when the fragment is constructed; the name and username go into every purchase
    // request this sheet sends.
    var userInfo: UserInfo =
        viewModel.getUserInfo()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The synthetic view references used in fetchEvent resolve against this inflated layout,
        // so they are only usable after this returns.
        return inflater.inflate(R.layout.event_bottomsheet, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        // Runs here rather than in onCreateView because fetchEvent observes with
        // viewLifecycleOwner and touches the views, and both exist only after inflation.
        fetchEvent(eventId)

    }

    @SuppressLint("SimpleDateFormat", "ClickableViewAccessibility")
    fun fetchEvent(eventId: String) {
        // Only the LiveData half of the returned pair is used; the observer below runs for each
        // value it emits while the view is alive.
        val (_, data) = viewModel.getSpecificEvent(eventId, true)
        data.observe(viewLifecycleOwner, Observer {
            val theevent = it?.result
            // A null response or a response without a result leaves the loader showing and the
            // details hidden.
            if (it != null && theevent != null) {
                loader.visibility = View.GONE
                information_container.visibility = View.VISIBLE
                name_of_event.text = theevent.event_name
                // The start date is force-unwrapped, so an event without one throws inside this
                // observer.
                datetext.text =
                    Helpers.eventifyDateFromString(theevent.event_start_date!!)
                backgroundimage.controller =
                    Fresco.newDraweeControllerBuilder().setUri(theevent.event_image).build()
                location_text.text = "Location: ${theevent.event_location}"
                organizer_text.text = "Organizer: ${theevent.event_organizer}"
                details_text.text = theevent.event_description
                // The geo field is a JSON string parsed into GeoLocation; if it is absent, the map
                // link simply stays hidden.
                if (theevent.event_location_geo != null) {
                    try {
                        val geoObject =
                            Gson().fromJson(theevent.event_location_geo, GeoLocation::class.java)
                        // Only the first feature is used, and only when it is a Point; any other
                        // geometry type shows no map link.
                        if (geoObject.features.size > 0) {
                            val geometry = geoObject.features[0].geometry
                            if (geometry.type == "Point") {
                                val coordinates = geometry.coordinates
                                geo_available.visibility = View.VISIBLE

                                // The listener is attached only once a usable point exists, so
                                // tapping the location does nothing otherwise.
                                location_container.setOnTouchListener(object :
                                    View.OnTouchListener {
                                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                                        // Helpers.isHovering classifies the event: DOWN and UP
                                        // only fade the view, and CLICKED fades it back and opens
                                        // the map.
                                        when (Helpers.isHovering(event)) {
                                            TouchResult.DOWN -> ViewCompat.animate(v)
                                                .setDuration(400)
                                                .alpha(0.5f).start()
                                            TouchResult.UP -> ViewCompat.animate(v).setDuration(400)
                                                .alpha(1f).start()
                                            TouchResult.CLICKED -> {
                                                ViewCompat.animate(v).setDuration(400)
                                                    .alpha(1f).start()
                                                Helpers.log(coordinates)
                                                // GeoJSON stores a point as [longitude, latitude],
                                                // so the query swaps them; coordinates [10.5, 20.25]
                                                // give q=loc:20.25,10.5.
                                                val gmmIntentUri = Uri.parse(
                                                    "http://maps.google.com/maps?q=loc:${coordinates[1]},${coordinates[0]}"
                                                )
                                                val mapIntent =
                                                    Intent(Intent.ACTION_VIEW, gmmIntentUri)
                                                // Pinning the package means startActivity throws
                                                // when the Maps app is missing instead of offering a
                                                // chooser; the catch turns that into a toast.
                                                mapIntent.setPackage("com.google.android.apps.maps")
                                                try {
                                                    startActivity(mapIntent)
                                                } catch (ex: Exception) {
                                                    Toast.makeText(
                                                        MedaApplication.INSTANCE,
                                                        "We couldn't find Google Maps on your device, try installing it from the play store.",
                                                        Toast.LENGTH_LONG
                                                    )
                                                        .show()
                                                }
                                            }
                                            else -> {}
                                        }
                                        // Returning true consumes every touch, so the view's own
                                        // click handling never runs; all feedback comes from the
                                        // branches above.
                                        return true
                                    }
                                })
                            }
                        }
                    } catch (err: Throwable) {
                        // Malformed location data leaves the map link hidden
                    }

                }
                // Used only to inflate the ticket rows below, attached to pricing_lists with
                // attachToRoot false so they can be configured before addView.
                var inflater = LayoutInflater.from(context)
                // Observer selected
                selected.observe(viewLifecycleOwner, Observer {
                    // The total is tickets times PPT; for example 3 tickets at 150.0 give 450.0,
                    // and the button reads "Continue Payment (450.00 Birr)".
                    var totalPayment = it.amountOfTickets * it.PPT
                    // The pay button stays hidden until a first selection arrives, and a negative
                    // total does not reveal it.
                    if (totalPayment >= 0) {
                        pay_button.visibility = View.VISIBLE
                    }
                    if (totalPayment > 0) {
                        // "%,.2f" groups thousands and keeps two decimals in the default locale,
                        // so 1234.5 shows as 1,234.50; a zero total shows the free-purchase text
                        // instead.
                        pay_text.animateText("Continue Payment (${String.format("%,.2f", totalPayment)} Birr)")
                    } else {
                        pay_text.animateText("Purchase for Free!")
                    }
                    // The listener is replaced on every selection change, so a click always sends
                    // the ticket type and count from the latest `it`.
                    pay_button.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            when (Helpers.isHovering(event)) {
                                TouchResult.DOWN -> ViewCompat.animate(v)
                                    .setDuration(400)
                                    .alpha(0.5f).start()
                                TouchResult.UP -> ViewCompat.animate(v)
                                    .setDuration(400)
                                    .alpha(1f).start()
                                TouchResult.CLICKED -> {
                                    ViewCompat.animate(v).setDuration(400)
                                        .alpha(1f).start()
                                    // The spinner replaces the label until the purchase LiveData
                                    // emits, and both are restored whatever the outcome.
                                    buy_progress.visibility = View.VISIBLE
                                    pay_text.visibility = View.GONE
                                    // The request carries the user's first and family name joined
                                    // by a space, the username, the ticket count, the ticket type
                                    // and this event's id.
                                    val purchaseData = viewModel.purchaseEvent(
                                        EventPurchaseRequest(
                                            userInfo.firstName + " " + userInfo.familyName,
                                            userInfo.preferredUsername.toString(),
                                            it.amountOfTickets,
                                            it.selectedTicketType,
                                            eventId
                                        )
                                    )
                                    // A null result is reported as a connectivity problem. A
                                    // non-null result hands its ticket code and reference number
                                    // to the caller, then the sheet dismisses itself.
                                    purchaseData.observe(viewLifecycleOwner, Observer { code ->
                                        buy_progress.visibility = View.GONE
                                        pay_text.visibility = View.VISIBLE
                                        if(code != null){
                                            initiatePaymentCallback(PaymentCallbackData(code.ticketCode, code.referenceNumber))
                                            dismiss()
                                        }else{
                                            Toast.makeText(MedaApplication.INSTANCE, "Please check your internet connection!", Toast.LENGTH_LONG)
                                                .show()
                                        }
                                    })
                                }
                                else -> {}
                            }
                            return true
                        }
                    })
                    // Rows are matched through their tag, which holds ticket.name; the selected
                    // row turns orange and shows its amount picker, and every other row is reset
                    // to black with the picker hidden.
                    for (r in pricing_lists.children) {
                        // Highlight the selected ticket type, reset the others
                        if (r.tag as String == it.selectedTicketType) {
                            r.findViewById<TextView>(R.id.ticket_name)
                                .setTextColor(Color.parseColor("#FA8113"))
                            r.findViewById<TextView>(R.id.ticket_name_indicator)
                                .setTextColor(Color.parseColor("#FA8113"))
                            r.findViewById<LinearLayout>(R.id.amountcontainer).visibility =
                                View.VISIBLE
                        } else {
                            r.findViewById<TextView>(R.id.ticket_name)
                                .setTextColor(Color.parseColor("#000000"))
                            r.findViewById<TextView>(R.id.ticket_name_indicator)
                                .setTextColor(Color.parseColor("#000000"))
                            r.findViewById<LinearLayout>(R.id.amountcontainer).visibility =
                                View.GONE
                        }
                    }
                })
                // Rows are added in the order of the event's ticket list; the first one starts out
                // highlighted and selected with a count of 1.
                theevent.tickets.forEachIndexed { idx, ticket ->

                    var view = inflater.inflate(
                        R.layout.event_pricing_type,
                        pricing_lists,
                        false
                    )
                    view.ticket_name.text = ticket.ticket_name
                    view.tag = ticket.name
                    if (idx == 0) {
                        view.ticket_name.setTextColor(Color.parseColor("#FA8113"))
                        view.ticket_name_indicator.setTextColor(Color.parseColor("#FA8113"))
                        view.amountcontainer.visibility = View.VISIBLE
                        // postValue delivers later on the main thread, so selected.value can still
                        // be null when the first row's spinner fires its initial selection, and
                        // that callback then does nothing.
                        selected.postValue(
                            SelectedValues(
                                ticket.name,
                                1,
                                ticket.ticket_price
                            )
                        )
                    }
                    // A count change only updates `selected` when this row's type is already the
                    // selected one; for other rows the spinner value is read when the row is
                    // tapped.
                    view.amount_of_tickets.onItemSelectedListener = object :
                        AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            itemView: View?,
                            position: Int,
                            id: Long
                        ) {
                            if (selected.value != null) {
                                if (selected.value!!.selectedTicketType == view.tag as String) {
                                    selected.postValue(
                                        SelectedValues(
                                            ticket.name,
                                            view.amount_of_tickets.selectedItem.toString().toInt(),
                                            ticket.ticket_price
                                        )
                                    )
                                }
                            }
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {

                        }
                    }
                    // Tapping a row selects its ticket type with the count currently in its
                    // spinner. The row highlights itself at once, and the `selected` observer then
                    // resets the others.
                    view.setOnTouchListener(object : View.OnTouchListener {
                        override fun onTouch(v: View, event: MotionEvent): Boolean {
                            when (Helpers.isHovering(event)) {
                                TouchResult.DOWN -> ViewCompat.animate(v)
                                    .setDuration(400)
                                    .alpha(0.5f).start()
                                TouchResult.UP -> ViewCompat.animate(v)
                                    .setDuration(400)
                                    .alpha(1f).start()
                                TouchResult.CLICKED -> {
                                    ViewCompat.animate(v).setDuration(400)
                                        .alpha(1f).start()
                                    // The tapped row's count replaces any earlier count, so
                                    // switching ticket types carries over the new row's spinner
                                    // value, not the old one.
                                    selected.postValue(
                                        SelectedValues(
                                            ticket.name,
                                            view.amount_of_tickets.selectedItem.toString().toInt(),
                                            ticket.ticket_price
                                        )
                                    )
                                    view.ticket_name.setTextColor(Color.parseColor("#FA8113"))
                                    view.ticket_name_indicator.setTextColor(Color.parseColor("#FA8113"))
                                    view.amountcontainer.visibility = View.VISIBLE
                                }
                                else -> {}
                            }
                            return true
                        }
                    })
                    // Rows are appended to whatever pricing_lists already holds; the selection
                    // observer walks all of its children.
                    pricing_lists.addView(view)
                }
            }
        })
    }

    // One ticket choice. PPT is multiplied by amountOfTickets to give the total, and
    // selectedTicketType is compared against each row's tag.
    data class SelectedValues(val selectedTicketType: String, val amountOfTickets: Int, val PPT: Double)
}
