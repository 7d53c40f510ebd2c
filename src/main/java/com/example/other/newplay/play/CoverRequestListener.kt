/*
 * Builds an image-load listener for one cover request, turning a null URL into an empty string.
 */
package com.example.other.newplay.play

import com.example.config.ImageLoadListener

class CoverRequestListener(resourceId: Long, imageUrl: String?, callback: CoverRetryCallback) : ImageLoadListener(
    resourceId, imageUrl ?: "", callback
)
