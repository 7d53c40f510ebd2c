package com.example.config.model.tiger

/**
 * One slot-machine spin: the 15 symbols, the winning lines and free-spin cells, whether it was a
 * big win or the jackpot, the prize pool after it, free spins won and their token, the game
 * coins left, the coins the spin won and the user's coin balance after it.
 */
data class TigerBody(
    val results: List<String> = emptyList(),
    val luckyLines: List<LuckyLine> = emptyList(),
    val freeSpinIndexes: List<Int> = emptyList(),
    val bigWin: Boolean = false,
    val bigAwards: Boolean = false,
    val prizePool: Int = 0,
    val freeTimes: Int = 0,
    val freeToken: String = "",
    val gameNum: Int? = null,
    val gameCoins: Int? = null,
    val totalAwards: Int = 0,
    val coins: Int = 0,
) {
    /**
     * A winning line: the indexes of its cells, separated by spaces, and its line number (from 0).
     */
    data class LuckyLine(val luckyElementsIndex: String = "", val lineNum: Int = 0)
}
