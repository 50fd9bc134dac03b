// Stand-in for litho-fresco's FrescoImage (not served by any registry): a mount spec; Litho's processor makes FrescoImage.
package com.facebook.litho.fresco

import android.content.Context
import com.facebook.drawee.drawable.ScalingUtils
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.view.GenericDraweeView
import com.facebook.litho.ComponentContext
import com.facebook.litho.ComponentLayout
import com.facebook.litho.Size
import com.facebook.litho.annotations.MountSpec
import com.facebook.litho.annotations.OnCreateMountContent
import com.facebook.litho.annotations.OnMeasure
import com.facebook.litho.annotations.OnMount
import com.facebook.litho.annotations.OnUnmount
import com.facebook.litho.annotations.Prop
import com.facebook.litho.utils.MeasureUtils

/** Shows the controller's image in a drawee view, square unless the layout sets a size. */
@MountSpec
object FrescoImageSpec {
    @OnMeasure
    fun onMeasure(c: ComponentContext, layout: ComponentLayout, widthSpec: Int, heightSpec: Int, size: Size) {
        // The aspect ratio is fixed at 1 here. In litho-fresco, FrescoImage takes an optional
        // imageAspectRatio prop that defaults to 1.
        MeasureUtils.measureWithAspectRatio(widthSpec, heightSpec, 1f, size)
    }

    @OnCreateMountContent
    fun onCreateMountContent(c: Context): GenericDraweeView = GenericDraweeView(c)

    @OnMount
    fun onMount(
        c: ComponentContext,
        view: GenericDraweeView,
        @Prop controller: DraweeController?,
        @Prop(optional = true) actualImageScaleType: ScalingUtils.ScaleType?
    ) {
        view.hierarchy.setActualImageScaleType(actualImageScaleType ?: ScalingUtils.ScaleType.CENTER_CROP)
        view.controller = controller
    }

    @OnUnmount
    fun onUnmount(c: ComponentContext, view: GenericDraweeView) {
        view.controller = null
    }
}
