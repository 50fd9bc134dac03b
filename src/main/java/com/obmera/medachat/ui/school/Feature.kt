package com.obmera.medachat.ui.school

import java.io.Serializable

/**
 * One GeoJSON feature of an event's location.
 */
data class Feature(val geometry: Geometry) : Serializable
