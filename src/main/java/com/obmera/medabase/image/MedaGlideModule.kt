package com.obmera.medabase.image

import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule

/**
 * Lets Glide's annotation processor generate GlideApp in this package.
 */
@GlideModule(glideName = "GlideApp")
class MedaGlideModule : AppGlideModule()
