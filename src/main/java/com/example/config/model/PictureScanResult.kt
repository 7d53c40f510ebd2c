package com.example.config.model

/**
 * The verdict on a call snapshot: the reminder to show and its countdown in seconds.
 */
data class PictureScanResult(val remindText: String? = null, val countdown: Int? = null)
