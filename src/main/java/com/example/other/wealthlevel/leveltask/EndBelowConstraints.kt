/*
 * Pins a composable to the parent's end and puts it vertically between the reference's bottom and
 * the parent's bottom, centred there by the default bias.
 */
package com.example.other.wealthlevel.leveltask

import androidx.constraintlayout.compose.ConstrainScope
import androidx.constraintlayout.compose.ConstrainedLayoutReference

/**
 * 右边贴近并且在参考占位底部
 */
internal class EndBelowConstraints(
    private val rowRef: ConstrainedLayoutReference
) : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
        with(scope) {
            end.linkTo(parent.end)
            top.linkTo(rowRef.bottom)
            bottom.linkTo(parent.bottom)
        }
    }
}
