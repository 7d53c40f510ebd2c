package com.example.config.model

import java.io.Serializable

/**
 * An ad-mediation placement switch of the app config. The app reads none of its fields; it is kept so the config parses whole.
 */
class AdTimingSwitch : Serializable
