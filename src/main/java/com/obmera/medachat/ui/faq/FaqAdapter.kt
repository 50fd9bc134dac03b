/*
 * Shows FAQ groups from a Firestore query as RecyclerView cards, each with a title that expands or
 * collapses a section underneath. Inside that section, each question and answer entry becomes its
 * own row, ordered by rank. Each row has its own expandable body and an icon that switches between
 * plus and minus as the body opens or closes. Holders are recycled, so every bind rebuilds the
 * rows from scratch.
 */
package com.obmera.medachat.ui.faq

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.obmera.medabase.adapter.AutoDisposeViewHolder
import com.obmera.medabase.ext.getLocalizedValue
import com.obmera.medachat.R
import com.obmera.medachat.model.Faq
import com.obmera.medachat.view.expandable.ExpandableLayout
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import kotlinx.android.synthetic.main.item_faq.view.*
import kotlinx.android.synthetic.main.item_faq_content.view.*
import org.kodein.di.Kodein
import org.kodein.di.KodeinAware
import org.kodein.di.android.closestKodein

class FaqAdapter(
    private val context: Context,
    firebaseRecyclerOptions: FirestoreRecyclerOptions<Faq>
) : FirestoreRecyclerAdapter<Faq, FaqAdapter.FaqHolder>(firebaseRecyclerOptions),
    KodeinAware {
    override val kodein: Kodein = Kodein.lazy { closestKodein() }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): FaqHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToRoot is false because RecyclerView adds the view itself, while passing parent
        // still lets the XML root's layout params be resolved against it.
        val view: View = inflater.inflate(R.layout.item_faq, parent, false)
        return FaqHolder(view)
    }

    override fun onBindViewHolder(
        holder: FaqHolder,
        position: Int,
        faq: Faq
    ) {
        // The adapter's own context, not the parent's, is what later inflates the inner question
        // rows.
        holder.bind(context,faq)
    }

    class FaqHolder(itemView: View) : AutoDisposeViewHolder(itemView){
        var faqTitle: TextView =itemView.title
        var faqsExpand: ExpandableLayout =itemView.faqsExpand
        var faqsHolder: LinearLayout = itemView.faqsHolder
        var titleHolder: View = itemView.titleHolder

        /**
         * Sets a fresh click listener on each bind, so a recycled holder toggles only its current
         * card.
         */
        fun bind(context: Context,faq: Faq){
            //title
            faqTitle.text = faq.title.getLocalizedValue()

            //header expandable button
            titleHolder.setOnClickListener {
                faqsExpand.toggle()
            }

            //faq contents
            faqsHolder.removeAllViews()

            // The container was emptied just above so rows from a previously bound Faq do not pile
            // up. sortedWith returns a new list ordered by rank ascending, so ranks 3, 1, 2 show
            // as 1, 2, 3, and faq.faqs itself is left unchanged.
            faq.faqs.sortedWith(compareBy{it.rank}).forEach {
                // With a null root, the layout params on the item_faq_content root are dropped,
                // and addView then supplies the container's default params.
                val view = LayoutInflater.from(context).inflate(R.layout.item_faq_content,null)

                val expandIcon: ImageView = view.expandIcon
                val faqContentTitle: TextView = view.faqContentTitle
                val faqContentText: TextView = view.faqContentText
                val faqContentHeader: View = view.faqContentHeader
                val faqContentBody: ExpandableLayout = view.faqContentBody

                faqContentHeader.setOnClickListener {
                    faqContentBody.toggle()
                }

                faqContentTitle.text = it.question.getLocalizedValue()
                // The answer is parsed as HTML, so tags are rendered as styling rather than shown
                // as text.
                faqContentText.text = Html.fromHtml(it.answer.getLocalizedValue())

                // Only a fully COLLAPSED state shows the plus icon; every other state, including
                // mid-animation, shows minus.
                faqContentBody.setOnExpansionUpdateListener { _, state ->
                    if (state == ExpandableLayout.State.COLLAPSED){
                        expandIcon.setImageResource(R.drawable.ic_add)
                    }else{
                        expandIcon.setImageResource(R.drawable.ic_minus)
                    }
                }

                faqsHolder.addView(view)
            }
        }
    }
}
