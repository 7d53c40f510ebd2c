/*
 * Groups a status string with two IMLiveRoomData values; all are mutable and default to null.
 */
package com.example.config.model

import com.example.config.model.liveroom.IMLiveRoomData
import java.io.Serializable

data class LiveCgConnInfo(
    var liveStatus: String? = null,
    var connectGirlInfo: IMLiveRoomData? = null,
    var pkInfo: IMLiveRoomData? = null
) : Serializable
