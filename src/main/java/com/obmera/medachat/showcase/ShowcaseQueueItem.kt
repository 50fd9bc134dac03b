/*
 * Describes one queued overlay: its showcase id, target view and focus shape.
 */
package com.obmera.medachat.showcase

import android.view.View
import me.toptas.fancyshowcase.FocusShape

data class ShowcaseQueueItem(val id: Int, val view: View, var focusShape: FocusShape = FocusShape.CIRCLE)
