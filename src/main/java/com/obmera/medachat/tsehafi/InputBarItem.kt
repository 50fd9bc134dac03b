/*
 * The kinds of item that can be shown in the input bar.
 */
package com.obmera.medachat.tsehafi

enum class InputBarItem {
    BIRR, AUDIO, ATTACHMENT
}
