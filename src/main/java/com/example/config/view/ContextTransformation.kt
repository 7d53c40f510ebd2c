package com.example.config.view

import android.content.Context
import jp.wasabeef.glide.transformations.BlurTransformation

/**
 * Glide transformation that blurs the image at the full radius (25), as used for locked
 * covers and the blurred live backgrounds.
 */
class ContextTransformation(context: Context?) : BlurTransformation()
