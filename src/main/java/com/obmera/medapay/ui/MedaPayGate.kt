/*
 * Turns payment parameters into a launch of MedaPayActivity. Builder collects values through its
 * for*, callback and set* calls and turns amounts into strings. Its build() copies them into a
 * Pay, keeping the party identifiers that match the last payment type chosen. MedaPayGate wraps
 * that Pay and flattens it into Bundle extras in getBundle. Every init overload then starts the
 * activity with those extras, and all but the Context one can ask for a result.
 */
package com.obmera.medapay.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.Keep
import com.obmera.medabase.base.view.activity.BaseActivity
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medapay.MedaPayActivity
import com.obmera.medapay.MedaPayActivity.Pay
import com.obmera.medapay.MedaPayActivity.Pay.CallbackMethod
import com.google.gson.Gson
import java.util.Locale

@Keep
class MedaPayGate(private val pay: MedaPayActivity.Pay) {

    /**
     * Keys match the Pay property names one for one. Unset values are stored as null entries
     * rather than left out. sourceDescription goes in as a Serializable map and additionalInfo as
     * a string array.
     */
    private fun getBundle(): Bundle = Bundle().apply {
        putString("senderUUID", pay.senderUUID)
        putString("recieverUUID", pay.recieverUUID)
        putString("medaUUID", pay.medaUUID)
        putString("recieverPhoneNumber", pay.recieverPhoneNumber)
        putString("merchantID", pay.merchantID)
        putString("amount", pay.amount)
        putString("lang", pay.lang)
        putString("paymentAction", pay.paymentAction)
        putString("transactionID", pay.transactionID)
        putString("paymentLabel", pay.paymentLabel)
        putString("callbackURL", pay.callbackURL)
        putString("callbackData", pay.callbackData)
        putString("callbackMethod", pay.callbackMethod)
        putString("metadata", pay.metadata)
        putString("metaData", pay.metaData)
        putStringArray("additionalInfo", pay.additionalInfo)
        putString("sourceTitle", pay.sourceTitle)
        putSerializable("sourceDescription", pay.sourceDescription)
        putString("referenceNumber", pay.referenceNumber)
        putString("vendorAccount", pay.vendorAccount)
        putString("paymentType", pay.paymentType)
    }

    /**
     * This overload and the BaseActivity one use request code 0. The result reaches that
     * activity's onActivityResult only when forResult is true.
     */
    fun init(activity: Activity, forResult: Boolean) {
        val intent = Intent(activity, MedaPayActivity::class.java)
        intent.putExtras(getBundle())
        if (forResult)
            activity.startActivityForResult(intent, 0)
        else
            activity.startActivity(intent)
    }

    fun init(activity: BaseActivity, forResult: Boolean) {
        val intent = Intent(activity, MedaPayActivity::class.java)
        intent.putExtras(getBundle())
        if (forResult)
            activity.startActivityForResult(intent, 0)
        else
            activity.startActivity(intent)
    }

    /**
     * Uses request code 360, so the fragment can tell this launch from the activity overloads,
     * which use 0. The fragment must be attached, because its context builds the intent.
     */
    fun init(fragment: BaseFragment, forResult: Boolean = false) {
        val intent = Intent(fragment.context, MedaPayActivity::class.java)
        intent.putExtras(getBundle())
        if (forResult)
            fragment.startActivityForResult(intent, 360)
        else
            fragment.startActivity(intent)
    }

    /**
     * Never asks for a result, since a plain Context has no way to receive one.
     */
    fun init(context: Context) {
        val intent = Intent(context, MedaPayActivity::class.java)
        intent.putExtras(getBundle())
        context.startActivity(intent)
    }

    @Keep
    class Builder {
        private var senderUUID: String? = null
        private var recieverUUID: String? = null
        private var recieverPhoneNumber: String? = null
        private var medaUUID: String? = null
        private var merchantID: String? = null
        private var amount: String? = null
        private var lang: String? = null
        private var paymentAction: String? = null
        /**
         * Set only by the for* methods: 0 for a Meda user, 1 for a phone-number recipient, 2 for a
         * merchant. The last for* call wins.
         */
        private var paymentType: Int? = null
        private var transactionID: String? = null
        private var paymentLabel: String? = null
        private var callbackURL: String? = null
        private var callbackData: String? = null
        private var callbackMethod: String? = null
        private var metadata: String? = null
        private var metaData: String? = null
        private var additionalInfo: Array<String>? = null
        private var sourceTitle: String? = null
        private var sourceDescription: HashMap<String, Any>? = null
        private var vendorAccount: String? = null

        /**
         * Whole values lose decimals and get comma grouping: 1234.0 gives "1,234". Otherwise
         * 1234.5 with 2 gives "1,234.50". Values past Int range fail the whole-number test,
         * because toInt saturates: 3e9 gives "3,000,000,000.00".
         */
        private fun formatDecimal(
                amount: Double,
                floatingPoint: Int
        ): String {
            return if (amount.toInt().toDouble() == amount)
                String.format(Locale.US, "%,d", amount.toInt())
            else {
                // With no decimal places requested, Double.toString keeps the fraction without
                // grouping: 1234.5 gives "1234.5".
                if (floatingPoint <= 0) {
                    amount.toString()
                } else {
                    // A floatingPoint of 2 yields the pattern "%,.2f".
                    val format = "%,." + floatingPoint + "f"
                    String.format(Locale.US, format, amount)
                }
            }
        }

