/*
 * Describes one item kind: grid span, staggered full-span flag, view-holder factory.
 */
package com.obmera.medachat.selfrecycler

import android.view.ViewGroup

class SelfSeri(val gridSpanSize: Int,
               val staggerFullSpan: Boolean,
               val viewHolder: (viewGroup: ViewGroup) -> MainSelfViewHolder)
