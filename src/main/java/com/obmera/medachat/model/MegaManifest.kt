/*
 * Holds one manifest record: identity and version fields, a bundle URL, display and slider
 * settings, flags and a permission list, each mutable and defaulting to empty, zero or false.
 */
package com.obmera.medachat.model

import androidx.annotation.Keep
import java.util.Collections

@Keep
data class MegaManifest(
        var appName: String = "",
        var mainModuleName: String = "",
        var packageId: String = "",
        var description: String = "",
        var iconUrl: String = "",
        var primaryColor: String = "",
        var version: String = "",
        var versionCode: Int = 0,
        var bundleUrl: String = "",
        var independentStack: Boolean = false,
        var isTest: Boolean = false,
        var sliderImageUrl: String = "", // image for the slider
        var sliderText: HashMap<String, String> = hashMapOf(), // text for the slider
        var sliderButtonText: HashMap<String, String> = hashMapOf(), // text for the slider button
        var sliderExt: HashMap<String, String> = hashMapOf(),
        var sliderRank: Int = 0, // rank of the slider
        var showSliderText: Boolean = false,
        var megaSdk: Int = 0,
        var permissions: List<String> = Collections.emptyList()
)
