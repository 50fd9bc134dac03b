/*
 * Events reported to the host: sent amounts and text, emoji actions, text edits and typing.
 */
package com.obmera.medachat.tsehafi

interface TsehafiEventsCallback {
    fun onBirrSent(value : Double)
    fun onTextSent(s : CharSequence)

    fun onEmojiSelected(s: CharSequence)
    fun onEmojiBackspaceClicked()
    fun onTextChanged(s : CharSequence?, start : Int, before : Int, count : Int)
    fun onTyping()
}
