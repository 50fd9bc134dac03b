/*
 * Runs UIGenerator's main to write its JSON file, then parses that file with CustomGson into UI.
 * It checks that each polymorphic row, content, carousel item and action comes back as its
 * concrete class, with its values. DiscoveryPageTest reuses generatedJson as its remote config
 * value.
 */
package com.obmera.medachat.ui.discoverypage

import com.google.gson.JsonParseException
import com.obmera.medachat.main
import com.obmera.medachat.ui.RowComponents.BirrKeyPadButton
import com.obmera.medachat.ui.RowComponents.Carousel
import com.obmera.medachat.ui.RowComponents.ContainedRow
import com.obmera.medachat.ui.RowComponents.CustomGson
import com.obmera.medachat.ui.RowComponents.EventCard
import com.obmera.medachat.ui.RowComponents.LogoCarouselItem
import com.obmera.medachat.ui.RowComponents.ShadowCardCarouselItem
import com.obmera.medachat.ui.RowComponents.UI
import com.obmera.medachat.ui.RowComponents.eventAction
import com.obmera.medachat.ui.RowComponents.keyPadButtons
import com.obmera.medachat.ui.RowComponents.schoolAction
import com.obmera.medachat.ui.RowComponents.topupAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** UIGenerator's JSON read back into rows, as the discovery page reads it. */
class RowsFromJsonTest {

    @Test
    fun generatorJsonReadsBackIntoTypedRows() {
        val ui = CustomGson().fromJson(generatedJson(), UI::class.java)

        assertTrue(ui.build!!.startsWith("build_"))
        assertEquals(eventAction("1EFGGG"), ui.header.promotionalAction)
        // Every row must be a ContainedRow; any other type fails the cast here.
        val rows = ui.rows.map { it as ContainedRow }
        val keys = rows[0].contents.single() as keyPadButtons
        assertEquals(15, ((keys.items[0] as BirrKeyPadButton).action as topupAction).amount!!.toInt())
        val event = rows[1].contents[0] as EventCard
        assertEquals(listOf(200L, 500L), event.prices.map { it.toLong() })
        val shadow = (rows[1].contents[1] as Carousel).items!!.single() as ShadowCardCarouselItem
        assertEquals(eventAction("MedaV2Launch"), shadow.action)
        val logo = (rows[3].contents.single() as Carousel).items!!.single() as LogoCarouselItem
        // Row 3 is the school row, where both the logo item and the see-all carry a schoolAction.
        assertTrue(logo.action is schoolAction && rows[3].seeAllAction is schoolAction)
    }

    @Test(expected = JsonParseException::class)
    fun aLabelWithNoRegisteredTypeFails() {
        // Every "EventCard" type label becomes "Poster", which CustomGson has no class for, so
        // parsing throws JsonParseException.
        CustomGson().fromJson(generatedJson().replace("\"type\":\"EventCard\"", "\"type\":\"Poster\""), UI::class.java)
    }

    companion object {
        /** Runs UIGenerator's main and takes the file it wrote. */
        fun generatedJson(): String {
            // main writes a UI-Build- file into the working directory, and comparing the listings
            // from before and after finds it. single() fails unless exactly one new file appeared.
            // The file is deleted once read, so the next call again finds a single new file.
            val before = files()
            main()
            val file = (files() - before).single()
            return file.readText().also { file.delete() }
        }

        private fun files() = File(".").listFiles { f -> f.name.startsWith("UI-Build-") }!!.toSet()
    }
}
