/*
 * Lets a list adapter pause, resume and release avatar-frame animations on the rows currently
 * attached to its RecyclerView. Each public method walks the attached child views, takes their
 * BaseViewHolder and acts on one or two AvatarFrameView ids given by the caller. Resuming is
 * handed to the subclass through resumeAndStartAnim, together with the row's item and position.
 * Subclasses can keep loaded SVGAVideoEntity objects in two position-keyed maps, and release
 * empties both before it touches any view.
 */
package com.example.config.view.svgaframe

import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.example.config.view.AvatarFrameView
import com.opensource.svgaplayer.SVGAVideoEntity

abstract class BaseSvgaAdapter<T, VH : BaseViewHolder>(layoutResId: Int, data: MutableList<T>?) :
    BaseQuickAdapter<T, VH>(layoutResId, data) {
    /**
     * Keyed by Int and allowing null values; only release clears it here, so subclasses fill and
     * read it.
     */
    protected val svgaMap = HashMap<Int, SVGAVideoEntity?>()
    /**
     * Second cache with the same key and value types, cleared together with svgaMap in release.
     */
    protected val svgaMap2 = HashMap<Int, SVGAVideoEntity?>()

    /**
     * 继续播放还没播完的动画
     * [avatarId] 需要播放动画的AvatarFrameView id
     * [anotherId] 另外一个需要播放动画的AvatarFrameView id
     */
    fun resumeAnim(avatarId: Int, anotherId: Int? = null) {
        recyclerView?.apply {
            // 从这里获取到所有的ViewHolder
            val childCount = childCount
            for (i in 0 until childCount) {
                // 处理每个ViewHolder
                val childViewHolder = getChildViewHolder(getChildAt(i)) as? BaseViewHolder
                childViewHolder?.apply {
                    val pos = adapterPosition
                    // The range check skips holders whose adapterPosition is -1 (NO_POSITION) or
                    // outside data, so data[pos] stays in bounds.
                    if (pos in 0 until data.size) {
                        val item = data[pos]
                        // The second view is looked up only when anotherId is given; otherwise the
                        // subclass receives null for it.
                        val another = if (null != anotherId) getView<AvatarFrameView>(anotherId) else null
                        resumeAndStartAnim(
                            item,
                            getView(avatarId),
                            another,
                            pos
                        )
                    }
                }
            }
        }
    }

    /**
     * 停止所有可见条目上的动画
     * [avatarId] 需要停止动画的AvatarFrameView id
     * [anotherId] 另外一个需要停止动画的AvatarFrameView id
     */
    fun pauseAnim(avatarId: Int, anotherId: Int? = null) {
        recyclerView?.apply {
            // 从这里获取到所有的ViewHolder
            val childCount = childCount
            for (i in 0 until childCount) {
                // 处理每个ViewHolder
                (getChildViewHolder(getChildAt(i)) as? BaseViewHolder)?.apply {
                    // Pausing only stops the views and leaves svgaMap and svgaMap2 untouched,
                    // unlike release.
                    getView<AvatarFrameView>(avatarId)?.apply {
                        stopAnim()
                    }
                    if (null != anotherId) {
                        getView<AvatarFrameView>(anotherId)?.apply {
                            stopAnim()
                        }
                    }
                }
            }
        }
    }

    /**
     * 释放所有正在播放的动画
     * [avatarId] 控制播放的AvatarFrameView id
     * [anotherId] 另外一个需要释放动画的AvatarFrameView id
     */
    fun release(avatarId: Int, anotherId: Int? = null) {
        // Both caches are cleared even when recyclerView is null, and always before any view is
        // released.
        svgaMap.clear()
        svgaMap2.clear()
        recyclerView?.apply {
            // 从这里获取到所有的ViewHolder
            val childCount = childCount
            for (i in 0 until childCount) {
                // 处理每个ViewHolder
                val childViewHolder = getChildViewHolder(getChildAt(i)) as? BaseViewHolder
                childViewHolder?.getView<AvatarFrameView>(avatarId)?.releaseAnim()
                if (null != anotherId) {
                    childViewHolder?.getView<AvatarFrameView>(anotherId)?.releaseAnim()
                }
            }
        }
    }

    /**
     * 继续播放指定位置的动画
     */
    abstract fun resumeAndStartAnim(item: T, headerView: AvatarFrameView?, anotherHeaderView: AvatarFrameView?, position: Int)

    /**
     * 播放动画
     */
    abstract fun resumeAnim()

    /**
     * 停止播放动画
     */
    abstract fun stopAnim()

    /**
     * 释放资源
     */
    abstract fun release()
}
