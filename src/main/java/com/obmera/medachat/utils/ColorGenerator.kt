package com.obmera.medachat.utils

import android.graphics.Color
import kotlin.math.abs

/**
 * Picks a colour from a palette by the key's hash, so one key always gets the same colour.
 */
class ColorGenerator private constructor(private val colors: List<Int>) {

    fun getColor(key: Any): Int = colors[abs(key.hashCode() % colors.size)]

    companion object {
        val MATERIAL = ColorGenerator(listOf(
            "#E53935", "#D81B60", "#8E24AA", "#5E35B1", "#3949AB", "#1E88E5", "#00897B",
            "#43A047", "#7CB342", "#F4511E", "#6D4C41", "#546E7A"
        ).map { Color.parseColor(it) })
    }
}
