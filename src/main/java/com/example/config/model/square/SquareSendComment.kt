package com.example.config.model.square

import java.io.Serializable

/**
 * A comment being written on a moment: the moment, the writer, whom it answers (device and
 * comment), the thread it belongs to, and its text.
 */
class SquareSendComment : Serializable {
    var momentId: String = ""
    var udid: String = ""
    var toDeviceId: String = ""
    var parentId: String = ""
    var rootParentId: String = ""
    var content: String = ""
}
