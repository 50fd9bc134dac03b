/*
 * Drives ScannerFragment end to end under Robolectric. Each test starts MainActivity with camera
 * and phone permissions, then fills the application's user info as a signed-in user with compat id
 * 7 and phone PHONE. openScanner() navigates to the scanner graph. scan() pushes a generated
 * barcode frame into the ZBarScannerView and idles, so the handler's dialog, toast, started intent
 * or navigation has happened before any check. The tests respond to those outcomes through small
 * MaterialDialog helpers and read the intents the shadow activity recorded. Between scans the
 * camera is resumed, and the scanner is reopened whenever a handler has navigated away from it.
 */
package com.obmera.medachat.ui.qr

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.wifi.WifiConfiguration
import android.net.wifi.WifiManager
import android.os.Bundle
import android.provider.CalendarContract
import android.provider.ContactsContract
import android.util.Base64
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.input.getInputField
import com.afollestad.materialdialogs.internal.list.PlainListDialogAdapter
import com.afollestad.materialdialogs.list.getListAdapter
import com.google.zxing.BarcodeFormat
import com.google.zxing.BinaryBitmap
import com.google.zxing.MultiFormatReader
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.obmera.medachat.MainActivity
import com.obmera.medachat.MedaApplication
import com.obmera.medachat.R
import com.obmera.medachat.ui.product.PurchaseBottomSheet
import com.obmera.medapay.MedaPayActivity
import com.obmera.medaqr.QrExpectation
import com.obmera.medaqr.zbar.ZBarScannerView
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import server.MedaServer

@RunWith(RobolectricTestRunner::class)
class QrScannerTest {

    /**
     * The server starts once before all tests and stops after them, on port 8765.
     */
    companion object {
        @JvmStatic @BeforeClass
        fun server() = MedaServer.start(8765)

        @JvmStatic @AfterClass
        fun stop() = MedaServer.stop()

        /**
         * Phone of the signed-in user; it is also encoded into every user link.
         */
        const val PHONE = "251911000000"
    }

    /**
     * Recreated in each test's start(). nav and app are getters, so every use reads the current
     * activity's controller and the application.
     */
    private lateinit var main: MainActivity
    private val nav get() = main.findNavController(R.id.appNavHostFragment)
    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle() = ShadowLooper.idleMainLooper()

    /** The user link the app prints in its own QR code for user [id] with phone [PHONE]. */
    private fun userLink(id: Int): String {
        // NO_WRAP keeps the encoding on one line, so no newline lands in the link.
        val enc = Base64.encodeToString(PHONE.toByteArray(), Base64.NO_WRAP)
        // The encoding is rotated by moving its first three characters to the end. For example,
        // "ABCDEFG" becomes "DEFGABC".
        return "https://app.example/user/$id?id=" + enc.substring(3) + enc.substring(0, 3)
    }

    @Before
    fun start() {
        // CALL_PHONE is granted because the USSD case expects an ACTION_CALL intent to start.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.CALL_PHONE)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // signed in after the start
        (app as MedaApplication).getUserInfo().apply {
            // compatId 7 is what the pay intent must carry as senderUUID. userLink(7) must also
            // match it for both the own-code refusal and the my-QR image.
            bearerToken = "token"; compatId = 7; jid = "$PHONE@chat.example"
            preferredUsername = PHONE.toLong(); firstName = "Abebe"; familyName = "Kebede"
        }
    }

    /**
     * Finds the fragment at the nav host's current destination. Call it afresh after each
     * navigation, because that fragment changes.
     */
    private fun current() = (main.supportFragmentManager.findFragmentById(R.id.appNavHostFragment) as NavHostFragment)
        .childFragmentManager.primaryNavigationFragment!!

    private fun openScanner(args: Bundle? = null): ScannerFragment {
        nav.navigate(R.id.action_main_nav_to_qr_scanner_nav, args)
        idle()
        return current() as ScannerFragment
    }

    /**
     * The camera view is the first child of contentFrame. Idling after the frame lets the scan
     * result be handled.
     */
    private fun ScannerFragment.scan(text: String, format: BarcodeFormat = BarcodeFormat.QR_CODE) {
        (requireView().findViewById<FrameLayout>(R.id.contentFrame).getChildAt(0) as ZBarScannerView).show(text, format)
        idle()
    }

