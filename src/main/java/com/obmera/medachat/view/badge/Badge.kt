package com.obmera.medachat.view.badge

import android.content.Context
import androidx.appcompat.widget.AppCompatTextView

/**
 * A small count shown over a menu item.
 */
class Badge(context: Context) : AppCompatTextView(context)
