/*
 * Collects input bar items and an events callback through chainable setters. Then build passes the
 * whole builder to TsehafiKeyboard.configure, so the setters must run before build.
 */
package com.obmera.medachat.tsehafi

import com.obmera.medabase.base.view.activity.BaseActivity

class TsehafiBuilder(
    val activity : BaseActivity,
    val tsehafiKeyboard: TsehafiKeyboard
) {

    var tsehafiEventsCallback : TsehafiEventsCallback? = null
    /**
     * Stays as BIRR alone unless setBarItems is called.
     */
    var barItems : MutableList<InputBarItem> = mutableListOf(InputBarItem.BIRR)

    fun build() {
        tsehafiKeyboard.configure(this)
    }

    fun setBarItems(barItems : List<InputBarItem>) = this.also {
        this.barItems = barItems.toMutableList()
    }

    fun setTsehafiEventsCallback(tsehafiEventsCallback: TsehafiEventsCallback) = this.also {
        this.tsehafiEventsCallback = tsehafiEventsCallback
    }
}