    /**
     * The dialog Robolectric saw open last, read afresh on each call, so a step always gets the
     * newest one.
     */
    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog
    /**
     * Clicks list row index through the adapter, then idles so the row's action runs.
     */
    private fun MaterialDialog.pick(index: Int) { (getListAdapter() as PlainListDialogAdapter).itemClicked(index); idle() }
    private fun MaterialDialog.press(which: WhichButton = WhichButton.POSITIVE) { getActionButton(which).performClick(); idle() }
    /**
     * Removes and returns the next recorded started intent, so consecutive calls give consecutive
     * intents.
     */
    private fun started(): Intent = shadowOf(main).nextStartedActivity

    @Test
    fun userLinkOpensPayAndOwnCodeIsRefused() {
        val scanner = openScanner()
        scanner.scan(userLink(42))
        // Choosing the first row leads to an amount prompt, where 150 is typed and confirmed.
        dialog().pick(0)
        dialog().apply { getInputField().setText("150") }.press()
        val pay = started()
        assertEquals(MedaPayActivity::class.java.name, pay.component!!.className)
        // Extra keys are matched exactly as the app spells them.
        assertEquals("42", pay.getStringExtra("recieverUUID"))
        assertEquals("7", pay.getStringExtra("senderUUID"))
        assertEquals("150", pay.getStringExtra("amount"))

        scanner.resumeCamera()
        // Link 7 is the signed-in user's own link, so only a toast results.
        scanner.scan(userLink(7))
        assertEquals(app.getString(R.string.qrHandlerUserYourQrCode), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun appFormatsRunTheirHandlers() {
        val scanner = openScanner()
        // An invitation payload: the prefix plus 24 characters.
        scanner.scan("meda-invitation:" + "a".repeat(24))
        assertEquals("Meda Invitation", ShadowToast.getTextOfLatestToast())

        scanner.resumeCamera()
        // no hunt mini-app is installed: the handler says so and scanning goes on
        scanner.scan("MEDA-HUNT:ID:42;")
        assertEquals(app.getString(R.string.qrHandlerMedaHuntNotFoundMessage), ShadowToast.getTextOfLatestToast())

        // No resumeCamera call precedes this scan, which relies on the hunt case having left
        // scanning on.
        scanner.scan("AIR-TIME:PIN-NUMBER:12345678901234;")
        dialog().pick(0)
        // Row 0 dials the recharge code with the PIN. The trailing # appears percent-encoded as
        // %23 in the URI.
        assertEquals("tel:*805*12345678901234%23", started().dataString)
        scanner.resumeCamera()
        scanner.scan("AIR-TIME:PIN-NUMBER:12345678901234;")
        // Row 1 asks for a number first, then inserts it before the closing #.
        dialog().pick(1)
        dialog().apply { getInputField().setText("0911223344") }.press()
        assertEquals("tel:*805*12345678901234*0911223344%23", started().dataString)

        scanner.resumeCamera()
        // A bare USSD string asks for confirmation and then places a call rather than just
        // dialling.
        scanner.scan("*804#")
        dialog().press()
        started().let {
            assertEquals(Intent.ACTION_CALL, it.action)
            assertEquals("tel:*804%23", it.dataString)
        }

        scanner.resumeCamera()
        scanner.scan("MedaQr::Payment::P-100")
        // single() fails if no payment sheet, or more than one, has been added.
        val sheet = main.supportFragmentManager.fragments.filterIsInstance<PurchaseBottomSheet>().single()
        assertNotNull(sheet.dialog)
    }

    @Test
    fun standardTypesGiveTheirDialogIntentOrScreen() {
        // Checks a text-screen result: the destination, and that sourceCode contains the expected
        // substring. It then goes back so the next case can reuse or reopen the scanner.
        val toText: (String) -> Unit = { expected ->
            assertEquals(R.id.qrTextFragment, nav.currentDestination!!.id)
            assertTrue(nav.currentBackStackEntry!!.arguments!!.getString("sourceCode")!!.contains(expected))
            nav.navigateUp(); idle()
        }
        // Picks row 1 of a list dialog or presses the positive button. It then checks the started
        // intent's action and, when given, its data.
        val opens: (String, String?) -> Unit = { action, data ->
            dialog().let { if (it.getListAdapter() != null) it.pick(1) else it.press() }
            val intent = started()
            assertEquals(action, intent.action)
            if (data != null) assertEquals(data, intent.dataString)
        }
        // Confirms the contact dialog and lists each inserted data row as DATA1|DATA3.
        val contactRows = {
            dialog().press()
            started().getParcelableArrayListExtra<ContentValues>(ContactsContract.Intents.Insert.DATA)!!
                .map { "${it.getAsString(ContactsContract.Data.DATA1)}|${it.getAsString(ContactsContract.Data.DATA3)}" }
        }
        // Each case holds a payload, the symbol format to print it in, and the check to run after
        // scanning.
        val cases = listOf<Triple<String, BarcodeFormat, () -> Unit>>(
            Triple("https://example.org/a", BarcodeFormat.QR_CODE, { opens(Intent.ACTION_VIEW, "https://example.org/a") }),
            Triple("tel:+251911234567", BarcodeFormat.QR_CODE, { opens(Intent.ACTION_DIAL, "tel:+251911234567") }),
            Triple("tel:0911234567", BarcodeFormat.QR_CODE, { opens(Intent.ACTION_DIAL, "tel:+251911234567") }),
            Triple("https://app.example/user/42?ref", BarcodeFormat.QR_CODE, { opens(Intent.ACTION_VIEW, "https://app.example/user/42?ref") }),
            Triple("SMSTO:+251911234567:hello", BarcodeFormat.QR_CODE, { opens(Intent.ACTION_SENDTO, "smsto:+251911234567") }),
            Triple("mailto:a@example.org?subject=Hi", BarcodeFormat.QR_CODE, { opens(Intent.ACTION_SENDTO, "mailto:") }),
            Triple("BEGIN:VCARD\nN:Doe;Jane\nTEL:+251911234567\nEND:VCARD", BarcodeFormat.QR_CODE, { opens(Intent.ACTION_INSERT, null) }),
            Triple("MECARD:N:Girma,Dawit;TEL:+251944556677;EMAIL:dawit@example.et;;", BarcodeFormat.QR_CODE, { opens(Intent.ACTION_INSERT, null) }),
            // every number, email and address reaches the new contact, each with its type
            Triple("BEGIN:VCARD\nN:Doe;Jane\nTEL;TYPE=CELL:+251911234567\nTEL;TYPE=WORK:+251111234567\nEMAIL;TYPE=HOME:a@example.et\n" +
                "EMAIL;TYPE=WORK:b@example.et\nADR;TYPE=HOME:;;Bole Road;Addis Ababa\nADR;TYPE=WORK:;;Piazza;Addis Ababa\nEND:VCARD", BarcodeFormat.QR_CODE, {
                // Rows come in this order: phones, then emails, then addresses, each in input
                // order. The ADR parts after the empty fields are joined by newlines.
                assertEquals(listOf("+251911234567|CELL", "+251111234567|WORK", "a@example.et|HOME", "b@example.et|WORK",
                    "Bole Road\nAddis Ababa|HOME", "Piazza\nAddis Ababa|WORK"), contactRows())
            }),
            Triple("MECARD:N:Girma,Dawit;ADR:Bole Road Addis Ababa;;", BarcodeFormat.QR_CODE, { assertEquals(listOf("Bole Road Addis Ababa|"), contactRows()) }),
            Triple("BEGIN:VEVENT\nSUMMARY:Meet\nDTSTART:20300101T100000Z\nDTEND:20300101T110000Z\nEND:VEVENT", BarcodeFormat.QR_CODE, {
                dialog().press()
                assertEquals("Meet", started().getStringExtra(CalendarContract.Events.TITLE))
            }),
            Triple("geo:9.03,38.74", BarcodeFormat.QR_CODE, { opens(Intent.ACTION_VIEW, "https://www.google.com/maps/@?api=1&map_action=map&center=9.03,38.74") }),
            Triple("WIFI:S:Home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE, {
                // Wi-Fi is turned off first so the handler has to enable it.
                val wifi = app.getSystemService(WifiManager::class.java)
                wifi.isWifiEnabled = false
                dialog().press()
                // Wi-Fi is turned on first; the network is added once scan results come
                app.sendBroadcast(Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)); idle()
                assertEquals(app.getString(R.string.qrHandlerWifiNewWifi), ShadowToast.getTextOfLatestToast())
            }),
            // an open network carries no password, and is joined with no key
            Triple("WIFI:S:Cafe;;", BarcodeFormat.QR_CODE, {
                dialog().press()
                // The SSID is stored with surrounding quotes, and single() fails unless exactly
                // one network has it.
                val cafe = main.getSystemService(WifiManager::class.java).configuredNetworks.single { it.SSID == "\"Cafe\"" }
                assertTrue(cafe.allowedKeyManagement[WifiConfiguration.KeyMgmt.NONE])
            }),
            Triple("9780306406157", BarcodeFormat.EAN_13, { toText("9780306406157") }),
            Triple("5901234123457", BarcodeFormat.EAN_13, { toText("5901234123457") }),
            Triple("1M8GDM9AXKP042788", BarcodeFormat.CODE_39, { toText("042788") }),
            Triple("hello world", BarcodeFormat.QR_CODE, { toText("hello world") }),
        )
        for ((text, format, check) in cases) {
            // as? gives null for any fragment other than the scanner, and then the scanner is
            // reopened.
            val scanner = current() as? ScannerFragment ?: openScanner()
            // Resumed before every frame, since the previous case may have left scanning paused.
            scanner.resumeCamera()
            scanner.scan(text, format)
            check()
        }
    }

