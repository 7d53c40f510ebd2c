/*
 * Aligns a composable's top 4 dp below the reference's top edge and leaves every other edge
 * unconstrained.
 */
package com.example.other.wealthlevel.leveltask

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 连接上边一定间距
 */
internal class TopGapConstraints(
    private val rowRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(rowRef.top, Dp(4F))
    }
}
