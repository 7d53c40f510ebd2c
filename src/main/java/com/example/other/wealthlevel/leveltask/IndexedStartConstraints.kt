/*
 * Centres a composable vertically on the reference and shifts its start by a step that grows with
 * the index, plus 20 dp.
 */
package com.example.other.wealthlevel.leveltask

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 上下与参考占位对齐，起点按索引偏移
 * 起点距离：282 / items.size * (index + 1) + 20
 */
internal class IndexedStartConstraints<T>(
    private val rowRef: ConstrainedLayoutReference,
    private val items: List<T>,
    private val index: Int
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(rowRef.top)
            bottom.linkTo(rowRef.bottom)
            // With 5 items and index 2, 282/5 = 56 in integer division, times 3 = 168, plus 20
            // gives 188 dp. An empty list throws ArithmeticException.
            start.linkTo(
                rowRef.start,
                Dp((282 / items.size * (index + 1) + 20).toFloat())
            )
        }
    }
}
