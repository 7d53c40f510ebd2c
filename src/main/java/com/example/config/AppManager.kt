package com.example.config

/**
 * AppManager is the name most of the app uses for the process-wide holder of the application
 * context, the current activity, the activity stack and the views pinned over it. That holder is
 * AppContextHolder; this name points at it so both spellings reach the same object.
 */
typealias AppManager = AppContextHolder
