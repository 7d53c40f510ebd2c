package com.example.config.model

import java.io.Serializable

/**
 * The call video of a video list answer. The app reads none of its fields; it is kept so the answer parses whole.
 */
class CallVideo : Serializable
