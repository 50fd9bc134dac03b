/*
 * Base ConstraintLayout for the pages; each constructor calls its super constructor, then inflates
 * the given layout into itself.
 */
package com.obmera.medachat.tsehafi.page

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

open class TsehafiPage : ConstraintLayout {


    constructor(context: Context,layout:Int) : super(context) {
        init(layout)
    }

    private fun init(layout:Int) {
        // With this as root, the inflated views become children, ready for use in subclass init
        // blocks.
        View.inflate(context,layout,this)
    }

    constructor(context: Context, attrs: AttributeSet,layout:Int) : super(context, attrs){
            init(layout)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int,layout:Int) : super(context, attrs, defStyle) {
        init(layout)
    }
}
