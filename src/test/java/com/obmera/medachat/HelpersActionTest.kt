/*
 * Runs Helpers.executeAction on a plain activity for dial, browser and package actions, reads back
 * the started intent, and adds two checks on Helpers' date parsing. A package action starts
 * nothing until the package manager knows a launcher activity for that package. After that, its
 * launch intent targets that component and carries the action's extras.
 */
package com.obmera.medachat

import android.app.Activity
import android.app.Application
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import com.obmera.medachat.ui.RowComponents.intentActionBrowser
import com.obmera.medachat.ui.RowComponents.intentActionDial
import com.obmera.medachat.ui.RowComponents.intentActionPackage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Where Helpers.executeAction sends the actions that leave the app. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HelpersActionTest {
    private val app = RuntimeEnvironment.getApplication()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun run(action: com.obmera.medachat.ui.RowComponents.actionData): Intent? {
        Helpers.executeAction(activity, null, action)
        // Returns null when the action started nothing, which the package case depends on.
        return shadowOf(activity).nextStartedActivity
    }

    @Test
    fun dialLinkAndPackageStartTheirIntents() {
        val dial = run(intentActionDial("*804#"))!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        // schemeSpecificPart gives the decoded number, so the * and # compare as typed whatever
        // encoding the URI used.
        assertEquals("tel:*804#", dial.data!!.schemeSpecificPart.let { "tel:$it" })

        val link = run(intentActionBrowser("https://example.org/a"))!!
        assertEquals(Intent.ACTION_VIEW to "https://example.org/a", link.action to link.dataString)

        // Before the package is registered there is no launcher activity to resolve, so nothing
        // starts.
        assertNull(run(intentActionPackage(arrayOf("k" to "v"), "org.example.other")))
        val component = ComponentName("org.example.other", "org.example.other.Main")
        shadowOf(app.packageManager).apply {
            // A launch intent for the package resolves against both the activity and a
            // MAIN/LAUNCHER filter, so both are added.
            addActivityIfNotPresent(component)
            addIntentFilterForActivity(component, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        val launch = run(intentActionPackage(arrayOf("k" to "v"), "org.example.other"))!!
        assertEquals(component to "v", launch.component to launch.getStringExtra("k"))
    }

    @Test
    fun eventDatesReadTheHourOnTheTwentyFourHourClock() {
        assertTrue(Helpers.eventifyDateFromString("2024-05-10 12:30:00").endsWith("at 12:30PM"))
        // Noon and half past midnight must be twelve hours apart, so 12 is read as noon and 00 as
        // midnight.
        assertEquals(12 * 3_600_000L, Helpers.erpDateToMillis("2024-05-10 12:30:00") - Helpers.erpDateToMillis("2024-05-10 00:30:00"))
    }
}
