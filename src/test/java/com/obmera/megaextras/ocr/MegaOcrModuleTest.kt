/*
 * Exercises MegaOcrModule, taken from MegaExtraPackage's native modules, through RecordingPromise.
 * Trained data is downloaded from MedaServer on Stage.PORT, and then Tesseract reads a rendered
 * line of text. Each module call is awaited until its promise records an outcome, which is a pair
 * of "resolve" or "reject" and a value. The downloads must come first, because listing, cache
 * checks and recognition depend on which languages were fetched.
 */
package com.obmera.megaextras.ocr

import com.calravan.modules.RecordingPromise
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.obmera.medachat.ui.school.Stage
import com.obmera.megaextras.MegaExtraPackage
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import server.MedaServer
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO

/** A mini-app's OCR: trained data downloaded from the stand-in server (Debian's, under /files/tessdata/), then Tesseract. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MegaOcrModuleTest {
    @After
    fun stop() = MedaServer.stop()

    /**
     * Waits with Stage.waitFor until the promise has recorded something, then returns that one
     * record. single() fails if more than one call was recorded.
     */
    private fun call(f: (RecordingPromise) -> Unit) = RecordingPromise().also { f(it); Stage.waitFor { it.calls.isNotEmpty() } }.calls.single()

    @Test
    fun downloadsTrainedDataAndReadsALineOfText() {
        MedaServer.start(Stage.PORT)
        val app = RuntimeEnvironment.getApplication()
        // Picks the module named "MegaOcrModule" from the modules the package creates for a new
        // React context.
        val ocr = MegaExtraPackage().createNativeModules(ReactApplicationContext(app)).first { it.name == "MegaOcrModule" } as MegaOcrModule
        val image = File(app.filesDir, "line.png")
        val line = "Pay the school fees today"
        // Draws black 40-point sans-serif text on a white 900 by 100 image, with its baseline at y
        // 65, and saves it as PNG.
        ImageIO.write(BufferedImage(900, 100, BufferedImage.TYPE_INT_RGB).apply {
            createGraphics().run { color = Color.WHITE; fillRect(0, 0, 900, 100); color = Color.BLACK; font = Font(Font.SANS_SERIF, Font.PLAIN, 40); drawString(line, 20, 65) }
        }, "png", image)

        assertEquals("resolve" to true, call { ocr.downloadTrainedData("eng", it.promise) })
        assertEquals("resolve" to true, call { ocr.downloadTrainedData("amh", it.promise) })
        // The failed "deu" download leaves no local cache, so the check that follows answers
        // false.
        assertEquals("reject", call { ocr.downloadTrainedData("deu", it.promise) }.first)
        assertEquals("resolve" to false, call { ocr.isLocalCacheAvailable("deu", it.promise) })
        // Only the two downloaded languages are listed. They are sorted because their order is not
        // fixed.
        assertEquals(listOf("amh", "eng"), (call { ocr.getAvailableTrainData(it.promise) }.second as ReadableArray).toArrayList().map { "$it" }.sorted())
        val read = call { ocr.recognize(image.path, "", JavaOnlyMap.of("language", "eng"), it.promise) }
        // trim drops surrounding whitespace such as a trailing newline from the recognised text.
        assertEquals(line, (read.second as String).trim())
        // Recognising in a language without trained data rejects with the code E_OCR_UNAVAILABLE.
        assertEquals("reject" to "E_OCR_UNAVAILABLE", call { ocr.recognize(image.path, "", JavaOnlyMap.of("language", "deu"), it.promise) })
    }
}
