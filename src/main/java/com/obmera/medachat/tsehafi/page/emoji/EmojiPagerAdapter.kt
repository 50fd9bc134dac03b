/*
 * PagerAdapter with one page per emojiData category; each page is an inflated eight-column grid
 * RecyclerView whose EmojiAdapter shows that category's emojis and forwards a tapped emoji to the
 * callback. The page view itself is the key object, which destroyItem removes and isViewFromObject
 * matches by equality.
 */
package com.obmera.medachat.tsehafi.page.emoji

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.emoji.widget.EmojiAppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import com.obmera.medachat.R
import com.obmera.medachat.tsehafi.TsehafiInnerCallback

class EmojiPagerAdapter(private val context: Context, private val tsehafiInnerCallback: TsehafiInnerCallback) :
    PagerAdapter() {
    override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
        container.removeView(o as View)
    }

    override fun getCount(): Int {
        return emojiData.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        return (LayoutInflater.from(context).inflate(R.layout.item_emojies,null)).also {
            it.tag=position
            it.findViewById<RecyclerView>(R.id.emojiesRecycler).also {r->
                r.layoutManager=GridLayoutManager(context,8)
                r.adapter=EmojiAdapter(emojiData[position],tsehafiInnerCallback)
                // The page has to be added to the container before it is returned as the key.
                container.addView(it)
            }
        }

    }

    override fun isViewFromObject(view: View, o: Any): Boolean {
        return o == view
    }

    /**
     * The callback parameter here is not stored as a property; onBindViewHolder uses the outer
     * adapter's callback property.
     */
    inner class EmojiAdapter(private val list:Array<String>,tsehafiInnerCallback: TsehafiInnerCallback):RecyclerView.Adapter<EmojiAdapter.EmojiHolder>(){

        inner class EmojiHolder(val view:View,val emoji: EmojiAppCompatTextView):RecyclerView.ViewHolder(view)

        override fun getItemCount(): Int {
            return list.size
        }

        override fun onBindViewHolder(holder: EmojiHolder, position: Int){
            holder.emoji.text=list[position]
            // The listener captures the position given at bind time, so each rebind replaces it
            // with the new one.
            holder.view.setOnClickListener {
                tsehafiInnerCallback.onEmojiSelected(list[position])
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiHolder {

            val v=LayoutInflater.from(parent.context).inflate(R.layout.item_emoji,parent,false)
            val emoji:EmojiAppCompatTextView =v.findViewById(R.id.item_emoji)

            return EmojiHolder(v,emoji)
        }

    }
}
