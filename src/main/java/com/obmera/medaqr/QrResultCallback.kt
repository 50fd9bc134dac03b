package com.obmera.medaqr

import android.content.Context
import androidx.core.os.bundleOf
import com.obmera.medaqr.custom.result.AirTimeParsedResult
import com.obmera.medaqr.custom.result.MedaEventParsedResult
import com.obmera.medaqr.custom.result.MedaHuntParsedResult
import com.obmera.medaqr.custom.result.MedaInvitationParsedResult
import com.obmera.medaqr.custom.result.MedaUserParsedResult
import com.obmera.medaqr.custom.result.PurchaseParsedResult
import com.obmera.medaqr.custom.result.RedeemerParsedResult
import com.obmera.medaqr.custom.result.USSDParsedResult
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.zxing.client.result.AddressBookParsedResult
import com.google.zxing.client.result.CalendarParsedResult
import com.google.zxing.client.result.EmailAddressParsedResult
import com.google.zxing.client.result.GeoParsedResult
import com.google.zxing.client.result.ISBNParsedResult
import com.google.zxing.client.result.ProductParsedResult
import com.google.zxing.client.result.SMSParsedResult
import com.google.zxing.client.result.TelParsedResult
import com.google.zxing.client.result.TextParsedResult
import com.google.zxing.client.result.URIParsedResult
import com.google.zxing.client.result.VINParsedResult
import com.google.zxing.client.result.WifiParsedResult
import java.util.Locale

/**
 * QR Result callback
  */
abstract class QrResultCallback(private val context: Context) {

    /**
     * Every default onFound calls this, so a subclass override that skips super also skips the
     * "qr_scan_content" event. The redeemer callback logs the fixed text "Redeemer" instead of a
     * type name. The class is abstract but every callback has a default, so a subclass overrides
     * only the types it needs.
     */
    fun log(contentType: String) {
        // Lowercased with the device's default locale; e.g. "ADDRESSBOOK" is logged as
        // "addressbook".
        val bundle = bundleOf(
                FirebaseAnalytics.Param.CONTENT_TYPE to contentType.lowercase(Locale.getDefault())
        )
        // The Analytics instance is looked up on each call using the context this callback holds.
        FirebaseAnalytics.getInstance(context).logEvent("qr_scan_content", bundle)
    }

    /**
     * Callback for [QrExpectation.MEDA_USER] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: MedaUserParsedResult) { log(result.type.name) }

    /**
     * Callback for [QrExpectation.MEDA_INVITATION] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: MedaInvitationParsedResult) { log(result.type.name) }

    /**
     * Callback for [QrExpectation.MEDA_EVENT] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: MedaEventParsedResult) { log(result.type.name) }

    /**
     * Callback for purchase QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: PurchaseParsedResult) { log(result.type.name) }

    /**
     * Callback for [QrExpectation.MEDA_HUNT] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: MedaHuntParsedResult) { log(result.type.name) }

    /**
     * Callback for air time voucher QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: AirTimeParsedResult) { log(result.type.name) }

    /**
     * Callback for [QrExpectation.MEDA_REDEEMER] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: RedeemerParsedResult) { log("Redeemer") }

    /**
     * Callback for USSD QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: USSDParsedResult) { log(result.type.name) }

    /**
     * Callback for [ParsedResultType.ADDRESSBOOK] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: AddressBookParsedResult) { log(result.type.name) }

    /**
     * Callback for [ParsedResultType.EMAIL_ADDRESS] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: EmailAddressParsedResult) { log(result.type.name) }

    /**
     * Callback for [ParsedResultType.URI] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: URIParsedResult) { log(result.type.name) }

    /**
     * Callback for [ParsedResultType.GEO] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: GeoParsedResult) { log(result.type.name) }

    /**
     * Callback for [ParsedResultType.TEL] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: TelParsedResult) { log(result.type.name) }

    /**
     * Callback for [ParsedResultType.SMS] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: SMSParsedResult) { log(result.type.name) }

    /**
     * Callback for [ParsedResultType.CALENDAR] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: CalendarParsedResult) { log(result.type.name) }

    /**
     * Callback for [ParsedResultType.WIFI] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: WifiParsedResult) { log(result.type.name) }

    /**
     * Callback for [ParsedResultType.PRODUCT] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: ProductParsedResult) { log(result.type.name) }

    /**
     * Callback for [ParsedResultType.ISBN] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: ISBNParsedResult) { log(result.type.name) }

    /**
     * Callback for [ParsedResultType.VIN] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: VINParsedResult) { log(result.type.name) }

    /**
     * Callback for [ParsedResultType.TEXT] QR
     *
     * @param result Parsed QR result
     */
    open fun onFound(result: TextParsedResult) { log(result.type.name) }
}
