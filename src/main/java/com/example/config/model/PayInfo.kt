package com.example.config.model

import java.io.Serializable

/**
 * A payment setting of the room status. The app reads none of its fields; it is kept so the room status parses whole.
 */
class PayInfo : Serializable
