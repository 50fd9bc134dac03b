package com.obmera.megaextras.ocr

import com.calravan.modules.RecordingPromise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableArray
import com.obmera.megaextras.MegaExtraPackage
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MegaOcrModuleTest {
    @Test
    fun ocrAnswersFromTheTrainedDataCacheAndRejectsWhatItCannotDo() {
        val app = RuntimeEnvironment.getApplication()
        val ocr = MegaExtraPackage().createNativeModules(ReactApplicationContext(app)).first { it.name == "MegaOcrModule" } as MegaOcrModule
        File(app.filesDir, "tessdata").mkdirs()
        File(app.filesDir, "tessdata/amh.traineddata").writeText("data")

        val cached = RecordingPromise().also { ocr.isLocalCacheAvailable("amh", it.promise) }
        val missing = RecordingPromise().also { ocr.isLocalCacheAvailable("eng", it.promise) }
        val list = RecordingPromise().also { ocr.getAvailableTrainData(it.promise) }
        val read = RecordingPromise().also { ocr.recognize("/x.png", "", null, it.promise) }
        assertEquals("resolve" to true, cached.calls.single())
        assertEquals("resolve" to false, missing.calls.single())
        assertEquals(listOf<Any>("amh"), (list.calls.single().second as ReadableArray).toArrayList())
        assertEquals("reject" to "E_OCR_UNAVAILABLE", read.calls.single())
    }
}
