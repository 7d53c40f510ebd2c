package com.example.config.model

import java.io.Serializable

/**
 * The author of a video. The app reads none of its fields; it is kept so a video parses whole.
 */
class Author : Serializable
