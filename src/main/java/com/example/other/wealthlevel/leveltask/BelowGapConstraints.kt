/*
 * Constraint lambda that hangs a composable 2 dp below the reference's bottom edge and leaves its
 * other edges unconstrained.
 */
package com.example.other.wealthlevel.leveltask

import androidx.compose.ui.unit.Dp
import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 连接参考点下边一定间距
 */
internal class BelowGapConstraints(
    private val rowRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) = with(scope) {
        top.linkTo(rowRef.bottom, Dp(2F))
    }
}
