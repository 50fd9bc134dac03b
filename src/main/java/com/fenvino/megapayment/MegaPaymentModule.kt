/*
 * A React Native bridge module named "MegaPayment" that opens the MedaPay payment screen from
 * JavaScript and reports the outcome back. pay copies fields from the JS map into a Bundle and
 * starts MedaPayActivity. makePayment builds a MedaPayGate from required fields, and
 * makeBillPayment starts the activity with only a reference number. makePayment and
 * makeBillPayment store their callbacks in shared fields, which the activity listener registered
 * in init reads when a result arrives. The listener emits each result extra as a string in a
 * "MedaPay" event, then chooses a callback from the "result" extra, so a second call before a
 * result overwrites the first call's callbacks.
 */
package com.fenvino.megapayment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.obmera.medapay.MedaPayActivity
import com.obmera.medapay.ui.MedaPayGate
import com.facebook.react.bridge.ActivityEventListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.Callback
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class MegaPaymentModule(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * Each makePayment or makeBillPayment call replaces these. A result invokes the stored one of
     * its kind once and clears it.
     */
    var pendingSuccessCallback: Callback? = null
    var pendingErrorCallback: Callback? = null

    override fun getName(): String {
        return "MegaPayment"
    }

    /**
     * The hasKey check lets getBundle skip the additionalInfo entry entirely when the key is
     * absent.
     */
    private fun getArray(data: ReadableMap, key: String): ReadableArray? {
        return if (data.hasKey(key)) {
            data.getArray(key)
        } else {
            null
        }
    }

    /**
     * Each listed key is copied as a string, and a key absent from paymentData becomes a null
     * entry. Both "metadata" and "metaData" are copied as separate entries. additionalInfo is
     * added only when present, so an empty JS array gives an empty string array.
     */
    private fun getBundle(paymentData: ReadableMap): Bundle {
        val bundle = Bundle()
        bundle.putString("senderUUID", getValue(paymentData, "senderUUID"))
        bundle.putString("recieverUUID", getValue(paymentData, "recieverUUID"))
        bundle.putString("medaUUID", getValue(paymentData, "medaUUID"))
        bundle.putString(
            "recieverPhoneNumber",
            getValue(paymentData, "recieverPhoneNumber")
        )
        bundle.putString("merchantID", getValue(paymentData, "merchantID"))
        bundle.putString("amount", getValue(paymentData, "amount"))
        bundle.putString("lang", getValue(paymentData, "lang"))
        bundle.putString("paymentAction", getValue(paymentData, "paymentAction"))
        bundle.putString("transactionID", getValue(paymentData, "transactionID"))
        bundle.putString("paymentLabel", getValue(paymentData, "paymentLabel"))
        bundle.putString("callbackURL", getValue(paymentData, "callbackURL"))
        bundle.putString("callbackData", getValue(paymentData, "callbackData"))
        bundle.putString("callbackMethod", getValue(paymentData, "callbackMethod"))
        bundle.putString("metadata", getValue(paymentData, "metadata"))
        bundle.putString("metaData", getValue(paymentData, "metaData"))
        bundle.putString("vendorAccount", getValue(paymentData, "vendorAccount"))
        bundle.putString("sourceTitle", getValue(paymentData, "sourceTitle"))
        bundle.putString("paymentType", getValue(paymentData, "paymentType"))

        bundle.putSerializable(
            "sourceDescription",
            getValue(paymentData, "sourceDescription")
        )
        val additionalInfo = getArray(paymentData, "additionalInfo")
        if (additionalInfo != null) {
            val additionalInfoList: MutableList<String?> = ArrayList()
            val length = additionalInfo.size()
            if (length > 0) {
                for (i in 0 until length) {
                    additionalInfoList.add(additionalInfo.getString(i))
                }
            }
            bundle.putStringArray("additionalInfo", additionalInfoList.toTypedArray())
        }
        return bundle
    }

    /**
     * The hasKey check makes an absent key yield null.
     */
    private fun getValue(data: ReadableMap, key: String): String? {
        return if (data.hasKey(key)) {
            data.getString(key)
        } else {
            null
        }
    }


    private val mActivityEventListener: ActivityEventListener = object : ActivityEventListener {
        override fun onActivityResult(
            activity: Activity,
            requestCode: Int,
            resultCode: Int,
            intent: Intent
        ) {

            if (resultCode == REQEST_CODE) {

                val bundle = intent.extras
                // A second map is filled so the callbacks get their own map rather than the one
                // handed to emit.
                val data = Arguments.createMap()
                val notificationData = Arguments.createMap()
                if (bundle != null) {
                    // Each extra is stringified with Kotlin's nullable toString, so a null extra
                    // arrives in JS as the text "null" and an Int 5 as "5".
                    for (key in intent.extras!!.keySet()) {
                        data.putString(
                            key,
                            bundle[key].toString()
                        )

                        notificationData.putString(key, bundle[key].toString())
                    }
                }
                // A failure to emit is only logged, so the callbacks below still run.
                try {
                    sendEvent(reactApplicationContext, "MedaPay", data)
                } catch (error: Exception) {
                    Log.d("MEDAPAYMODULE", "Payment event broadcaster", error)
                }

                if (bundle != null) {
                    // The "result" extra must hold a ResultType constant name; if it is missing,
                    // the !! throws, and if it is an unknown name, valueOf throws.
                    val resultType =
                        MedaPayActivity.ResultType.valueOf(bundle.getString("result")!!)
                    // Every non-SUCCESS result goes to the error callback.
                    when (resultType) {
                        MedaPayActivity.ResultType.SUCCESS -> {
                            pendingSuccessCallback?.invoke(notificationData)
                            pendingSuccessCallback = null
                        }

                        else -> {
                            pendingErrorCallback?.invoke(notificationData)
                            pendingErrorCallback = null
                        }
                    }
                }
            }
        }

        @Suppress("EmptyFunctionBlock")
        override fun onNewIntent(p0: Intent?) {
        }
    }

    /**
     * Registering here means results reach the listener for the module's whole lifetime.
     */
    init {
        reactContext.addActivityEventListener(mActivityEventListener)
    }

    @ReactMethod
    fun pay(paymentData: ReadableMap) {

        // pay leaves the pending callbacks untouched, so JS learns its outcome from the "MedaPay"
        // event.
        val bundle = getBundle(paymentData);

        val c: Activity? = getCurrentActivity();
        // Only ClassNotFoundException is caught; a null current activity is not handled here.
        try {
            val intent = Intent(c, Class.forName("com.obmera.medapay.MedaPayActivity"))
            intent.putExtras(bundle);
            intent.putExtra("isInHouse", false);
            assert(c != null)

            c!!.startActivityForResult(intent, REQEST_CODE);
        } catch (e: ClassNotFoundException) {
            e.printStackTrace();
        }
    }

    @ReactMethod
    fun makePayment(
        paymentData: ReadableMap,
        successCallback: Callback?,
        errorCallback: Callback?
    ) {
        // medaUUID is read as an int here, while getBundle reads it as a string. A missing
        // required string hits a !! and throws. amount must parse as a double, so "12.50" becomes
        // 12.5 and "abc" throws NumberFormatException.
        val medaUUID = paymentData.getInt("medaUUID")
        val merchantID = paymentData.getString("merchantID")
        val amount = paymentData.getString("amount")!!.toDouble()
        val paymentLabel = paymentData.getString("paymentLabel")
        val paymentAction = paymentData.getString("paymentAction")
        val metaData = paymentData.getString("metaData")
        val tempAdditionalInfo = paymentData.getArray("additionalInfo")

        val additionalInfo: MutableList<String> = ArrayList()
        // additionalInfo is required here, and any null element throws at the !! below.
        val length = tempAdditionalInfo!!.size()
        if (length > 0) {
            for (i in 0 until length) {
                val info = tempAdditionalInfo.getString(i)!!
                additionalInfo.add(info)
            }
        }

        val pay = MedaPayGate.Builder()
            .forMerchant(
                medaUUID,
                merchantID!!,
                amount,
                paymentAction!!
            )
            .withPaymentLabel(paymentLabel!!)
            .setMetaData(metaData!!)
            .setAdditionalInfo(*additionalInfo.toTypedArray())
            .build()
        // The callbacks are stored only after the builder succeeds, so a throw above leaves
        // earlier callbacks in place.
        this.pendingSuccessCallback = successCallback
        this.pendingErrorCallback = errorCallback
        val medaPayGate = MedaPayGate(pay)

        // With no current activity nothing is launched, and the callbacks just stored stay
        // pending.
        getCurrentActivity()?.let { medaPayGate.init(it, true) }
    }

    @ReactMethod
    fun makeBillPayment(
        refNo: String,
        successCallback: Callback?,
        errorCallback: Callback?
    ) {
        val pay = MedaPayActivity.Pay()
        pay.referenceNumber = refNo
        this.pendingSuccessCallback = successCallback
        this.pendingErrorCallback = errorCallback

        val medaPayGate = MedaPayGate(pay)

        val currentActivity = currentActivity
        // The activity is started directly, carrying only referenceNumber in its extras.
        currentActivity?.let {
            val data = Bundle()
            data.putString("referenceNumber", refNo)
            val intent = Intent(it, MedaPayActivity::class.java)
            intent.putExtras(data)
            // The shared request code lets the same listener handle the bill payment result.
            it.startActivityForResult(intent, REQEST_CODE)
        }
    }
    @Suppress("LocalVariableName")
    companion object {
        /**
         * Passed to startActivityForResult by both pay and makeBillPayment.
         */
        const val REQEST_CODE = 360
    }

    /**
     * Emits through RCTDeviceEventEmitter, where JS listeners subscribe by eventName.
     */
    private fun sendEvent(
        reactContext: ReactContext,
        eventName: String, params: WritableMap
    ) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit(
                eventName, params
            )
    }
}
