/*
 * Places a composable between the parent's top and the reference's top, shifted from the
 * reference's start by a step that grows with the index.
 */
package com.example.other.wealthlevel.leveltask

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 位于父容器顶部与参考占位之间，起点按索引偏移
 * 起点距离：282 / items.size * (index + 1) - 1
 */
internal class AboveIndexedConstraints<T>(
    private val rowRef: ConstrainedLayoutReference,
    private val items: List<T>,
    private val index: Int
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            bottom.linkTo(rowRef.top)
            top.linkTo(parent.top)
            // The integer division runs first: with 4 items and index 1, 282/4 = 70, times 2 =
            // 140, minus 1 gives 139 dp. An empty list throws ArithmeticException.
            start.linkTo(
                rowRef.start,
                Dp((282 / items.size * (index + 1) - 1).toFloat())
            )
        }
    }
}
