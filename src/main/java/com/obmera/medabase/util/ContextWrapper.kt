package com.obmera.medabase.util

import android.content.Context
import java.util.Locale

/**
 * Gives an activity a base context whose resources use the given locale.
 */
class ContextWrapper(base: Context?) : android.content.ContextWrapper(base) {

    companion object {
        fun wrap(context: Context?, locale: Locale): Context {
            val configuration = context!!.resources.configuration
            configuration.setLocale(locale)
            return ContextWrapper(context.createConfigurationContext(configuration))
        }
    }
}
