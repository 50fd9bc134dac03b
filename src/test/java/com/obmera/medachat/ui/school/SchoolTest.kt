/*
 * Robolectric tests of the school-fees navigation graph, run inside `Host` against a local
 * `MedaServer` and signed in as `me`. Before each test the server starts on `Stage.PORT` and
 * `Stage.signIn` registers the user, and after each test the server stops. `rows` blocks until the
 * payment list is filled and priced, and `text` reads a row's labels by id. The first test checks
 * the fee list and its per-phone cache. The second drives the search: an invalid number, another
 * guardian's number, then a number with no students.
 */
package com.obmera.medachat.ui.school

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.navigation.Navigation
import com.obmera.medachat.R
import com.obmera.medachat.storage.Cacher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import server.MedaServer

/** School fees: the list of a guardian phone and the search by another. */
@RunWith(RobolectricTestRunner::class)
class SchoolTest {
    /**
     * The signed-in phone. The first test expects it in the phone indicator and as the cache key,
     * written as a string.
     */
    private val me = 251911000001L

    @Before
    fun setUp() {
        // The server has to be listening before `signIn`, because sign-in posts the OTP, verify
        // and register requests to it.
        MedaServer.start(Stage.PORT)
        Stage.signIn(me)
    }

    /**
     * Pairs with the start in `setUp`, so each test gets its own server run on the shared port.
     */
    @After
    fun tearDown() = MedaServer.stop()

    private fun rows(host: Host): List<View> {
        val list = host.findViewById<LinearLayout>(R.id.schoolpaymentlist)
        // Waiting on `childCount` alone could return rows whose prices are still hidden.
        // `Stage.waitFor` pumps the main looper for up to 15 s and fails with "timed out"
        // otherwise.
        Stage.waitFor { list.childCount > 0 && list.children.all { it.findViewById<View>(R.id.pricecontainer).visibility == View.VISIBLE } }
        return list.children.toList()
    }

    /**
     * Throws if `id` is not inside `v`, so a missing label fails the test at once.
     */
    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    @Test
    fun listsEveryFeeOfTheUsersPhoneSplitIntoPendingAndPaidAndCachesThemPerPhone() {
        val host = Stage.open(R.navigation.school_nav)
        assertEquals("$me", host.findViewById<TextView>(R.id.phonenumberindicator).text.toString())
        val rows = rows(host)
        // Pending fees are expected before paid ones, with amounts grouped and given two decimals,
        // so 2500 becomes "2,500.00".
        assertEquals(listOf("2,500.00" to "Pending", "600.00" to "Paid"), rows.map { text(it, R.id.bramount) to text(it, R.id.paidentaller) })
        assertEquals("Tuition Fee, First term", text(rows[0], R.id.studentdetail))
        // The cache entry is keyed by the phone string and keeps both fees.
        assertEquals(2, Cacher.retrive(FeesCache::class, "$me")!!.fees.size)
        // Only the signed-in phone was loaded, so no other phone has an entry yet.
        assertNull(Cacher.retrive(FeesCache::class, "251922000002"))
    }

    @Test
    fun searchByAnotherGuardianListsTheirsAndAPhoneWithNoStudentsSaysSo() {
        // Seeds a second guardian whose only fee is unpaid, so it is expected to show as Pending.
        MedaServer.seed("{'students':[{'student':'EDU-STU-0002','student_name':'Sara Bekele','guardian':'251922000002'," +
            "'fees':[{'category':'Library Fee','amount':120,'due_date':'2030-10-01'}]}]}")
        val host = Stage.open(R.navigation.school_nav)
        rows(host)
        // The first tap only opens the phone field; the test waits for it before typing.
        Stage.tap(host.findViewById(R.id.searchschoolbutton))
        Stage.waitFor { host.findViewById<EditText>(R.id.phoneNumberView2) != null }
        // Two digits are too short, so the not-valid message must show and no search runs.
        host.findViewById<EditText>(R.id.phoneNumberView2).setText("12")
        Stage.tap(host.findViewById(R.id.searchschoolbutton))
        assertEquals(View.VISIBLE, host.findViewById<View>(R.id.phonenumbernotvalid).visibility)
        // Nine digits without the country prefix; the indicator is then expected to show the full
        // prefixed number.
        host.findViewById<EditText>(R.id.phoneNumberView2).setText("922000002")
        Stage.tap(host.findViewById(R.id.searchschoolbutton))
        Stage.waitFor { host.findViewById<View>(R.id.schoolpaymentlist) != null }
        assertEquals("251922000002", host.findViewById<TextView>(R.id.phonenumberindicator).text.toString())
        assertEquals(listOf("Sara Bekele" to "Pending"), rows(host).map { text(it, R.id.studentname) to text(it, R.id.paidentaller) })

        Stage.tap(host.findViewById(R.id.searchschoolbutton))
        Stage.waitFor { host.findViewById<EditText>(R.id.phoneNumberView2) != null }
        host.findViewById<EditText>(R.id.phoneNumberView2).setText("933000003")
        Stage.tap(host.findViewById(R.id.searchschoolbutton))
        // The view is looked up as nullable because it may not exist yet when the no-students
        // result arrives.
        Stage.waitFor { host.findViewById<View?>(R.id.historyunavailable2)?.visibility == View.VISIBLE }
        assertEquals(View.GONE, host.findViewById<View>(R.id.schoolpaymentlist).visibility)
    }
}
