package com.obmera.medachat.ui.school

import java.io.Serializable

/**
 * The fees last shown for a phone number, cached under that number.
 */
data class FeesCache(val fees: List<Pair<Student, FullFee>>) : Serializable
