package com.example.config.model.liveroom

import java.io.Serializable

/**
 * A small banner of a live room. The app reads none of its fields; it is kept so the room answer parses whole.
 */
class LiveLittleBanner : Serializable
