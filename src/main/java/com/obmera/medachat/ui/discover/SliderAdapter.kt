/*
 * Binds Firestore-backed MegaManifest documents to slider cards, each showing a rounded,
 * cross-faded image and, when showSliderText is set, localized text plus a button. The button and
 * the whole card both send clicks to onClick. onClick asks the event listener whether to go on,
 * then subscribes to the task manager it is given and mirrors download states onto that holder's
 * progress bar. After each data change, the current snapshot count is reported to the category
 * size listener.
 */
package com.obmera.medachat.ui.discover

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.obmera.medabase.adapter.AutoDisposeViewHolder
import com.obmera.medabase.ext.getLocalizedValue
import com.obmera.medabase.image.GlideApp
import com.obmera.medachat.R
import com.obmera.medachat.model.MegaManifest
import com.obmera.medachat.utils.Screen
import com.obmera.medachat.utils.view.ViewUtils
import com.obmera.medachat.utils.view.pushdown.PushDownAnim
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein
import zlc.season.rxdownload4.manager.Completed
import zlc.season.rxdownload4.manager.Downloading
import zlc.season.rxdownload4.manager.Failed
import zlc.season.rxdownload4.manager.Normal
import zlc.season.rxdownload4.manager.Started
import zlc.season.rxdownload4.manager.dispose
import zlc.season.rxdownload4.manager.subscribe

class SliderAdapter(
    private val firebaseRecyclerOptions: FirestoreRecyclerOptions<MegaManifest>,
    private val context: Context,
    private val appEventListener: FeaturedAppsAdapter.AppEventListener,
    private val categorySizeListener: CategorySizeListener
) : FirestoreRecyclerAdapter<MegaManifest, SliderAdapter.SliderHolder>(firebaseRecyclerOptions),
    KodeinAware {

    /**
     * Looks up the item_slider views once per holder, so binding reuses them instead of searching
     * again.
     */
    class SliderHolder(itemView: View) : AutoDisposeViewHolder(itemView) {
        var sliderImage: AppCompatImageView = itemView.findViewById(R.id.sliderImage)
        var sliderText: TextView = itemView.findViewById(R.id.sliderText)
        var sliderButton: View = itemView.findViewById(R.id.sliderButton)
        var sliderButtonText: TextView = itemView.findViewById(R.id.sliderButtonText)
        var downloadProgress: ProgressBar = itemView.findViewById(R.id.downloadProgress)
    }

    /**
     * Resolves the nearest Kodein container lazily, on first access.
     */
    override val kodein: Kodein = Kodein.lazy { closestKodein() }

    /**
     * Nothing happens unless onItemClicked returns true for the "slider" source. Otherwise the
     * download is tracked through the task manager that trackStatus hands back.
     */
    fun onClick(megaManifest: MegaManifest, holder: SliderHolder) {
        if (appEventListener.onItemClicked(megaManifest, "slider")) {
            appEventListener.trackStatus(megaManifest) { taskManager ->
                var t: Any? = null
                // t keeps the handle returned by subscribe so the terminal states can dispose it.
                // It is declared first so the lambda can see it. If a state arrived before
                // subscribe returned, t would still be null and t?.let would skip the dispose.
                t = taskManager.subscribe {
                    when (it) {
                        is Normal -> {
                            // Normal hides the bar with INVISIBLE, so it keeps its layout space,
                            // unlike the GONE used after Completed or Failed.
                            holder.downloadProgress.isIndeterminate = true
                            holder.downloadProgress.visibility = View.INVISIBLE
                        }
                        is Started -> {
                            holder.downloadProgress.isIndeterminate = true
                            holder.downloadProgress.visibility = View.VISIBLE
                        }
                        is Downloading -> {
                            holder.downloadProgress.isIndeterminate = false
                            holder.downloadProgress.visibility = View.VISIBLE
                            // toInt drops the fraction, so a percent of 42.7 shows as 42.
                            holder.downloadProgress.progress = it.progress.percent().toInt()
                        }
                        is Completed -> {
                            holder.downloadProgress.visibility = View.GONE
                            appEventListener.onDownloaded(megaManifest)
                            // Completed and Failed both call dispose; a later retry click
                            // subscribes again and updates this holder's progress bar.
                            t?.let { taskManager.dispose(it) }
                        }
                        is Failed -> {
                            holder.downloadProgress.visibility = View.GONE
                            appEventListener.onDownloadFailed(megaManifest)
                            t?.let { taskManager.dispose(it) }
                        }
                        else -> {
                        }
                    }
                }
            }
        }
    }

    override fun onDataChanged() {
        super.onDataChanged()
        // Runs after the base update, so the size matches the latest snapshots; an empty query
        // reports 0.
        categorySizeListener.onSizeChanged(snapshots.size)
    }

    override fun onBindViewHolder(holder: SliderHolder, position: Int, megaManifest: MegaManifest) {
        // The button listener is attached only when the text is shown. Hidden or not, the card
        // click below still reaches onClick.
        if (megaManifest.showSliderText) {
            ViewUtils.showViews(holder.sliderButton, holder.sliderText)
            holder.sliderText.text = megaManifest.sliderText.getLocalizedValue()
            holder.sliderButtonText.text = megaManifest.sliderButtonText.getLocalizedValue()
            PushDownAnim.setPushDownAnimTo(holder.sliderButton)
                .setOnClickListener {
                    onClick(megaManifest, holder)
                }
        } else {
            ViewUtils.goneViews(holder.sliderButton, holder.sliderText)
        }

        // The whole card is also clickable, so with the button visible, both views trigger the
        // same onClick.
        PushDownAnim.setPushDownAnimTo(holder.itemView)
            .setOnClickListener {
                onClick(megaManifest, holder)
            }

        // Converts 16 dp to pixels for the corner radius, so the rounding looks the same on every
        // screen density.
        val roundedCorners = Screen.dp(16)
        GlideApp.with(context)
            .load(megaManifest.sliderImageUrl)
            .transform(RoundedCorners(roundedCorners))
            .transition(DrawableTransitionOptions.withCrossFade())
            .into(holder.sliderImage)

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SliderHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Passing parent with false gives the view its layout params without attaching it;
        // RecyclerView attaches it later.
        return SliderHolder(inflater.inflate(R.layout.item_slider, parent, false))
    }

}
