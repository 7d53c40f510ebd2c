/*
 * Places a composable vertically between two rows: its bottom goes to the first above reference
 * and its top to the first below reference.
 */
package com.example.other.wealthlevel.leveltask

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 底部连接 aboveRefs 第一项的顶部，顶部连接 belowRefs 第一项的底部
 */
internal class RowNeighborConstraints(
    private val aboveRefs: List<ConstrainedLayoutReference>,
    private val belowRefs: List<ConstrainedLayoutReference>
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            // Only element 0 of each list is read, and an empty list throws
            // IndexOutOfBoundsException.
            bottom.linkTo(aboveRefs[0].top)
            top.linkTo(belowRefs[0].bottom)
        }
    }
}
