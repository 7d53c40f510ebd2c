/*
 * Places a composable directly under the reference, with its start shifted from the reference's
 * start by a step that grows with the index.
 */
package com.example.other.wealthlevel.leveltask

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 位于参考占位下方，起点按索引偏移
 * 起点距离：282 / items.size * (index + 1) - 1
 */
internal class BelowIndexedConstraints<T>(
    private val rowRef: ConstrainedLayoutReference,
    private val items: List<T>,
    private val index: Int,
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(rowRef.bottom)
            // With 3 items and index 0, 282/3 = 94, times 1, minus 1 gives 93 dp. An empty list
            // divides by zero and throws.
            start.linkTo(
                rowRef.start,
                Dp((282 / items.size * (index + 1) - 1).toFloat())
            )
        }
    }
}
