package com.example.config.model

/**
 * The signed-in user's own profile; its first avatar is the one shown.
 */
data class UserRequset(val data: Girl? = null)
