/*
 * Anchors a popup menu to this view, inflates the given menu resource and forwards each click to
 * the callback.
 */
package com.obmera.medabase.ext

import android.view.MenuItem
import android.view.View
import androidx.annotation.MenuRes
import androidx.appcompat.widget.PopupMenu

fun View.showPopMenu(@MenuRes menuRes: Int, onItemClick: (MenuItem) -> Unit) =
    PopupMenu(context, this).run {
        menuInflater.inflate(menuRes, this.menu)
        setOnMenuItemClickListener { item ->
            onItemClick.invoke(item)
            // Returning true marks the click as handled.
            true
        }
        show()
}
