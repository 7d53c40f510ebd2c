/*
 * Links top to top and bottom to bottom, so a composable is centred vertically on the reference
 * while its horizontal position stays open.
 */
package com.example.other.wealthlevel.leveltask

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 上下和参考占位对齐
 */
internal class MatchReferenceConstraints(
    private val rowRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(rowRef.top)
            bottom.linkTo(rowRef.bottom)
        }
    }
}
