package com.obmera.medachat.utils

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

/**
 * The app's default preferences, opened once at start.
 */
object Preferences {
    lateinit var preferences: SharedPreferences
        private set

    fun init(context: Context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context)
    }
}
