package com.example.config.model

/**
 * The account-deletion page: the code the user types to confirm, the option text, and whether a
 * deletion is already under way.
 */
data class DeleteAccountData(
    val secretCode: String = "",
    val optionDesc: String = "",
    val deleteProcess: Boolean = false,
)
