/*
 * Backs a ViewPager with views held in memory. Each page is added to the container when it is
 * instantiated and removed when it is destroyed. The view itself serves as the page key, and
 * setData replaces the list and asks the pager to refresh.
 */
package com.obmera.medachat.ui.onboarding

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/** Pages the intro's pre-built views. */
class OnboardingAdapter : PagerAdapter() {
    private var pages: ArrayList<View> = ArrayList()

    fun setData(data: ArrayList<View>) {
        pages = data
        notifyDataSetChanged()
    }

    override fun getCount() = pages.size

    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        pages[position].also { container.addView(it) }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) =
        container.removeView(obj as View)
}
