package com.example.config.view

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.TextureView
import android.view.View
import android.view.ViewOutlineProvider

/**
 * TextureView (a camera preview) with rounded corners: [setRadius] sets the radius in pixels and
 * [applyRadius] clips the view to it.
 */
class RoundTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : TextureView(context, attrs, defStyleAttr) {

    private var radius = 0

    fun setRadius(radius: Int) {
        this.radius = radius
    }

    fun applyRadius() {
        outlineProvider = object : ViewOutlineProvider() {
            override fun getOutline(view: View, outline: Outline) {
                outline.setRoundRect(0, 0, view.width, view.height, radius.toFloat())
            }
        }
        clipToOutline = true
        invalidateOutline()
    }
}
