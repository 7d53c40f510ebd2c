/*
 * Pairs incoming gift commands with a pool of reusable banner views and plays each pairing as a
 * fly-in animation. enqueue either adds a command's count onto a matching wrapper that is playing
 * or waiting, or queues a new GiftWrapper in pendingWrappers. processQueue then takes one idle
 * banner from pendingGifts and one waiting wrapper per round until either runs out. A playing
 * wrapper stays in activeWrappers, and its banner in displayed, until the animation ends; the
 * banner then returns to pendingGifts and can take the next wrapper.
 */
package app.gift

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import java.util.LinkedList
import java.util.Queue

class GiftAnimQueue {
    private var anchorView: View? = null
    /**
     * Wrappers waiting for a free banner, in arrival order; isIdle is true exactly when this list
     * is empty.
     */
    private val pendingWrappers: LinkedList<GiftWrapper> = LinkedList<GiftWrapper>()
    private val activeWrappers: MutableList<GiftWrapper> = ArrayList<GiftWrapper>(2)

    private val displayed: MutableList<GiftBannerView>? = ArrayList<GiftBannerView>()
    /**
     * Pool of banner views free to play: a banner leaves it in playNext and comes back through
     * addPending.
     */
    private val pendingGifts: Queue<GiftBannerView> = LinkedList<GiftBannerView>()

    private fun attach(cmd: GiftCommand) {
        // 1. 查找active中的连击礼物
        val wrapperInActive = findWrapper(activeWrappers, cmd)
        if (wrapperInActive != null) {
            // advance refuses only a cancelled wrapper, and then the command falls through to the
            // pending search and may start a new wrapper. Example: an active count of 5 plus an
            // incoming count of 3 gives 8, with no new banner.
            if (wrapperInActive.advance(cmd.info!!.count)) return
        }

        // 2. 查找pending中的连击礼物
        val wrapperInPending = findWrapper(pendingWrappers, cmd)
        if (wrapperInPending != null) {
            wrapperInPending.advance(cmd.info!!.count)
            return
        }

        // 3. 新礼物加入pending队列
        val newWrapper = GiftWrapper(cmd)
        pendingWrappers.add(newWrapper)

        tryProcess()
    }

    private fun findWrapper(list: MutableList<GiftWrapper>, cmd: GiftCommand): GiftWrapper? {
        for (wrapper in list) {
            if (wrapper.matches(cmd)) return wrapper
        }
        return null
    }

    private fun playNext() {
        val banner = pendingGifts.poll()

        val wrapper: GiftWrapper = pollWrapper()

        addActive(wrapper)

        if (displayed != null) displayed.add(banner!!)

        banner.bind(wrapper)

        banner.flyIn(15f, object : AnimatorListenerAdapter() {
            override fun onAnimationStart(animation: Animator) {
                anchorView?.let {
                    if (anchorView!!.visibility != View.VISIBLE) anchorView!!.visibility = View.VISIBLE
                }
                banner.setVisibility(View.VISIBLE)
            }

            override fun onAnimationEnd(animation: Animator) {
                banner.setVisibility(View.INVISIBLE)
                removeActive(banner.command)
                banner.release()
                if (displayed != null) displayed.remove(banner)
                addPending(banner)
                // The banner was just put back in the pool, so the choice rests on
                // pendingWrappers: with none waiting the anchor is hidden, otherwise the freed
                // banner takes the next wrapper.
                if ((isIdle() || pendingGifts.isEmpty())) anchorView?.let { anchorView!!.visibility = View.INVISIBLE }
                else processQueue()
            }
        }).start()
    }

    private fun processQueue() {
        // With two pooled banners and three waiting wrappers, two play now and the third waits for
        // the first onAnimationEnd.
        while (!pendingGifts.isEmpty() && !isIdle()) playNext()
    }

    fun pollWrapper(): GiftWrapper {
        return pendingWrappers.poll()
    }

    fun removeActive(wrapper: GiftWrapper?) {
        activeWrappers.remove(wrapper)
    }

    fun enqueue(cmd: GiftCommand) {
        attach(cmd)
    }

    fun addPending(secondGift: GiftBannerView) {
        // The check keeps one banner from sitting in the pool twice, where it could be bound to
        // two wrappers at once.
        if (!pendingGifts.contains(secondGift)) pendingGifts.add(secondGift)
    }

    fun addActive(wrapper: GiftWrapper) {
        activeWrappers.add(wrapper)
    }

    fun reset() {
        pendingWrappers.clear()
        // 立即停止所有消息的动画，包括正在播放的消息
        if (displayed != null) {
            while (displayed.size > 0) {
                val msg = displayed.get(0)
                // 停止动画并隐藏消息
                msg.cancelAnimations()
                msg.setVisibility(View.INVISIBLE)
                // 释放资源并从列表中移除
                removeActive(msg.command)
                msg.release()
                displayed.remove(msg)
                addPending(msg)
            }
        }
        anchorView?.let { anchorView!!.visibility = View.INVISIBLE }
    }

    fun clearAll() {
        activeWrappers.clear()
        pendingWrappers.clear()
        displayed?.clear()
    }

    fun isIdle(): Boolean {
        return pendingWrappers.isEmpty()
    }

    fun tryProcess() {
        if (!pendingGifts.isEmpty()) {
            processQueue()
        }
    }
}
