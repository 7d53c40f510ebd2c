package com.example.config.model.tiger

/**
 * Answer to a slot-machine spin: the message to show and the spin itself.
 */
data class TigerRes(
    val message: String = "",
    val data: TigerBody = TigerBody(),
)
