/*
 * Sends payment lifecycle events (begin, complete, fail) to Firebase Analytics for two payment
 * models: MedaPayActivity.Pay and the deprecated MedaPayGateFragment.Pay. Each method builds a
 * bundle with the parsed amount, two labels derived from the integer payment type, and the source
 * title, then merges sourceDescription into it through addMap. Exceptions thrown while building or
 * logging, such as a null context, pay, amount or type hitting !!, or an amount that cannot be
 * parsed, are caught and dropped, so every call returns normally.
 */
package com.obmera.medapay.utils

import android.content.Context
import androidx.core.os.bundleOf
import com.obmera.medabase.ext.addMap
import com.obmera.medapay.MedaPayActivity
import com.obmera.medapay.controller.MedaPayGateFragment
import com.google.firebase.analytics.FirebaseAnalytics

class PayEventLogger {

    companion object {

        const val PAY_ERROR_NO_SENDER = "no_sender"
        const val PAY_ERROR_NO_RECEIVER = "no_receiver"
        const val PAY_ERROR_PIN_MAX_OUT = "pin_error_max_out"

        /**
         * Overloads are chosen by the pay parameter's type; this older model keeps its integer
         * type in paymentType rather than type.
         */
        @Deprecated("New dialog introduced. Use MedaPayGate")
        fun logBegin(context: Context?, pay: MedaPayGateFragment.Pay?) {
            try {
                // The amount string has its commas removed before parsing, so "1,250.50" becomes
                // "1250.50" and is logged as 1250.5; any other non-numeric character, such as a
                // currency sign, throws NumberFormatException and the event is skipped.
                FirebaseAnalytics.getInstance(context!!).logEvent(
                    "pay_begin", bundleOf(
                        "pay_amount" to pay!!.amount!!.replace(",", "").toDouble(),
                        "pay_type" to toPayTypeCode(pay.paymentType!!),
                        "pay_via" to toPayViaName(pay.paymentType!!),
                        "source" to pay.sourceTitle
                    ).addMap(pay.sourceDescription)
                )
            } catch (e: Exception) {
                // Analytics failures are ignored.
            }
        }

        /**
         * Emits "pay_complete" with the same keys as logBegin.
         */
        fun logSuccess(context: Context?, pay: MedaPayActivity.Pay?) {
            try {
                FirebaseAnalytics.getInstance(context!!).logEvent(
                    "pay_complete", bundleOf(
                        "pay_amount" to pay!!.amount!!.replace(",", "").toDouble(),
                        "pay_type" to toPayTypeCode(pay.type!!),
                        "pay_via" to toPayViaName(pay.type!!),
                        "source" to pay.sourceTitle
                    ).addMap(pay.sourceDescription)
                )
            } catch (e: Exception) {
                // Analytics failures are ignored.
            }
        }

        /**
         * Same bundle as logSuccess plus the "cause" key holding the caller's string unchanged.
         */
        fun logFail(context: Context?, pay: MedaPayActivity.Pay?, cause: String) {
            try {
                FirebaseAnalytics.getInstance(context!!).logEvent(
                    "pay_fail", bundleOf(
                        "pay_amount" to pay!!.amount!!.replace(",", "").toDouble(),
                        "pay_type" to toPayTypeCode(pay.type!!),
                        "pay_via" to toPayViaName(pay.type!!),
                        "source" to pay.sourceTitle,
                        "cause" to cause
                    ).addMap(pay.sourceDescription)
                )
            } catch (e: Exception) {
                // Analytics failures are ignored.
            }
        }

        /**
         * Emits "pay_begin" for the current Pay model; a failure before logEvent means no event is
         * recorded at all.
         */
        fun logBegin(context: Context?, pay: MedaPayActivity.Pay?) {
            try {
                FirebaseAnalytics.getInstance(context!!).logEvent(
                    "pay_begin", bundleOf(
                        "pay_amount" to pay!!.amount!!.replace(",", "").toDouble(),
                        "pay_type" to toPayTypeCode(pay.type!!),
                        "pay_via" to toPayViaName(pay.type!!),
                        "source" to pay.sourceTitle
                    ).addMap(pay.sourceDescription)
                )
            } catch (e: Exception) {
                // Analytics failures are ignored.
            }
        }

        @Deprecated("New dialog introduced. Use MedaPayGate")
        fun logSuccess(context: Context?, pay: MedaPayGateFragment.Pay?) {
            try {
                FirebaseAnalytics.getInstance(context!!).logEvent(
                    "pay_complete", bundleOf(
                        "pay_amount" to pay!!.amount!!.replace(",", "").toDouble(),
                        "pay_type" to toPayTypeCode(pay.paymentType!!),
                        "pay_via" to toPayViaName(pay.paymentType!!),
                        "source" to pay.sourceTitle
                    ).addMap(pay.sourceDescription)
                )
            } catch (e: Exception) {
                // Analytics failures are ignored.
            }
        }

        @Deprecated("New dialog introduced. Use MedaPayGate")
        fun logFail(context: Context?, pay: MedaPayGateFragment.Pay?, cause: String) {
            try {
                FirebaseAnalytics.getInstance(context!!).logEvent(
                    "pay_fail", bundleOf(
                        "pay_amount" to pay!!.amount!!.replace(",", "").toDouble(),
                        "pay_type" to toPayTypeCode(pay.paymentType!!),
                        "pay_via" to toPayViaName(pay.paymentType!!),
                        "source" to pay.sourceTitle,
                        "cause" to cause
                    ).addMap(pay.sourceDescription)
                )
            } catch (e: Exception) {
                // Analytics failures are ignored.
            }
        }


        /**
         * Only type 2 yields "p2b"; every other value, including out-of-range ones such as 5,
         * yields "p2p".
         */
        private fun toPayTypeCode(type: Int): String {
            return when (type == 2) {
                true -> "p2b"
                else -> "p2p"
            }
        }

        /**
         * Unlike toPayTypeCode, unmatched values fall to "unknown". For example, type 1 is logged
         * as pay_type "p2p" with pay_via "phone_number", while type 5 gives "p2p" with "unknown".
         */
        private fun toPayViaName(type: Int): String {
            return when (type) {
                0 -> "meda_id"
                1 -> "phone_number"
                2 -> "merchant_id"
                else -> "unknown"
            }
        }
    }

}
