/*
 * Tests the FAQ screen on data loaded into `StandInStore`, with `KeyboardApp` as the application.
 * `open` adds the fragment to the activity's content view and drains the main looper, so queued
 * loads finish before the checks. `list` then measures and lays out the `RecyclerView` so its rows
 * exist as child views. The test checks that categories are ordered by rank, that questions within
 * a category are ordered by rank, and that tapping expands a category and then a question.
 */
package com.obmera.medachat.ui.setting

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.firebase.StandInStore
import androidx.fragment.app.Fragment
import com.obmera.medabase.base.view.activity.BaseActivity
import com.obmera.medachat.tsehafi.KeyboardApp
import com.obmera.medachat.ui.faq.FaqFragment
import org.robolectric.annotation.Config
import com.obmera.medachat.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Hosts a screen the way MainActivity's nav host does, under an application without the start. */
class ScreenHost : BaseActivity() {
    /**
     * The layout is only a frame; the fragment is added to `android.R.id.content`, not to anything
     * in this layout.
     */
    override val layoutId = R.layout.page_gif
    override fun onCreate(savedInstanceState: android.os.Bundle?) {
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
}

/** The FAQ screen over the Firestore stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KeyboardApp::class)
class SettingsScreensTest {

    /**
     * `commitNow` attaches the fragment synchronously, and the idle then runs the posted callbacks
     * that fill the list.
     */
    private fun open(fragment: Fragment): ScreenHost {
        val activity = Robolectric.buildActivity(ScreenHost::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    /**
     * A `RecyclerView` creates no children until it is measured and laid out. A 480×1600 frame
     * leaves room for both category rows.
     */
    private fun list(activity: ScreenHost, id: Int) = activity.findViewById<RecyclerView>(id).also {
        it.measure(0, 0); it.layout(0, 0, 480, 1600)
    }

    @Test
    fun faqListsQuestionsByRankAndExpandsAnswers() {
        // The keys are in the order "b" then "a", and the questions of "a" are listed rank 2
        // first. Any sorted output must therefore come from the ranks.
        StandInStore.load("""{"firestore":{"faq":{
            "b":{"rank":2,"title":{"en":"Pay"},"faqs":[]},
            "a":{"rank":1,"title":{"en":"Chat"},"faqs":[
              {"rank":2,"question":{"en":"Q2"},"answer":{"en":"A2"}},
              {"rank":1,"question":{"en":"Q1"},"answer":{"en":"<b>A1</b>"}}]}}}}""")
        val activity = open(FaqFragment())
        val faqs = list(activity, R.id.faqs)
        // Child 0 is expected to be the rank-1 category "Chat", not the first key in the data.
        val first = faqs.getChildAt(0)
        assertEquals("Chat", first.findViewById<TextView>(R.id.title).text.toString())
        assertEquals(2, faqs.adapter!!.itemCount)
        first.findViewById<View>(R.id.titleHolder).performClick()
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.faqsExpand).visibility)
        // Q1 comes first because its rank is 1, even though it is listed second.
        val q1 = first.findViewById<android.view.ViewGroup>(R.id.faqsHolder).getChildAt(0)
        assertEquals("Q1", q1.findViewById<TextView>(R.id.faqContentTitle).text.toString())
        q1.findViewById<View>(R.id.faqContentHeader).performClick()
        assertEquals(View.VISIBLE, q1.findViewById<View>(R.id.faqContentBody).visibility)
        // The answer is HTML; the shown text is expected without its tags.
        assertEquals("A1", q1.findViewById<TextView>(R.id.faqContentText).text.toString())
    }
}
