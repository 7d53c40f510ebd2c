package com.example.config.model

import java.io.Serializable

/**
 * A debug switch of the app config. The app reads none of its fields; it is kept so the config parses whole.
 */
class DebugConfigBean : Serializable
