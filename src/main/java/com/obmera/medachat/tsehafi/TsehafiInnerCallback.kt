/*
 * Receives emoji selections from the pages that TsehafiPagerAdapter creates.
 */
package com.obmera.medachat.tsehafi

interface TsehafiInnerCallback {
    fun onEmojiSelected(s: CharSequence)
}
