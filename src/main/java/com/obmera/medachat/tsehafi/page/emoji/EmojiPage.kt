/*
 * Emoji page that fills a ViewPager with one grid per category from EmojiPagerAdapter, links it to
 * the tab layout, and labels each tab with the first emoji of that category. Taps on an emoji
 * reach the given callback through the adapter.
 */
package com.obmera.medachat.tsehafi.page.emoji

import android.content.Context
import android.view.LayoutInflater
import androidx.emoji.widget.EmojiAppCompatTextView
import com.obmera.medachat.R
import com.obmera.medachat.tsehafi.TsehafiInnerCallback
import com.obmera.medachat.tsehafi.page.TsehafiPage
import kotlinx.android.synthetic.main.page_emoji.view.*

class EmojiPage(context: Context, tsehafiInnerCallback: TsehafiInnerCallback): TsehafiPage(context,R.layout.page_emoji) {

    companion object{
        fun instance(context: Context,tsehafiInnerCallback: TsehafiInnerCallback):EmojiPage{
            return EmojiPage(context,tsehafiInnerCallback)
        }
    }


    init {
        val adapter=EmojiPagerAdapter(context,tsehafiInnerCallback)
        emojiesPage.adapter=adapter
        // setupWithViewPager builds the tabs from the adapter, so the custom tab views must be set
        // after this call or they would be replaced.
        emojiesTab.setupWithViewPager(emojiesPage)

        // each tab shows the first emoji of its category
        for (i in (0..adapter.count-1)){

            (LayoutInflater.from(context).inflate(R.layout.item_emoji_tab,null) as EmojiAppCompatTextView).also {tv->
                emojiesTab.getTabAt(i)!!.customView=tv
                (emojiesTab.getTabAt(i)!!.customView!! as EmojiAppCompatTextView).text= emojiData[i][0]
            }

        }
    }


}
