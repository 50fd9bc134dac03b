package com.obmera.medachat.utils.view

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.obmera.medachat.utils.Screen

/** Spaces the slider's cards 8dp apart on each side. */
class SliderItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(Screen.dp(8), 0, Screen.dp(8), 0)
    }
}
