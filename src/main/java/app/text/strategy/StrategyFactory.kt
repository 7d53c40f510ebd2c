/*
 * Builds planners. The default rolls each column straight to its new character, scrolling down.
 * The alternate is a CharRangeSplitter. The directional one wraps the alternate and fixes its
 * direction.
 */
package app.text.strategy

import com.yy.mobile.rollingtextview.strategy.Direction

/**
 * ================================================
 * 描    述：Rolling策略工厂
 * ================================================
 */
object StrategyFactory {

    @JvmStatic
    fun createDefault(): RollingPlanner = object : BaseStrategy() {
        override fun pairForChars(
            oldChar: Char,
            newChar: Char,
            position: Int,
            chars: Iterable<Char>?
        ): Pair<List<Char>, Direction> = listOf(newChar) to Direction.SCROLL_DOWN
    }

    @JvmStatic
    fun createAlternate(): RollingPlanner = CharRangeSplitter()

    @JvmStatic
    fun createDirectional(direction: Direction): RollingPlanner = DirectionalStrategy(direction)
}
