/*
 * Links only the composable's top edge to the reference's bottom, with no gap, so other
 * constraints must set its horizontal position.
 */
package com.example.other.wealthlevel.leveltask

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 连接参考占位下边
 */
internal class BelowReferenceConstraints(
    private val rowRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            top.linkTo(rowRef.bottom)
        }
    }
}
