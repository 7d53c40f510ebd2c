package com.example.config.model.liveroom

import java.io.Serializable

/**
 * The call limits of connecting in a live room. The app reads none of its fields; it is kept so the room answer parses whole.
 */
class LiveConnCallLimitInfo : Serializable
