package com.example.other.chat.detail

import java.io.Serializable

/** The line under the author's name that tells how long the two have been friends. */
data class MockSecondsModel(val subtitle: String? = null) : Serializable