    @Test
    fun scanForResultReturnsFieldsAndRefusesOtherTypes() {
        // In scan-for-result mode only purchase, telephone and user codes are accepted. Any other
        // type raises a dialog, which this test dismisses with the negative button.
        val args = bundleOf(
            "qrForResult" to true,
            "qrExpectation" to arrayListOf(QrExpectation.PURCHASE.id, QrExpectation.TEL.id, QrExpectation.MEDA_USER.id),
            "qrExpectationNotFoundMessage" to "not a payee"
        )
        openScanner(args).scan(userLink(42))
        // The result lives in an activity-scoped ViewModel, so it outlives each scanner instance.
        val result = ViewModelProviders.of(main).get(QrViewModel::class.java).qrResult
        idle()
        assertEquals("MEDA_USER", result.value!!.getString("qrResultType"))
        // The user link yields id 42 and the phone decoded back from the rotated Base64.
        assertEquals(42, result.value!!.getInt("userId"))
        assertEquals(PHONE, result.value!!.getString("phoneNumber"))

        // Reopening with the same args reuses that ViewModel, so the same LiveData now holds the
        // merchant id.
        openScanner(args).scan("MedaQr::Payment::P-100")
        idle()
        assertEquals("P-100", result.value!!.getString("MerchantId"))

        val scanner = openScanner(args)
        scanner.scan("hello world")
        // A refused type keeps the scanner shown until the dialog is answered.
        assertEquals(R.id.scanner, nav.currentDestination!!.id)
        dialog().press(WhichButton.NEGATIVE)
        assertTrue(nav.currentDestination!!.id != R.id.scanner)
    }

    @Test
    fun myQrShowsTheUsersOwnLink() {
        openScanner().requireView().findViewById<android.view.View>(R.id.myQr).performClick()
        idle()
        val qr = current().requireView().findViewById<ImageView>(R.id.qrCode)
        // Reads the shown QR bitmap's pixels and decodes them with ZXing, to compare the result
        // with the expected link.
        val bitmap = (qr.drawable as BitmapDrawable).bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // HybridBinarizer turns the ARGB pixels into black and white for the reader.
        val text = MultiFormatReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))).text
        assertEquals(userLink(7), text)
    }

    @Test
    fun qrTextShowsTheScannedText() {
        openScanner().scan("plain <b>text</b> & more")
        val web = current().requireView().findViewById<WebView>(R.id.webView)
        // & is escaped as &amp; while the <b> tags are kept as written.
        assertTrue(shadowOf(web).lastLoadDataWithBaseURL.data.contains("plain <b>text</b> &amp; more"))
    }
}
