/*
 * Serializable value pairing a list of Double coordinates with a type string.
 */
package com.obmera.medachat.ui.school

import java.io.Serializable

data class Geometry(val coordinates: List<Double>, val type: String) : Serializable
