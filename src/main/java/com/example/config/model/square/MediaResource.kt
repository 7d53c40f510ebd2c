package com.example.config.model.square

import app.constants.MediaTypes
import java.io.Serializable

class MediaResource : Serializable {
    var cover: String? = null//Thumbnail of video
    var playUrl: String? = null//URL address of video or photo
    /**
     * Defaults to a picture; localWidth and localHeight stay 0 until set.
     */
    var type: String= MediaTypes.picture//picture, video
    var localWidth: Int=0
    var localHeight: Int=0
}
