/*
 * Glide target that receives the expired-stamp bitmap and sets it on the holder's item_used view.
 * The holder must be a BackPackItemViewHolder.
 */
package com.example.config.backpack

import android.graphics.Bitmap

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

// Glide callback for loading expired status overlay image
// Glide 加载过期状态覆盖图的回调
class ExpiredStatusImageTarget(private val holder: RecyclerView.ViewHolder): SimpleTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        (holder as BackPackItemAdapter.BackPackItemViewHolder).item_used?.setImageBitmap(resource)
    }
}
