package com.example.config.model

import java.io.Serializable

/**
 * A way to earn coins on the add-coins page (a TaskKeys type): its title and button text, the coins
 * it gives, its state and the task id it reports.
 */
data class AddCoinModel(
    var type: String? = null,
    var title: String? = null,
    var btn: String? = null,
    var num: Int = 0,
    var status: Int = 0,
    var id: String? = null,
) : Serializable
