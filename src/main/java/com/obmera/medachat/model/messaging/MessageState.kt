/*
 * Maps message delivery states to integer codes 1 to 6.
 */
package com.obmera.medachat.model.messaging

enum class MessageState(var value: Int) {
    PENDING(1),
    SENT(2),
    DELIVERED(3),
    SEEN(4),
    ERROR(5),
    UNKNOWN(6);

    companion object {
        /**
         * Inverse of value; codes outside 1 to 6, such as 0 or 7, become UNKNOWN instead of
         * failing.
         */
        fun fromValue(value: Int): MessageState {
            return when(value) {
                1 -> PENDING
                2 -> SENT
                3 -> DELIVERED
                4 -> SEEN
                5 -> ERROR
                6 -> UNKNOWN
                else -> UNKNOWN
            }
        }
    }
}
