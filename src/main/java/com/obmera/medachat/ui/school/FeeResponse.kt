package com.obmera.medachat.ui.school

/**
 * The fees of a student; null when the reply carries none.
 */
data class FeeResponse(val fees: List<Fee>?)
