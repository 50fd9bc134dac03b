package com.obmera.medabase.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Base holder of the app's recycler adapters.
 */
open class AutoDisposeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
