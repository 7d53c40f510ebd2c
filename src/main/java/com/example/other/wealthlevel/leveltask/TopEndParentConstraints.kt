/*
 * Singleton that pins a composable to the parent's top-end corner by linking its end and top edges
 * to the parent.
 */
package com.example.other.wealthlevel.leveltask

import androidx.constraintlayout.compose.ConstrainScope

/**
 * 上边、右边贴近
 */
internal object TopEndParentConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            end.linkTo(parent.end)
            top.linkTo(parent.top)
        }
    }
}
