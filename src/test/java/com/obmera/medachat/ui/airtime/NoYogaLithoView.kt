package com.obmera.medachat.ui.airtime

import android.view.View
import com.facebook.litho.LithoView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowViewGroup
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter.from

/**
 * Test host only: this machine has no Yoga native library, so a LithoView on screen takes no room
 * and lays nothing out; its components are still built and can be read.
 */
@Implements(LithoView::class)
class NoYogaLithoView : ShadowViewGroup() {
    @RealObject
    lateinit var view: LithoView

    @Implementation
    protected fun onMeasure(w: Int, h: Int) {
        val int = Int::class.javaPrimitiveType
        ReflectionHelpers.callInstanceMethod<Unit>(View::class.java, view, "setMeasuredDimension", from(int, 0), from(int, 0))
    }

    @Implementation
    protected fun performLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    }
}
