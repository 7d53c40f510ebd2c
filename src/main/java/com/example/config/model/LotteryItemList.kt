/*
 * Serializable entry that is hit-tested against a rect set from outside.
 */
package com.example.config.model

import android.graphics.Point
import android.graphics.Rect
import java.io.Serializable

data class LotteryItemList(var id : Int? = null,
                           var rewardType : String? = null,
                           var configDetail : ConfigDetail? = null,
                           var desc : String? = null): Serializable{
    /**
     * Transient, so Java serialization skips it and it is null after deserializing.
     */
    @Transient var rect : Rect? = null
    /**
     * Returns null until rect is set, then whether the point lies inside it.
     */
    fun isClick(point: Point): Boolean? {
        return rect?.contains(point.x, point.y)
    }
}
