/*
 * Send Firebase Analytics events, with the receiver Bundle as their parameters, and set the
 * analytics user id, all through the application instance.
 */
package com.obmera.medachat.utils

import android.os.Bundle
import com.obmera.medachat.MedaApplication
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The lambda runs once, when the event is logged.
 */
fun Bundle.logEvent(event: () -> String){
    FirebaseAnalytics.getInstance(MedaApplication.INSTANCE).logEvent(event(), this)
}

fun setAnalyticsUserId(userId: String){
    FirebaseAnalytics.getInstance(MedaApplication.INSTANCE).setUserId(userId)
}

fun Bundle.logEvent(event: String){
    FirebaseAnalytics.getInstance(MedaApplication.INSTANCE).logEvent(event, this)
}
