package com.example.other.play

/**
 * The product types a recharge can be opened for from the call screen.
 */
object RechargeConfig {
    const val rechargeTextUnlockVideoCall = "unlockVideoCall"
}
