package com.example.config.model

import java.io.Serializable

/**
 * A language entry of the app config. The app reads none of its fields; it is kept so the config parses whole.
 */
class SupportLanguageModel : Serializable
