package com.example.config.model.square

import app.constants.MediaTypes
import java.io.Serializable

class SquareSendBean : Serializable {
    var content: String? = ""//Image description of the moment
    /**
     * Defaults to text-only; resourceList may be set to null despite its empty default.
     */
    var momentType: String = MediaTypes.text
    var resourceList: ArrayList<MediaResource>? = ArrayList()//List of resources, such as pictures, videos, etc
}
