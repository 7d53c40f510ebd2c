/*
 * Keeps another planner's character list for each column but always reports the fixed direction
 * given here. By default that planner is the factory's alternate, a CharRangeSplitter.
 */
package app.text.strategy

import com.yy.mobile.rollingtextview.strategy.Direction

/**
 * ================================================
 * 描    述：固定方向的垂直滚动策略
 * ================================================
 */
class DirectionalStrategy(
    private val direction: Direction,
    private val otherStrategy: RollingPlanner = StrategyFactory.createAlternate()
) : BaseStrategy() {

    override fun planSteps(
        sourceText: CharSequence,
        targetText: CharSequence,
        position: Int,
        charPool: MutableList<List<Char>>
    ): Pair<List<Char>, Direction> {
        val baseResult = otherStrategy.planSteps(sourceText, targetText, position, charPool)
        return baseResult.first to direction
    }
}
