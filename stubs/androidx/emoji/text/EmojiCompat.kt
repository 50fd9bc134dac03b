// Stand-in for androidx.emoji's EmojiCompat (not served by any registry): the members the app calls.
package androidx.emoji.text

/**
 * The app never configures EmojiCompat (there is no emoji font here), so [get] throws as the
 * library does before initialisation.
 */
class EmojiCompat private constructor() {
    /** No emoji font is there to load. */
    val loadState: Int = LOAD_STATE_FAILED

    /** Without an emoji font of its own, the system font draws the text as it is. */
    fun process(charSequence: CharSequence): CharSequence = charSequence

    companion object {
        const val LOAD_STATE_SUCCEEDED = 1
        const val LOAD_STATE_FAILED = 2

        @JvmStatic
        fun get(): EmojiCompat = throw IllegalStateException("EmojiCompat is not initialized.")
    }
}
