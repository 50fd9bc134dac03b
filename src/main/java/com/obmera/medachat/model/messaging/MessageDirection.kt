/*
 * Maps message direction to stored integers; fromValue turns 1 into IN, 2 into OUT and anything
 * else, 3 included, into UNKNOWN.
 */
package com.obmera.medachat.model.messaging

enum class MessageDirection(var value: Int) {
    IN(1),
    OUT(2),
    UNKNOWN(3);

    companion object {
        fun fromValue(value: Int): MessageDirection {
            return when(value) {
                1 -> IN
                2 -> OUT
                else -> UNKNOWN
            }
        }
    }
}
