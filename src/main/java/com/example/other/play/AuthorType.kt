package com.example.other.play

/**
 * The kinds of author a call can be with; the "edit fake info" entry of a call depends on it.
 */
object AuthorType {
    const val MOCK = "mock"
    const val FAKE = "fake"
    const val HALF_FAKE = "halfFake"
}
