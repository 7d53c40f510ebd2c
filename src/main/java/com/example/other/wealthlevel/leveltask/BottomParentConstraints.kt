/*
 * Stateless singleton that anchors a composable's bottom edge to the parent's bottom and touches
 * no other edge.
 */
package com.example.other.wealthlevel.leveltask

import androidx.constraintlayout.compose.ConstrainScope

/**
 * 底部贴近
 */
internal object BottomParentConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            bottom.linkTo(parent.bottom)
        }
    }
}
