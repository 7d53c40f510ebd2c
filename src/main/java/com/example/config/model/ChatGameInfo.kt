package com.example.config.model

import java.io.Serializable

/**
 * The game a live-room member plays in chat. The app reads none of its fields; it is kept so a member parses whole.
 */
class ChatGameInfo : Serializable
