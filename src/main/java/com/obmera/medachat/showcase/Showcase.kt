/*
 * Pairs a showcase id with the layout resource inflated for it.
 */
package com.obmera.medachat.showcase

data class Showcase(val id: Int, val layoutId: Int)
