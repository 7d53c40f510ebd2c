package com.example.config.model

import java.io.Serializable

/**
 * One day of the sign-in board: its day number, its state (a SignStatus value) and the reward it
 * gives.
 */
data class SignItem(
    var index: Int = 0,
    var status: String? = null,
    var reward: SignReward = SignReward(),
) : Serializable
