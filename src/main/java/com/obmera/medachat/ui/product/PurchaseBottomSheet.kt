/*
 * Shows a bottom sheet that loads one item by its code, fills in its name, provider, price,
 * description and image, and lets the user start a payment for it. onCreateView inflates the
 * layout. onViewCreated then fetches the item on a background coroutine and fills the views on the
 * UI thread. A touch on the purchase button sends a payment request, built from the constructor's
 * item code, name and phone number, through the same Retrofit service. When the server answers
 * with type MEDAPAY, MedaPayActivity is started from the hosting MainActivity, and its outcome is
 * shown through a callback stored on that activity.
 */
package com.obmera.medachat.ui.product

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.view.ViewCompat

import com.obmera.medachat.MainActivity
import com.obmera.medachat.R
import com.obmera.medachat.http.service.InitiatePaymentRequest
import com.obmera.medachat.http.service.ItemService
import com.obmera.medapay.MedaPayActivity
import com.facebook.drawee.view.SimpleDraweeView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import okhttp3.OkHttpClient

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * itemCode keys both the item lookup and the payment request, while name and phoneNumber are sent
 * only with the payment request. parentFragment is the activity that starts MedaPayActivity and
 * holds the callback that receives its result.
 */
class PurchaseBottomSheet(
    var itemCode: String,
    var name: String,
    var phoneNumber: String,
    var parentFragment: MainActivity
) : BottomSheetDialogFragment() {

    /**create api client**/
    fun <S> createService(serviceClass: Class<S>?): S {
        // A new OkHttpClient and Retrofit instance are built on every call; onViewCreated calls
        // this once and reuses the service for both requests. The Gson converter turns JSON bodies
        // into the response types declared by the service interface.
        val builder = OkHttpClient.Builder()
        val client = builder.build()
        val retrofit = Retrofit.Builder()
            .baseUrl("https://uat.service.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .client(client)
            .build()
        // serviceClass is nullable in the signature but is forced with !!, so passing null throws
        // a NullPointerException here instead of returning a service.
        return retrofit.create(serviceClass!!)
    }


    //on activity request
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only logs the request code. The payment result never reaches this method, because
        // MedaPayActivity is launched through parentFragment, so its result goes to MainActivity
        // and is handled by the callback stored under 1002.
        print("Request Code: $requestCode")

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.purchasebottomsheet, container, false)

    }

    /**
     * The lint check for touch listeners that never call performClick is suppressed, since the
     * purchase button reacts to raw touch events below.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // Sets the thread policy of the calling thread, the main thread here, to permit all
        // operations, including network access. StrictMode thread policies exist from API 9, which
        // is what the comparison with 8 selects.
        if (Build.VERSION.SDK_INT > 8) {
            val policy = StrictMode.ThreadPolicy.Builder()
                .permitAll().build()
            StrictMode.setThreadPolicy(policy)
        }
        // The item request uses a blocking execute() inside a GlobalScope coroutine, so it runs
        // off the main thread. Every view change is posted back with runOnUiThread because views
        // may only be touched on the UI thread.
        GlobalScope.launch {
            val service = createService(ItemService::class.java)
            val response = service.retriveItems(itemCode).execute()
            // Only an HTTP success status reaches this branch; any other status falls to the else
            // branch at the end, which shows the generic error text.
            if (response.isSuccessful){
                requireActivity().runOnUiThread {
                    val apiResponse = (response).body()
                    // A successful HTTP reply can still carry status "error". In that case the
                    // progress bar is hidden and the error text is shown, and return@runOnUiThread
                    // leaves only this runnable, not the coroutine.
                    if (apiResponse!!.status == "error") {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                            View.GONE
                        requireView().findViewById<TextView>(R.id.errorText).visibility =
                            View.VISIBLE
                        requireView().findViewById<TextView>(R.id.errorText).text =
                            "Oops, We ran into some problem."
                        return@runOnUiThread
                    }
                    // itemData is forced non-null once the status is not "error".
                    val apiItemData = apiResponse.itemData!!
                    //switch hide
                    requireView().findViewById<LinearLayout>(R.id.loading).visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.content).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.purchase).visibility = View.VISIBLE
                    // The price is formatted with grouping and two decimals in the default locale.
                    // For example, a paymentAmount of 1234.5 becomes "1,234.50 Br" in an English
                    // locale, and paymentPrice below gets the same number without the suffix.
                    requireView().findViewById<TextView>(R.id.purchasePriceBottom).text =
                        "${"%,.2f".format(apiItemData.paymentAmount.toDouble())} Br"
                    //set text
                    requireView().findViewById<TextView>(R.id.paymentName).text =
                        apiItemData.paymentName
                    requireView().findViewById<TextView>(R.id.paymentOrg).text =
                        "Offered by ${apiItemData.paymentOrg}"
                    requireView().findViewById<TextView>(R.id.paymentPrice).text =
                        "${"%,.2f".format(apiItemData.paymentAmount.toDouble())}"
                    requireView().findViewById<TextView>(R.id.paymentDescription).text =
                        apiItemData.paymentDescription
                    //set image
                    if(apiItemData.itemImage!=null)
                        // Loads the image URL into the SimpleDraweeView when one is present; a
                        // null itemImage hides the view instead.
                        requireView().findViewById<SimpleDraweeView>(R.id.imageView7).setImageURI(
                            apiItemData.itemImage
                        )
                    else
                        requireView().findViewById<SimpleDraweeView>(R.id.imageView7).visibility = View.GONE

                    //on purchase button clicked
                    requireView().findViewById<LinearLayout>(R.id.purchasebutton)
                        .setOnTouchListener { view, motionEvent ->
                            when (motionEvent.action) {
                                // Pressing scales the button to 95% over 100 ms as touch feedback.
                                MotionEvent.ACTION_DOWN -> {
                                    val a =
                                        ViewCompat.animate(view).setDuration(100).scaleX(0.95f)
                                            .scaleY(0.95f)
                                    a.start()
                                }
                                // Lifting the finger restores full scale, then swaps the content
                                // and purchase bar back to the loading layout while the payment
                                // request runs.
                                MotionEvent.ACTION_UP -> {
                                    val b =
                                        ViewCompat.animate(view).setDuration(100).scaleX(1.0f)
                                            .scaleY(1.0f)
                                    b.start()

                                    requireView().findViewById<LinearLayout>(R.id.loading).visibility =
                                        View.VISIBLE
                                    requireView().findViewById<LinearLayout>(R.id.content).visibility =
                                        View.GONE
                                    requireView().findViewById<LinearLayout>(R.id.purchase).visibility =
                                        View.GONE

                                    // A second coroutine initiates the payment with the service
                                    // built for the item lookup. This call sits inside try, so a
                                    // network failure, a null body forced by !! or any other
                                    // exception lands in the catch block and shows the generic
                                    // error.
                                    GlobalScope.launch {
                                        try {
                                            val response =
                                                service.InitiatePaymentRequest(
                                                    InitiatePaymentRequest(
                                                        itemCode,
                                                        name,
                                                        phoneNumber
                                                    )

                                                ).execute().body()!!

                                            // The reply is handled in one of three ways: status
                                            // "error" shows the generic error, type "MEDAPAY"
                                            // opens the payment screen, and any other type shows a
                                            // message naming that type.
                                            requireActivity().runOnUiThread {
                                                val apiResponse =
                                                    response
                                                if (apiResponse!!.status == "error") {
                                                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                                                        View.GONE
                                                    requireView().findViewById<TextView>(R.id.errorText).visibility =
                                                        View.VISIBLE
                                                    requireView().findViewById<TextView>(R.id.errorText).text =
                                                        "Oops, We ran into some problem."
                                                    return@runOnUiThread
                                                } else if (apiResponse!!.type == "MEDAPAY") {

                                                    //bundle
                                                    val bundle = Bundle()
                                                    // The bill reference number from the payment
                                                    // response is the only extra passed to
                                                    // MedaPayActivity.
                                                    bundle.putString(
                                                        "referenceNumber",
                                                        apiResponse!!.billReferenceNumber
                                                    )

                                                    val intent = Intent(
                                                        context,
                                                        MedaPayActivity::class.java
                                                    )
                                                    intent.putExtras(bundle)
                                                    // The payment screen is started from the host
                                                    // activity, not from this fragment, with request
                                                    // code 1002. The callback below is stored under that
                                                    // same key 1002 in the host's callbacks.
                                                    parentFragment.startActivityForResult(
                                                        intent,
                                                        1002
                                                    )
                                                    parentFragment.callbacks[1002] =
                                                        fun(
                                                            _: Int,
                                                            resultCode: Int,
                                                            result: Intent?
                                                        ) {
                                                            // Only result code 360 updates the sheet; with any
                                                            // other code the callback does nothing, and the
                                                            // loading layout stays visible.
                                                            if (resultCode == 360) {
                                                                // The payment counts as a success only when the
                                                                // "result" extra equals the name of
                                                                // ResultType.SUCCESS. A missing extra or a null
                                                                // Intent falls to the cancel icon and text.
                                                                if (result?.getStringExtra("result") == MedaPayActivity.ResultType.SUCCESS.name) {

                                                                    requireView().findViewById<ImageView>(
                                                                        R.id.reportlogo
                                                                    ).setImageResource(R.drawable.ic_success)
                                                                    requireView().findViewById<TextView>(
                                                                        R.id.reporttext
                                                                    ).setTextColor(
                                                                        Color.parseColor("#1ACA53")
                                                                    )
                                                                    requireView().findViewById<TextView>(R.id.reporttext).text =
                                                                        getString(R.string.paymentsuccessfull)
                                                                } else {
                                                                    requireView().findViewById<ImageView>(R.id.reportlogo)
                                                                        .setImageResource(R.drawable.ic_baseline_cancel_24)
                                                                    requireView().findViewById<TextView>(
                                                                        R.id.reporttext
                                                                    ).setTextColor(
                                                                        Color.parseColor("#FF2F2C")
                                                                    )
                                                                    requireView().findViewById<TextView>(R.id.reporttext).text =
                                                                        getString(R.string.paymentcanceled)
                                                                }
                                                                // In both outcomes the progress bar is hidden and
                                                                // the payment result panel is shown.
                                                                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                                                                    View.GONE
                                                                requireView().findViewById<LinearLayout>(R.id.paymentresult).visibility =
                                                                    View.VISIBLE
                                                            }
                                                        }
                                                } else {
                                                    // This code is already on the UI thread, so this
                                                    // call only queues the update again. The message
                                                    // includes the unsupported type taken from the
                                                    // response.
                                                    requireActivity().runOnUiThread {
                                                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                                                            View.GONE
                                                        requireView().findViewById<TextView>(R.id.errorText).visibility =
                                                            View.VISIBLE
                                                        requireView().findViewById<TextView>(R.id.errorText).text =
                                                            "Oops, We don't support ${apiResponse.type} for fixed payments yet."
                                                    }
                                                    return@runOnUiThread
                                                }
                                            }
                                        } catch (e: Exception) {

                                            // The error views are updated on the UI thread, and
                                            // return@launch then ends this coroutine.
                                            requireActivity().runOnUiThread {
                                                requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                                                    View.GONE
                                                requireView().findViewById<TextView>(R.id.errorText).visibility =
                                                    View.VISIBLE
                                                requireView().findViewById<TextView>(R.id.errorText).text =
                                                    "Oops, We ran into some problem."
                                            }
                                            return@launch
                                        }

                                    }
                                }
                                else -> {
                                    // Any other action, such as a move or cancel, restores full
                                    // scale without starting a purchase, so an aborted gesture
                                    // does not leave the button shrunk.
                                    val b =
                                        ViewCompat.animate(view).setDuration(100).scaleX(1.0f)
                                            .scaleY(1.0f)
                                    b.start()
                                }
                            }
                            // Returning true consumes every event, which keeps the later ACTION_UP
                            // coming to this listener; because the gesture is consumed, no click
                            // is delivered to the button.
                            true
                        }
                }
            }else{
                // A non-success HTTP status from the item lookup ends here, hiding the progress
                // bar and showing the generic error.
                requireActivity().runOnUiThread {
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                    requireView().findViewById<TextView>(R.id.errorText).visibility =
                        View.VISIBLE
                    requireView().findViewById<TextView>(R.id.errorText).text = "Oops, We ran into some problem."
                }
            }
        }

    }

    @SuppressLint("WrongViewCast")
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        // The superclass already creates a BottomSheetDialog, and the cast narrows the declared
        // return type so callers get the bottom-sheet API without casting.
        return super.onCreateDialog(savedInstanceState) as BottomSheetDialog
    }
}
