/*
 * Supplies a ViewPager with two pages: an emoji page at position 0 and a GIF page at position 1.
 * Both pages are built with the same context and inner callback. Each page view serves as its own
 * key: instantiateItem adds it to the container, and destroyItem removes it.
 */
package com.obmera.medachat.tsehafi

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import com.obmera.medachat.tsehafi.page.TsehafiPage
import com.obmera.medachat.tsehafi.page.emoji.EmojiPage
import com.obmera.medachat.tsehafi.page.gif.GifPage

class TsehafiPagerAdapter(
    private val context: Context,
    private val tsehafiInnerCallback: TsehafiInnerCallback
    ) : PagerAdapter() {

    override fun isViewFromObject(view: View, o: Any): Boolean {
        // This holds because instantiateItem returns the page view itself as the key.
        return o == view
    }

    override fun getCount(): Int {
        return 2
    }

    override fun destroyItem(container: ViewGroup, position: Int, o: Any) {
        container.removeView(o as View)
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val pageView: TsehafiPage = if(position == 0) {
            EmojiPage.instance(context, tsehafiInnerCallback)
        } else if(position == 1) {
            GifPage.instance(context, tsehafiInnerCallback)
        } else {
            EmojiPage.instance(context, tsehafiInnerCallback)
        }

        container.addView(pageView)
        return pageView
    }

}
