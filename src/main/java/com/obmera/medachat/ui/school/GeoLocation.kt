/*
 * Serializable holder for Feature values and a type string; serializing it fails unless each
 * Feature is also serializable.
 */
package com.obmera.medachat.ui.school

import java.io.Serializable

data class GeoLocation(val features: List<Feature>, val type: String) : Serializable
