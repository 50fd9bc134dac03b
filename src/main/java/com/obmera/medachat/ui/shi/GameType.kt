/*
 * Names four game states that a GameStat can carry.
 */
package com.obmera.medachat.ui.shi

enum class GameType {
    SCHEDULED, STARTED, IN_PROGRESS, UNKNOWN
}
