/*
 * Builds a Litho row of amount buttons that keeps the chosen amount in component state. The
 * optional initialBirr prop seeds that state once. onCreateLayout redraws every button from
 * amounts and the state. A click goes through onChoose, which changes the state through the
 * generated onSelect update only for a positive amount, and then calls the choiceAction prop in
 * every case.
 */
package com.obmera.medachat.ui.RowComponents.BirrButton

import android.graphics.Color
import com.facebook.litho.ClickEvent
import com.facebook.litho.Component
import com.facebook.litho.ComponentContext
import com.facebook.litho.Row
import com.facebook.litho.StateValue
import com.facebook.litho.annotations.LayoutSpec
import com.facebook.litho.annotations.OnCreateInitialState
import com.facebook.litho.annotations.OnCreateLayout
import com.facebook.litho.annotations.OnEvent
import com.facebook.litho.annotations.OnUpdateState
import com.facebook.litho.annotations.Param
import com.facebook.litho.annotations.Prop
import com.facebook.litho.annotations.State
import com.facebook.litho.widget.Text
import com.facebook.yoga.YogaEdge
import com.facebook.yoga.YogaWrap

/**
 * A wrapping row of birr amounts to choose from. An amount of zero or below is out of stock: it
 * shows greyed as its positive value, and choosing it reports the amount but keeps the selection.
 */
@LayoutSpec
object BirrButtonListSpec {

    /**
     * Runs once, when the component is first created; an absent or null initialBirr leaves no
     * amount chosen.
     */
    @OnCreateInitialState
    fun onCreateInitialState(c: ComponentContext, @Prop(optional = true) initialBirr: Number?, selected: StateValue<Number?>) {
        selected.set(initialBirr)
    }

    @OnCreateLayout
    fun onCreateLayout(c: ComponentContext, @Prop amounts: List<@JvmSuppressWildcards Number>, @State selected: Number?): Component {
        val row = Row.create(c).wrap(YogaWrap.WRAP)
        for (amount in amounts) {
            val inStock = amount.toDouble() > 0
            val chosen = inStock && selected?.toDouble() == amount.toDouble()
            // %,.0f rounds and groups thousands in the default locale, so -1500.4 is drawn as
            // "1,500 Br". The colour pairs follow the chosen, in-stock or out-of-stock case.
            row.child(Text.create(c)
                    .text("%,.0f Br".format(Math.abs(amount.toDouble())))
                    .textSizeSp(16f)
                    .textColor(if (chosen) Color.WHITE else if (inStock) Color.BLACK else Color.GRAY)
                    .backgroundColor(if (chosen) Color.parseColor("#1565C0") else if (inStock) Color.parseColor("#E3F2FD") else Color.parseColor("#EEEEEE"))
                    .paddingDip(YogaEdge.ALL, 12f)
                    .marginDip(YogaEdge.ALL, 4f)
                    .clickHandler(BirrButtonList.onChoose(c, amount)))
        }
        return row.build()
    }

    @OnEvent(ClickEvent::class)
    fun onChoose(c: ComponentContext, @Param amount: Number, @Prop choiceAction: (Number) -> Unit) {
        // Only an in-stock amount moves the selection, but choiceAction gets every amount, so
        // callers must check the sign themselves.
        if (amount.toDouble() > 0) BirrButtonList.onSelect(c, amount)
        choiceAction(amount)
    }

    @OnUpdateState
    fun onSelect(selected: StateValue<Number?>, @Param amount: Number) {
        selected.set(amount)
    }
}