        /**
         * Whole amounts skip grouping here, so 1500.0 becomes "1500". 1500.25 goes to
         * formatDecimal and becomes "1,500.25". Whole values beyond Int range also fail this test,
         * because toInt saturates, and come out with decimals, e.g. "3,000,000,000.00".
         */
        private fun getCustomizedBirrAmount(amount: Double): String {
            return if (amount.toInt().toDouble() == amount)
                "${amount.toInt()}"
            else
                formatDecimal(amount, 2)
        }

        /**
         * paymentType picks which identity fields reach Pay. 0 and unset copy senderUUID and
         * recieverUUID, 1 copies senderUUID and recieverPhoneNumber, and 2 copies medaUUID and
         * merchantID. Identifiers left over from an earlier for* call of another type are dropped:
         * forMedaUser followed by forMerchant yields a Pay with no senderUUID.
         */
        fun build(): Pay = Pay().also { pay ->
            when (paymentType) {
                0 -> {
                    pay.senderUUID = senderUUID
                    pay.recieverUUID = recieverUUID
                }
                1 -> {
                    pay.senderUUID = senderUUID
                    pay.recieverPhoneNumber = recieverPhoneNumber
                }
                2 -> {
                    pay.medaUUID = medaUUID
                    pay.merchantID = merchantID
                }
                else -> {
                    pay.senderUUID = senderUUID
                    pay.recieverUUID = recieverUUID
                }
            }
            pay.type = paymentType
            pay.amount = amount
            pay.callbackURL = callbackURL
            pay.callbackData = callbackData
            pay.callbackMethod = callbackMethod
            pay.metadata = metadata
            pay.metaData = metaData
            pay.paymentLabel = paymentLabel
            pay.lang = lang
            pay.paymentAction = paymentAction
            pay.transactionID = transactionID
            pay.vendorAccount = vendorAccount
            pay.additionalInfo = additionalInfo
            pay.sourceTitle = sourceTitle
            pay.sourceDescription = sourceDescription
        }

        /**
         * Ignores every value set on this builder, and Gson fills Pay from the JSON alone. Any
         * exception is swallowed and an empty Pay is returned, so malformed input looks the same
         * as a Pay with nothing set.
         */
        fun buildFromJson(json: String): Pay {
            return try {
                val gson = Gson()
                gson.fromJson(json, Pay::class.java)
            } catch (e: java.lang.Exception) {
                Pay()
            }
        }

        fun callback(
                callbackURL: String,
                callbackData: String,
                callbackMethod: CallbackMethod = CallbackMethod.POST
        ): Builder =
                apply {
                    this.callbackURL = callbackURL
                    this.callbackData = callbackData
                    // Stores the enum constant's name, so the default gives "POST".
                    this.callbackMethod = callbackMethod.name
                }

        fun forMedaUser(
                senderUUID: Int,
                recieverUUID: Int,
                amount: Double
        ): Builder =
                apply {
                    paymentType = 0
                    // IDs become decimal strings, and the amount is formatted at call time: 250.0
                    // is stored as "250".
                    this.senderUUID = senderUUID.toString()
                    this.recieverUUID = recieverUUID.toString()
                    this.amount = getCustomizedBirrAmount(amount)
                }

        fun forMerchant(
                medaUUID: Int,
                merchantID: String,
                amount: Double,
                paymentAction: String
        ): Builder =
                apply {
                    // Overwrites paymentType, so this call decides which identifiers build keeps.
                    paymentType = 2
                    this.medaUUID = medaUUID.toString()
                    this.merchantID = merchantID
                    this.amount = getCustomizedBirrAmount(amount)
                    this.paymentAction = paymentAction
                }

        fun forNonMedaUser(
                senderUUID: Int,
                recieverPhoneNumber: Long,
                amount: Double
        ): Builder =
                apply {
                    paymentType = 1
                    this.senderUUID = senderUUID.toString()
                    // Adds a leading plus to the digits: 1234567 gives "+1234567". A Long cannot
                    // carry leading zeros.
                    this.recieverPhoneNumber = "+$recieverPhoneNumber"
                    this.amount = getCustomizedBirrAmount(amount)
                }

        fun setAdditionalInfo(vararg additionalInfo: String): Builder = apply {
            // The spread copies the arguments into a fresh array, so later changes to an array
            // passed with * do not reach the builder.
            this.additionalInfo = arrayOf(*additionalInfo)
        }

        fun setLang(lang: String): Builder = apply {
            this.lang = lang
        }

        fun setMetaData(metaData: String): Builder = apply {
            this.metaData = metaData
        }

        /**
         * The map reaches the intent as a Serializable extra, so its values must be Serializable
         * once the extras are written to a Parcel.
         */
        fun setSource(sourceTitle: String, sourceDescription: HashMap<String, Any> = hashMapOf()): Builder = apply {
            this.sourceTitle = sourceTitle
            this.sourceDescription = sourceDescription
        }

        fun setTransactionID(transactionID: String): Builder = apply {
            this.transactionID = transactionID
        }

        fun setVendorAccount(vendorAccount: String): Builder = apply {
            this.vendorAccount = vendorAccount
        }

        fun withPaymentLabel(paymentLabel: String): Builder = apply {
            this.paymentLabel = paymentLabel
        }

        /**
         * senderUUID is passed in the medaUUID slot, and paymentAction is fixed to "01".
         */
        fun forMerchant(
                senderUUID: Int,
                merchantID: String,
                amount: Double
        ): Builder = forMerchant(senderUUID, merchantID, amount, "01")
    }
}
