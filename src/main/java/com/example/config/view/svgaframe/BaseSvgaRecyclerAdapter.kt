/*
 * Gives a plain RecyclerView.Adapter the same pause, resume and release passes over attached rows,
 * finding the AvatarFrameView by id in each itemView. Every pass reads the protected recyclerView
 * field, so no view is touched until a subclass sets it. release can also reach a nested
 * RecyclerView in each row and call its adapter's own release. releaseCommon and releaseItem act
 * only on AvatarFrameHolder rows, and releaseItem is gated by svgaMap.
 */
package com.example.config.view.svgaframe

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.example.config.view.AvatarFrameView
import com.opensource.svgaplayer.SVGAVideoEntity

abstract class BaseSvgaRecyclerAdapter<VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    /**
     * Position-keyed animation cache; an entry that is present but null stops releaseItem for that
     * position.
     */
    protected val svgaMap = HashMap<Int, SVGAVideoEntity?>()
    /**
     * Not assigned here; while it is null every pass skips the view loop, and only the svgaMap
     * clears still run.
     */
    protected var recyclerView: RecyclerView? = null

    /**
     * 继续播放还没播完的动画
     */
    fun resumeAnim(avatarId: Int) {
        recyclerView?.apply {
            // 从这里获取到所有的ViewHolder
            val childCount = childCount
            for (i in 0 until childCount) {
                // 处理每个ViewHolder
                getChildViewHolder(getChildAt(i))?.apply {
                    // pos is passed on unchecked, so the subclass can receive -1 (NO_POSITION) for
                    // a holder that is not bound.
                    val pos = bindingAdapterPosition

                    val avatarView = itemView?.findViewById<View?>(avatarId)
                    // The type check skips rows where the id is missing or belongs to a different
                    // kind of view.
                    if(avatarView is AvatarFrameView) {
                        resumeAndStartAnim(
                            avatarView,
                            pos
                        )
                    }

                }
            }
        }
    }

    /**
     * 停止所有可见条目上的动画
     */
    fun pauseAnim(avatarId: Int) {
        recyclerView?.apply {
            // 从这里获取到所有的ViewHolder
            val childCount = childCount
            for (i in 0 until childCount) {
                // 处理每个ViewHolder
                getChildViewHolder(getChildAt(i))?.apply {
                    val avatarView = itemView?.findViewById<View?>(avatarId)
                    if (avatarView is AvatarFrameView) {
                        avatarView.stopAnim()
                    }
                }
            }
        }
    }

    /**
     * 释放所有正在播放的动画
     */
    fun release(avatarId: Int, childRvId: Int? = null) {
        svgaMap.clear()
        recyclerView?.apply {
            // 从这里获取到所有的ViewHolder
            val childCount = childCount
            for (i in 0 until childCount) {
                // 处理每个ViewHolder
                val viewHolder = getChildViewHolder(getChildAt(i))
                val avatarView = viewHolder?.itemView?.findViewById<View?>(avatarId)
                if (avatarView is AvatarFrameView) {
                    avatarView.releaseAnim()
                }
                // With childRvId, a nested RecyclerView in the row is found and its adapter is
                // released through the no-argument release(), which the subclass defines.
                if(null != childRvId) {
                    val childRv = viewHolder?.itemView?.findViewById<View?>(childRvId)
                    if (childRv is RecyclerView) {
                        val childRvAdapter = childRv.adapter
                        if (childRvAdapter is BaseSvgaRecyclerAdapter<*>) {
                            childRvAdapter.release()
                        }
                    }
                }
            }
        }
    }

    /**
     * 直接释放所有动画
     */
    fun releaseCommon() {
        svgaMap.clear()
        recyclerView?.apply {
            // 从这里获取到所有的ViewHolder
            val childCount = childCount
            for (i in 0 until childCount) {
                // 处理每个ViewHolder
                val childViewHolder = getChildViewHolder(getChildAt(i))
                // Holders of other types are skipped; for an AvatarFrameHolder both avatarView and
                // leftAvatarView are released, regardless of any id.
                if (childViewHolder is AvatarFrameHolder) {
                    childViewHolder.run {
                        avatarView?.releaseAnim()
                        leftAvatarView?.releaseAnim()
                    }
                }
            }
        }
    }

    /**
     * 释放指定位置的动画
     */
    fun releaseItem(position: Int) {
        // 只有[svgaMap]里有该位置的缓存时才释放
        if (svgaMap.containsKey(position)) {
            // If the key maps to null the method returns here, so the entry stays in the map and
            // no view is released; for example, with svgaMap = {3: null}, releaseItem(3) has no
            // effect.
            svgaMap[position] ?: return
            svgaMap.remove(position)
            recyclerView?.apply {
                // 从这里获取到所有的ViewHolder
                val childCount = childCount
                for (i in 0 until childCount) {
                    // 处理每个ViewHolder
                    val childViewHolder = getChildViewHolder(getChildAt(i))
                    // Only an attached row bound to this position is released; if that row has
                    // scrolled off, only the cache entry is removed.
                    if (childViewHolder?.bindingAdapterPosition == position) {
                        if (childViewHolder is AvatarFrameHolder) {
                            childViewHolder.run {
                                avatarView?.releaseAnim()
                                leftAvatarView?.releaseAnim()
                            }
                        }
                        // The loop stops at the first holder bound to position, whether or not it
                        // is an AvatarFrameHolder.
                        break
                    }
                }
            }
        }
    }

    /**
     * 继续播放指定位置的动画
     */
    abstract fun resumeAndStartAnim(headerView: AvatarFrameView?, position: Int)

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
