package com.obmera.medachat.view

import android.content.Context
import android.util.AttributeSet
import androidx.preference.Preference
import kotlin.jvm.JvmOverloads

/** An entry of the settings list that opens a screen or an action when tapped. */
class MedaItemPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet,
                                                   defStyleAttr: Int = 0):
    Preference(context, attrs, defStyleAttr)
