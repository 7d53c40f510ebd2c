package com.example.config.model.square

import android.net.Uri

/**
 * A picture of a moment being written: the picture picked (none for the add slot that ends the
 * grid), its compressed copy, the URL it was uploaded to, and how far it has got (a
 * ScheduleStatus value).
 */
class SquareImage {
    var localImageUri: Uri? = null
    var compressPath: String? = null
    var url: String? = null
    var scheduleStatus: String? = null

    /** The add slot is the entry without a picture. */
    val isAddItem: Boolean
        get() = localImageUri == null
}
