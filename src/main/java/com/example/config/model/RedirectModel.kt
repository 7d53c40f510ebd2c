package com.example.config.model

import java.io.Serializable

/**
 * A redirect of the app config: the page the coin store links to (its url) and the title the
 * link opens with.
 */
class RedirectModel(
    var url: String? = null,
    var title: String? = null,
) : Serializable
