package com.obmera.medachat

import android.content.Context
import androidx.navigation.findNavController
import org.junit.Assert.assertEquals
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import server.MedaServer
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class StartTest {

    companion object {
        @JvmStatic @BeforeClass
        fun server() = MedaServer.start(8765)

        @JvmStatic @AfterClass
        fun stop() = MedaServer.stop()
    }

    @Test
    fun brokerOpensMainAndFirstRunShowsLanguageSelector() {
        val broker = Robolectric.buildActivity(MainBrokerActivity::class.java).setup().get()
        val next = shadowOf(broker).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        ShadowLooper.idleMainLooper()
        assertEquals(R.id.languageSelectorFragment, main.findNavController(R.id.appNavHostFragment).currentDestination!!.id)
    }
}
