package com.obmera.medachat.tsehafi.page.emoji

/**
 * The emoji the keyboard offers, one array per category (faces, gestures, hearts, things); each
 * category tab shows its first emoji.
 */
val emojiData: Array<Array<String>> = arrayOf(
    arrayOf("😀", "😁", "😂", "😃", "😄", "😅", "😆", "😇", "😈", "😉", "😊", "😋", "😌", "😍", "😎", "😏", "😐", "😑", "😒", "😓", "😔", "😕", "😖", "😗"),
    arrayOf("👍", "👎", "👏", "🙌", "🙏", "👋", "👌", "✌", "🤝", "💪"),
    arrayOf("❤", "💛", "💚", "💙", "💜", "🖤", "💔", "💕"),
    arrayOf("🎉", "🎁", "🎂", "💰", "📱", "☕", "⚽", "🎵")
)
