package com.example.other.author

/**
 * Timing shared by the author pages.
 */
object AuthorUtils {
    /** A profile counts as read in depth after 10 seconds on it (the "profile depth 10s" event). */
    const val DELAY_STAY_PROFILE_LONG = 10_000L
}
