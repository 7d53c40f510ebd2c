package com.example.config.model

import java.io.Serializable

/**
 * A node of the feedback menu shown in the service chat: its id and title, the nodes under it, and
 * whether choosing it is sent to the backend.
 */
data class FeedbackNode(
    var id: Int? = null,
    var nodeShowTitle: String? = null,
    var ifSendServer: Boolean? = null,
    var subNodeItemList: ArrayList<FeedbackNode>? = null,
) : Serializable
