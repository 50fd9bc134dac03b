/*
 * Checks that LocaleHelper stores "am" through setLocale, and that both the returned context and a
 * later onAttach with another default use it. A second test binds string, int and boolean
 * properties to SharedPreferences keys and watches the token key's change stream.
 */
package com.obmera.medabase

import android.app.Application
import android.content.Context
import org.robolectric.RuntimeEnvironment
import com.obmera.medabase.util.LocaleHelper
import com.obmera.medabase.util.prefs.boolean
import com.obmera.medabase.util.prefs.int
import com.obmera.medabase.util.prefs.observeChangesString
import com.obmera.medabase.util.prefs.string
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LocaleAndPrefsTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun chosenLanguageIsStoredAndApplied() {
        LocaleHelper.init(app)
        val localized = LocaleHelper.setLocale("am")
        assertEquals("am", LocaleHelper.getLanguage())
        assertEquals("am", localized.resources.configuration.locales[0].language)
        // a stored choice wins over the default passed in
        assertEquals("am", LocaleHelper.onAttach("en").resources.configuration.locales[0].language)
    }

    /**
     * Each property reads and writes its key on access, so a second Store on the same prefs sees
     * the written values.
     */
    private class Store(prefs: android.content.SharedPreferences) {
        var token by prefs.string("token")
        var count by prefs.int("count", 5)
        var seen by prefs.boolean("seen")
    }

    @Test
    fun delegatesReadDefaultsAndWriteTheirKeys() {
        val prefs = app.getSharedPreferences("test", Context.MODE_PRIVATE)
        val store = Store(prefs)
        // The stream emits booleans: false first, then true once token is written. The count and
        // seen writes add nothing to it.
        val changes = prefs.observeChangesString("token").test()
        // Unset keys fall back to the delegate's default: null for the string and the given 5 for
        // the int.
        assertNull(store.token)
        assertEquals(5, store.count)
        store.token = "abc"
        store.count = 2
        store.seen = true
        assertEquals("abc", prefs.getString("token", null))
        assertEquals(2, Store(prefs).count)
        assertEquals(true, prefs.getBoolean("seen", false))
        changes.assertValues(false, true)
    }
}
