/*
 * Wraps a content component builder so it becomes clickable and sends its touch events to a
 * caller-supplied lambda. onCreateLayout binds touchAction as the parameter of a generated touch
 * handler. Litho then calls onTouch, which hands the view and motion event to that lambda. onClick
 * only runs the action given to it.
 */
package com.obmera.medachat.ui.RowComponents

import android.view.MotionEvent
import android.view.View
import com.facebook.litho.ClickEvent
import com.facebook.litho.Component
import com.facebook.litho.ComponentContext
import com.facebook.litho.TouchEvent
import com.facebook.litho.annotations.FromEvent
import com.facebook.litho.annotations.LayoutSpec
import com.facebook.litho.annotations.OnCreateLayout
import com.facebook.litho.annotations.OnEvent
import com.facebook.litho.annotations.Param
import com.facebook.litho.annotations.Prop

@LayoutSpec(events = [ClickEvent::class, TouchEvent::class])
object EventContainerSpec {

    @OnCreateLayout
    fun onCreateLayout(
        c: ComponentContext?,
        @Prop content: Any?,
        @Prop touchAction: (view: View?, event: MotionEvent?) -> Boolean

    ): Component? {
        // Only builders can be wrapped; any other content yields no component
        var builder = (content as? Component.Builder<*>)?.clickable(true)?.touchHandler( EventContainer.onTouch(c,  touchAction ) )
        // Null when content was not a builder, so nothing is rendered.
        return builder?.build()
    }

    @OnEvent(ClickEvent::class)
    fun onClick(
        c: ComponentContext?,
        @Param clickAction: () -> Unit,
        @FromEvent view: View?
    ) {
        clickAction.invoke()
    }

    @OnEvent(TouchEvent::class)
    fun onTouch(
        c: ComponentContext?,
        @Param touchAction: (view: View?, event: MotionEvent?) -> Boolean,
        @FromEvent view: View?,
        @FromEvent motionEvent: MotionEvent?
    ): Boolean {
        touchAction(view, motionEvent)
        // Returns false whatever touchAction returns, so the touch is reported as not consumed.
        return false
    }

    interface OnButtonClickListener {
        fun onButtonClick()
    }
}
