/*
 * Routes decoded QR code contents to feature handlers. It extends the scanner library's
 * QrResultCallback, built with the application singleton, and overrides one onFound overload per
 * parsed result type. These cover app-specific types such as users, invitations, hunts, purchases,
 * air time and USSD alongside ZXing's standard ones. Every override except the text one first runs
 * the base class behaviour, then forwards the result with the QrAction given at construction to
 * the handler object of matching name. No state is kept beyond that action.
 */
package com.obmera.medachat.ui.qr

import com.obmera.medachat.MedaApplication
import com.obmera.medachat.ui.qr.handler.AddressBookHandler
import com.obmera.medachat.ui.qr.handler.AirTimeHandler
import com.obmera.medachat.ui.qr.handler.CalendarHandler
import com.obmera.medachat.ui.qr.handler.EmailAddressHandler
import com.obmera.medachat.ui.qr.handler.EventHandler
import com.obmera.medachat.ui.qr.handler.GeoHandler
import com.obmera.medachat.ui.qr.handler.IsbnHandler
import com.obmera.medachat.ui.qr.handler.MedaHuntHandler
import com.obmera.medachat.ui.qr.handler.MedaInvitationHandler
import com.obmera.medachat.ui.qr.handler.ProductHandler
import com.obmera.medachat.ui.qr.handler.PurchaseHandler
import com.obmera.medachat.ui.qr.handler.RedeemerHandler
import com.obmera.medachat.ui.qr.handler.SmsHandler
import com.obmera.medachat.ui.qr.handler.TelHandler
import com.obmera.medachat.ui.qr.handler.TextHandler
import com.obmera.medachat.ui.qr.handler.USSDHandler
import com.obmera.medachat.ui.qr.handler.UriHandler
import com.obmera.medachat.ui.qr.handler.UserHandler
import com.obmera.medachat.ui.qr.handler.VinHandler
import com.obmera.medachat.ui.qr.handler.WifiHandler
import com.obmera.medaqr.QrResultCallback
import com.obmera.medaqr.custom.result.AirTimeParsedResult
import com.obmera.medaqr.custom.result.MedaEventParsedResult
import com.obmera.medaqr.custom.result.MedaHuntParsedResult
import com.obmera.medaqr.custom.result.MedaInvitationParsedResult
import com.obmera.medaqr.custom.result.MedaUserParsedResult
import com.obmera.medaqr.custom.result.PurchaseParsedResult
import com.obmera.medaqr.custom.result.RedeemerParsedResult
import com.obmera.medaqr.custom.result.USSDParsedResult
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

/**
 * The one QrAction instance passed here reaches every handler below, so each handler sees the same
 * action context for whatever this callback receives.
 */
class MedaQrResultHandler(private val action: QrAction) :
    QrResultCallback(MedaApplication.INSTANCE) {
    /**
     * All overrides except the text one follow the same order: super.onFound runs before
     * delegation, so whatever the base callback does with a result is finished before the handler
     * acts on it.
     */
    override fun onFound(result: MedaUserParsedResult) {
        super.onFound(result)
        UserHandler.handle(action, result)
    }

    override fun onFound(result: MedaInvitationParsedResult) {
        super.onFound(result)
        MedaInvitationHandler.handle(action, result)
    }

    override fun onFound(result: MedaEventParsedResult) {
        super.onFound(result)
        EventHandler.handle(action, result)
    }

    override fun onFound(result: PurchaseParsedResult) {
        super.onFound(result)
        PurchaseHandler.handle(action, result)
    }

    override fun onFound(result: MedaHuntParsedResult) {
        super.onFound(result)
        MedaHuntHandler.handle(action, result)
    }

    /**
     * Air time and USSD results are custom types from com.obmera.medaqr.custom.result, and they
     * are handed over whole, as the ZXing types are.
     */
    override fun onFound(result: AirTimeParsedResult) {
        super.onFound(result)
        AirTimeHandler.handle(action, result)
    }

    override fun onFound(result: USSDParsedResult) {
        super.onFound(result)
        USSDHandler.handle(action, result)
    }

    /**
     * ZXing and custom result types are mixed in this list. Declaration order carries no meaning,
     * because Kotlin picks the overload from the argument's declared type.
     */
    override fun onFound(result: AddressBookParsedResult) {
        super.onFound(result)
        AddressBookHandler.handle(action, result)
    }

    override fun onFound(result: RedeemerParsedResult) {
        super.onFound(result)
        RedeemerHandler.handle(action, result)
    }

    override fun onFound(result: EmailAddressParsedResult) {
        super.onFound(result)
        EmailAddressHandler.handle(action, result)
    }

    override fun onFound(result: URIParsedResult) {
        super.onFound(result)
        UriHandler.handle(action, result)
    }

    override fun onFound(result: GeoParsedResult) {
        super.onFound(result)
        GeoHandler.handle(action, result)
    }

    /**
     * Unlike every other override, this one skips super.onFound and gives the handler only
     * result.text rather than the parsed object, so the base class behaviour for text results does
     * not run here.
     */
    override fun onFound(result: TextParsedResult) {
        TextHandler.handle(action, result.text)
    }

    override fun onFound(result: TelParsedResult) {
        super.onFound(result)
        TelHandler.handle(action, result)
    }

    override fun onFound(result: SMSParsedResult) {
        super.onFound(result)
        SmsHandler.handle(action, result)
    }

    override fun onFound(result: CalendarParsedResult) {
        super.onFound(result)
        CalendarHandler.handle(action, result)
    }

    override fun onFound(result: WifiParsedResult) {
        super.onFound(result)
        WifiHandler.handle(action, result)
    }

    override fun onFound(result: ProductParsedResult) {
        super.onFound(result)
        ProductHandler.handle(action, result)
    }

    override fun onFound(result: ISBNParsedResult) {
        super.onFound(result)
        IsbnHandler.handle(action, result)
    }

    /**
     * Any onFound overload of QrResultCallback not overridden in this class keeps its base
     * behaviour and reaches no handler.
     */
    override fun onFound(result: VINParsedResult) {
        super.onFound(result)
        VinHandler.handle(action, result)
    }

}
