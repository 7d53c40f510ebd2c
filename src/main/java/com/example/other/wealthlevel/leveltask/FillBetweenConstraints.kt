/*
 * Stretches a composable across the gap left of the reference row and matches the row's vertical
 * extent.
 */
package com.example.other.wealthlevel.leveltask

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference
import androidx.constraintlayout.compose.Dimension

/**
 * 上下与 rowRef 对齐，水平填满 startRef 起点到 rowRef 起点之间
 */
internal class FillBetweenConstraints(
    private val rowRef: ConstrainedLayoutReference,
    private val startRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(rowRef.top)
            bottom.linkTo(rowRef.bottom)
            start.linkTo(startRef.start)
            end.linkTo(rowRef.start)
            // fillToConstraints makes the width span from startRef's start to rowRef's start.
            // Without it the composable keeps its own width and is centred in that span.
            width = Dimension.fillToConstraints
        }
    }
}
