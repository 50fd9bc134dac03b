/*
 * Keeps the app's language in the default shared preferences and builds a Context whose
 * configuration uses it. init must run first with the Application, because every other member
 * reads the lateinit context and would throw before that. onAttach and setLocale both save the
 * language. On Android N and later they return a new configuration context; on older versions they
 * change the application's own resources in place and return that same context. Each path also
 * changes the JVM default Locale.
 */
package com.obmera.medabase.util

import android.annotation.TargetApi
import android.app.Application
import android.content.Context
import android.os.Build
import androidx.preference.PreferenceManager
import java.util.Locale

/**
 * Stores the chosen app language in the default shared preferences and applies it to the
 * application context.
 */
class LocaleHelper {

    companion object {
        const val FALLBACK_LANGUAGE = "en"
        private const val PREF_KEY_LANGUAGE = "app.preference.language"

        @get:JvmName("languageValue")
        val language: String
            get() {
                // When nothing is saved, this falls back to the current default locale's language,
                // which an earlier setLocale call has already replaced.
                return loadLanguage(Locale.getDefault().language)
            }

        fun getLanguage(): String = language

        private lateinit var context: Application

        fun init(c: Application) {
            context = c
        }

        fun onAttach(): Context {
            return setLocale(loadLanguage(Locale.getDefault().language))
        }

        fun onAttach(defaultLanguage: String): Context {
            return setLocale(loadLanguage(defaultLanguage))
        }

        fun setLocale(language: String?): Context {
            // Saving comes first, so the next loadLanguage returns this value even if building the
            // context fails.
            saveLanguage(context, language)

            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                createLocalizedContext(context, language)
            } else {
                updateLocaleLegacy(context, language)
            }
        }

        private fun loadLanguage(defaultLanguage: String): String {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(PREF_KEY_LANGUAGE, defaultLanguage) ?: "en"
        }

        @TargetApi(Build.VERSION_CODES.N)
        private fun createLocalizedContext(context: Context, language: String?): Context {
            val locale = Locale(language!!)
            Locale.setDefault(locale)

            val configuration = context.resources.configuration
            configuration.setLocale(locale)
            return context.createConfigurationContext(configuration)
        }

        @Suppress("DEPRECATION")
        private fun updateLocaleLegacy(context: Context, language: String?): Context {
            val locale = Locale(language!!)
            Locale.setDefault(locale)
            val resources = context.resources

            val configuration = resources.configuration
            configuration.locale = locale
            resources.updateConfiguration(configuration, resources.displayMetrics)
            return context
        }

        private fun saveLanguage(context: Context, language: String?) {
            val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
            editor.putString(PREF_KEY_LANGUAGE, language)
            // apply writes to disk asynchronously, but the in-memory preferences show the new
            // value to the next read right away.
            editor.apply()
        }
    }

}
