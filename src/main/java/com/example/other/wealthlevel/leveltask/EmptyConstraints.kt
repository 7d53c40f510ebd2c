/*
 * No-op singleton for places that need a constraint lambda but no links.
 */
package com.example.other.wealthlevel.leveltask

import androidx.constraintlayout.compose.ConstrainScope

/**
 * 空约束函数
 */
internal object EmptyConstraints : (ConstrainScope) -> Unit {
    override fun invoke(scope: ConstrainScope) {
    }
}
