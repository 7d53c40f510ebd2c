/*
 * Base rolling-text planner. planSteps picks one column's old and new character, and findCharPool
 * turns them into the characters to roll through plus a direction. createFrame maps overall
 * progress to that column's pool index and offset.
 */
package app.text.strategy

import com.yy.mobile.rollingtextview.strategy.Direction
import rolling.RollingFrame
import rolling.RollingState
import kotlin.math.max

/**
 * ================================================
 * 描    述：RollingStrategy基类
 * ================================================
 */
abstract class BaseStrategy : RollingPlanner {

    override fun planSteps(
        sourceText: CharSequence,
        targetText: CharSequence,
        position: Int,
        charPool: MutableList<List<Char>>
    ): Pair<List<Char>, Direction> {
        val maxLength = max(sourceText.length, targetText.length)
        val offsetOld = maxLength - sourceText.length
        val offsetNew = maxLength - targetText.length
        val oldChar = if (position >= offsetOld) sourceText[position - offsetOld] else '\u0000'
        val newChar = if (position >= offsetNew) targetText[position - offsetNew] else '\u0000'
        return findCharPool(oldChar, newChar, position, charPool)
    }

    open fun columnWeight(
        previousProgress: RollingState,
        columnIndex: Int,
        columnCount: Int,
        charList: List<Char>
    ): Double = 1.0

    override fun createFrame(
        previousProgress: RollingState,
        columnIndex: Int,
        columns: List<List<Char>>,
        direction: Int
    ): RollingFrame {
        val columnCount = columns.size
        val charPool = columns[columnIndex]
        val columnWeight = columnWeight(previousProgress, columnIndex, columnCount, charPool)
        // A weight below 1 holds the column still for the first part of each step, then moves it
        // faster. A pool of 5 at progress 0.6 gives poolProgress 2.4, index 2 and offset 0.4. With
        // weight 1, finalOffset is 0.4. With weight 0.5 (stepSize 2, waitProgress 0.5) it is 0,
        // and at offset 0.8 it would be 0.6.
        val stepSize = 1.0 / columnWeight
        val waitProgress = 1.0 - columnWeight
        val poolProgress = (charPool.size - 1) * previousProgress.progress()
        val poolIndex = poolProgress.toInt()
        val offset = poolProgress - poolIndex
        val finalOffset = if (offset < waitProgress) 0.0 else offset * stepSize - waitProgress * stepSize
        return RollingFrame(poolIndex, finalOffset, previousProgress.progress())
    }

    open fun pairForChars(
        oldChar: Char,
        newChar: Char,
        position: Int,
        chars: Iterable<Char>?
    ): Pair<List<Char>, Direction> = listOf(oldChar, newChar) to Direction.SCROLL_DOWN

    open fun findCharPool(
        oldChar: Char,
        newChar: Char,
        position: Int,
        charPool: MutableList<List<Char>>
    ): Pair<List<Char>, Direction> {
        // 查找公共字符池
        val matchingPool = charPool.find { pool ->
            oldChar in pool && newChar in pool
        }

        return pairForChars(oldChar, newChar, position, matchingPool)
    }

    override fun animate(
        sourceText: CharSequence,
        targetText: CharSequence,
        charPool: MutableList<List<Char>>
    ) {
        // 默认不做复杂动画
    }

    override fun reset() {
        // 默认不保存状态
    }
}
