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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class QrResultHandlerTest {

    private val found = mutableListOf<Any>()
    private var notFound = 0

    private val callback = object : QrResultCallback(RuntimeEnvironment.getApplication()) {
        override fun onFound(result: AirTimeParsedResult) { found += result }
        override fun onFound(result: MedaInvitationParsedResult) { found += result }
        override fun onFound(result: MedaHuntParsedResult) { found += result }
        override fun onFound(result: MedaUserParsedResult) { found += result }
        override fun onFound(result: TelParsedResult) { found += result }
    }

    private fun qr(text: String) = Result(text, null, null, BarcodeFormat.QR_CODE)

    @Test
    fun appFormatsReachTheirCallbacks() {
        QrResultHandler.handle(qr("AIR-TIME:PIN-NUMBER:1234567890123;"), callback)
        QrResultHandler.handle(qr("meda-invitation:" + "a".repeat(24)), callback)
        QrResultHandler.handle(qr("MEDA-HUNT:ID:42;INFO:first clue;"), callback)
        QrResultHandler.handle(qr("https://app.example/user/17"), callback)

        assertEquals("1234567890123", (found[0] as AirTimeParsedResult).pinNumber)
        assertEquals("a".repeat(24), (found[1] as MedaInvitationParsedResult).invitationId)
        assertEquals("first clue", (found[2] as MedaHuntParsedResult).info)
        assertEquals(17, (found[3] as MedaUserParsedResult).userId)
    }

    @Test
    fun standardTelGoesToTheStandardHandler() {
        QrResultHandler.handle(qr("tel:+251911000000"), callback)
        assertEquals("+251911000000", (found.single() as TelParsedResult).number)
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
        QrResultHandler.handle(qr("tel:+251911000000"), arrayOf(QrExpectation.MEDA_HUNT), expectation, callback)
        assertEquals(1, notFound)
        assertTrue(found.isEmpty())
    }
}
