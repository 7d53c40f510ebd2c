package com.example.config.model

import java.io.Serializable

/**
 * A reward of reaching a wealth level. The app reads none of its fields; it is kept so the wealth
 * level answer parses whole.
 */
class UpgradeAwardBean : Serializable
