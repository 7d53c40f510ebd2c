package com.example.config

/** Short forms of [ThreadUtil] for Kotlin callers. */
fun runOnMainThread(block: () -> Unit) = ThreadUtil.runOnMainThread { block() }

fun runOnPoolThread(block: () -> Unit) = ThreadUtil.runOnPoolThread { block() }

fun runOnMainThreadDelayed(block: () -> Unit, delay: Long) = ThreadUtil.runOnMainThreadDelayed({ block() }, delay)
