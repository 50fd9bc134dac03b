/*
 * Feeds text QR results through QrResultHandler and records which typed onFound overload of
 * QrResultCallback receives each one. Well-formed app formats must reach their custom parsed
 * results. Malformed ones and a standard tel: fall back to ZXing's parsed types. The four-argument
 * handle adds expected types: a result outside them calls QrExpectationCallback instead of any
 * onFound.
 */
package com.obmera.medaqr

import android.app.Application
import org.robolectric.RuntimeEnvironment
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.google.zxing.client.result.TelParsedResult
import com.obmera.medaqr.custom.result.AirTimeParsedResult
import com.obmera.medaqr.custom.result.MedaHuntParsedResult
import com.obmera.medaqr.custom.result.MedaInvitationParsedResult
import com.obmera.medaqr.custom.result.MedaUserParsedResult
import com.obmera.medaqr.custom.result.PurchaseParsedResult
import com.obmera.medaqr.custom.result.RedeemerParsedResult
import com.google.zxing.client.result.URIParsedResult
import org.junit.Assert.assertNull
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QrResultHandlerTest {

    /**
     * Results are kept in the order handle is called, so each test indexes found by call order.
     */
    private val found = mutableListOf<Any>()
    private var notFound = 0

    /**
     * Every overload appends to the same list, so the cast on found[i] shows which overload ran.
     */
    private val callback = object : QrResultCallback(RuntimeEnvironment.getApplication()) {
        override fun onFound(result: AirTimeParsedResult) { found += result }
        override fun onFound(result: MedaInvitationParsedResult) { found += result }
        override fun onFound(result: MedaHuntParsedResult) { found += result }
        override fun onFound(result: MedaUserParsedResult) { found += result }
        override fun onFound(result: TelParsedResult) { found += result }
        override fun onFound(result: PurchaseParsedResult) { found += result }
        override fun onFound(result: RedeemerParsedResult) { found += result }
        override fun onFound(result: URIParsedResult) { found += result }
    }

    /**
     * A Result with no raw bytes or points; only the text and the QR format are given.
     */
    private fun qr(text: String) = Result(text, null, null, BarcodeFormat.QR_CODE)

    @Test
    fun appFormatsReachTheirCallbacks() {
        // Air-time fields are written as NAME:value and ended by ';'.
        QrResultHandler.handle(qr("AIR-TIME:PIN-NUMBER:1234567890123;"), callback)
        // The invitation id here is 24 characters; the malformed test shows 23 is refused.
        QrResultHandler.handle(qr("meda-invitation:" + "a".repeat(24)), callback)
        QrResultHandler.handle(qr("MEDA-HUNT:ID:42;INFO:first clue;"), callback)
        QrResultHandler.handle(qr("https://app.example/user/17"), callback)

        assertEquals("1234567890123", (found[0] as AirTimeParsedResult).pinNumber)
        assertEquals("a".repeat(24), (found[1] as MedaInvitationParsedResult).invitationId)
        assertEquals("first clue", (found[2] as MedaHuntParsedResult).info)
        // The number from the user link's path arrives as the Int userId.
        assertEquals(17, (found[3] as MedaUserParsedResult).userId)

        // the last field's value may run to the end of the text
        QrResultHandler.handle(qr("AIR-TIME:PIN-NUMBER:1234567890124"), callback)
        assertEquals("1234567890124", (found[4] as AirTimeParsedResult).pinNumber)
    }

    @Test
    fun standardTelGoesToTheStandardHandler() {
        QrResultHandler.handle(qr("tel:+251911000000"), callback)
        // single() also checks that no other overload received anything.
        assertEquals("+251911000000", (found.single() as TelParsedResult).number)
        // getQrResultType gives the name of ZXing's type without calling the callback.
        assertEquals("TEL", QrResultHandler.getQrResultType(qr("tel:+251911000000")))
    }

    @Test
    fun malformedAppFormatsAreNotCustom() {
        // a 23-character invitation id and an air-time code without its pin fall back to ZXing's types
        assertEquals("URI", QrResultHandler.getQrResultType(qr("meda-invitation:" + "a".repeat(23))))
        assertEquals("URI", QrResultHandler.getQrResultType(qr("AIR-TIME:")))
    }

    @Test
    fun unexpectedTypeReportsNoMatch() {
        val expectation = object : QrExpectationCallback { override fun onExpectationNotFound() { notFound++ } }
        // A tel: code with only MEDA_HUNT expected calls onExpectationNotFound once and no onFound
        // at all.
        QrResultHandler.handle(qr("tel:+251911000000"), arrayOf(QrExpectation.MEDA_HUNT), expectation, callback)
        assertEquals(1, notFound)
        assertTrue(found.isEmpty())
    }

    @Test
    fun purchaseAndRedeemerExpectationsMatchTheirParsers() {
        val expectation = object : QrExpectationCallback { override fun onExpectationNotFound() { notFound++ } }
        // Purchase and redeemer codes use "::" separators. A notFound count of 0 means both
        // matched their expectations.
        QrResultHandler.handle(qr("MedaQr::Payment::77"), arrayOf(QrExpectation.PURCHASE), expectation, callback)
        QrResultHandler.handle(qr("EventRedeemer::ABC123"), arrayOf(QrExpectation.MEDA_REDEEMER), expectation, callback)
        assertEquals(0, notFound)
        assertEquals("77", (found[0] as PurchaseParsedResult).purchaseId)
        assertEquals("ABC123", (found[1] as RedeemerParsedResult).verificationCode)
    }

    @Test
    fun huntWithoutInfoAndUserLinkWithBadIdDoNotThrow() {
        QrResultHandler.handle(qr("MEDA-HUNT:ID:42;"), callback)
        QrResultHandler.handle(qr("https://app.example/user/17?id=ab"), callback)
        // A hunt without INFO parses with a null info instead of throwing.
        assertNull((found[0] as MedaHuntParsedResult).info)
        // an id too short to decode: not a user link, so it reaches the standard URI handler
        assertTrue(found[1] is URIParsedResult)
    }
}
