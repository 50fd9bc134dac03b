// Stand-in for the stfalcon image viewer (not served by any registry): the members the app calls.
package com.stfalcon.imageviewer

import android.app.Dialog
import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView

/** A full-screen dialog paging through the images, each drawn by the caller's loader. */
class StfalconImageViewer<T> private constructor(private val builder: Builder<T>) {

    fun interface ImageLoader<T> {
        fun loadImage(imageView: ImageView, image: T)
    }

    class Builder<T>(internal val context: Context?, internal val images: List<T>, internal val imageLoader: ImageLoader<T>) {
        internal var transitionView: ImageView? = null

        fun withTransitionFrom(imageView: ImageView?) = apply { transitionView = imageView }

        fun show(): StfalconImageViewer<T> = StfalconImageViewer(this).also { it.show() }
    }

    private var dialog: Dialog? = null

    fun show() {
        val context = builder.context
        if (context == null || builder.images.isEmpty()) {
            Log.w("StfalconImageViewer", "Images list cannot be empty! Viewer ignored.")
            return
        }
        val pager = RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            PagerSnapHelper().attachToRecyclerView(this)
            adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
                override fun getItemCount() = builder.images.size
                // Each page is a plain ImageView in a snapping list, so there is no pinch zoom.
                // The dialog neither animates from the transition view nor closes on a swipe,
                // unlike the library.
                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
                    ImageView(context).apply { layoutParams = RecyclerView.LayoutParams(-1, -1) }) {}
                override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
                    builder.imageLoader.loadImage(holder.itemView as ImageView, builder.images[position])
            }
        }
        // The source image is hidden while the viewer stands in for it.
        builder.transitionView?.visibility = View.INVISIBLE
        dialog = Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen).apply {
            setContentView(pager)
            setOnDismissListener { builder.transitionView?.visibility = View.VISIBLE }
            show()
        }
    }

    fun dismiss() {
        dialog?.dismiss()
    }
}
