package com.example.config

/**
 * DebugLogger is the name most of the app logs through: the settings-gated logger AppLogger
 * (debug, info, error and their WithThrowable forms). This name points at it.
 */
typealias DebugLogger = AppLogger
