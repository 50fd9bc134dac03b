/*
 * Holds one game's type, prize amount and start time together.
 */
package com.obmera.medachat.ui.shi

data class GameStat(val gameType: GameType, val prize: Double, val startTime: Long)
