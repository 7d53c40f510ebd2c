package com.example.config.model

import java.io.Serializable

/**
 * A redirect of the app config (payment or page). The app reads none of its fields; it is kept so the config parses whole.
 */
class RedirectModel : Serializable
