/*
 * Firebase Analytics helpers: any Context can log a named event with a Bundle, and activities set
 * the current screen name. Both fragment types forward screen names to their host activity and do
 * nothing when the fragment is detached.
 */
package com.obmera.medabase.ext

import android.app.Activity
import android.content.Context
import android.os.Bundle
import com.obmera.medabase.base.view.fragment.BaseFragment
import com.obmera.medabase.base.view.fragment.preference.BasePreferenceFragment
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Analytics ext functions
 */

fun Context.logEvent(event: String, bundle: Bundle): Unit =
    FirebaseAnalytics.getInstance(this).logEvent(event, bundle)

/**
 * Passing null as the class override makes Firebase record the activity's own class.
 */
fun Activity.setScreenName(screenName: String): Unit =
        FirebaseAnalytics.getInstance(this).setCurrentScreen(this, screenName, null)

fun BaseFragment.setScreenName(screenName: String) {
    activity?.setScreenName(screenName)
}

fun BasePreferenceFragment.setScreenName(screenName: String) {
    activity?.setScreenName(screenName)
}
