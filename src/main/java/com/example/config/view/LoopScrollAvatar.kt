/*
 * Cycles avatar images in a row. setImagesData places two avatars at the left and right edges;
 * once startLoop runs, AvatarHandler calls animateViews every 1700 ms (700 ms of animation plus a
 * 1000 ms pause). Each step adds the next image on the right, slides the existing avatars left and
 * fades out the leftmost. ChildAnimatorListener then removes that avatar and returns it to
 * avatarViews for reuse. currentIndex walks the images list and wraps around, so the avatars
 * repeat in order.
 */
package com.example.config.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.example.config.DensityUtils
import com.example.config.ImageLoader2
import com.qmuiteam.qmui.widget.QMUIRadiusImageView
import java.lang.ref.WeakReference

class LoopScrollAvatar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    private val animDuration = 700L // 动画时长
    private val loopInterval = 1000L // 动画轮询间隔(不含动画时长)
    private val childScale = 0.7f // 头像进出时的缩放比例
    private val avatarSize = DensityUtils.dp(75f).toInt() // 头像大小

    private var scaleOffset = 0f // 平移距离
    private var images = ArrayList<String>() // 头像图片集合
    /**
     * Pool of four prebuilt circular views. addAvatar takes from it and ChildAnimatorListener puts
     * views back; a new view is built only when the pool is empty.
     */
    private val avatarViews = mutableListOf<ImageView>(
        createAvatarView(),
        createAvatarView(),
        createAvatarView(),
        createAvatarView()
    ) // 缓存头像对象
    private var currentIndex = 0 // 默认从索引0开始
    private var looping = false // 是否正在轮播
    /**
     * Created on first use. A Handler built with no Looper argument binds to the calling thread's
     * Looper, so startLoop or stopLoop must first run on a thread that has one, such as the main
     * thread.
     */
    private val handler by lazy {
        AvatarHandler(this)
    }

    /**
     * 添加动画显示头像
     * @param rule RelativeLayout.ALIGN_PARENT_LEFT | RelativeLayout.ALIGN_PARENT_RIGHT
     */
    private fun addAvatar(rule: Int) {
        val iosAvatar = if (avatarViews.size > 0) avatarViews[0] else createAvatarView() // 从缓存中取出对象
        avatarViews.remove(iosAvatar)
        // images must be non-empty here, since both the index read and the modulo below fail on an
        // empty list. With three images, the index goes 0, 1 during setImagesData, then 2, 0, 1 on
        // the following steps.
        ImageLoader2.with(context).load(images[currentIndex]).into(iosAvatar)
        iosAvatar.scaleType = ImageView.ScaleType.FIT_XY
        currentIndex = (currentIndex + 1) % images.size
        val params = LayoutParams(avatarSize, avatarSize)
        params.addRule(rule)
        iosAvatar.layoutParams = params
        addView(iosAvatar)
    }

    /**
     * 头像对象
     */
    private fun createAvatarView(): ImageView = QMUIRadiusImageView(context).apply {
        isCircle = true
        borderWidth = DensityUtils.dp(1f).toInt()
        borderColor = Color.WHITE
    }

    /**
     * 动画切换头像
     */
    private fun animateViews() {
        addAvatar(RelativeLayout.ALIGN_PARENT_RIGHT)
        // 将新加入的图片放大到1.0f并渐显
        getChildAt(2)?.let {
            it.alpha = 0.6f
            it.scaleX = childScale
            it.scaleY = childScale
            // Starts one avatar width to the right of its final place. scaleOffset stays 0 until
            // onSizeChanged runs, and until then the new avatar does not slide.
            it.translationX = scaleOffset
            it.animate().translationXBy(-scaleOffset).alpha(1f).scaleX(1f).scaleY(1f)
                .setDuration(animDuration).start()
        }
        // 向左平移图片
        getChildAt(1)?.let {
            it.animate().translationXBy(-DensityUtils.dp(61f).toFloat()).setDuration(animDuration)
                .start()
        }
        getChildAt(2)?.let {
            it.animate().translationXBy(-scaleOffset).setDuration(animDuration).start()
        }
        // 将第一个图片渐隐并左移
        getChildAt(0)?.let {
            it.animate().translationXBy(-scaleOffset).alpha(0f).scaleX(childScale)
                .scaleY(childScale)
                .setDuration(animDuration).setListener(ChildAnimatorListener(it,this)).start()
        }
    }

    /**
     * 下一次切换头像时间
     */
    private fun scheduleNext() {
        handler.sendEmptyMessageDelayed(111, loopInterval + animDuration)
    }

    /**
     * 开始切换头像
     */
    fun startLoop() {
        if (looping) {
            throw Exception("startLoop cannot be called twice")
        }
        looping = true
        scheduleNext()
    }

    /**
     * 结束切换头像
     */
    fun stopLoop() {
        looping = false
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * 平移距离等于头像大小
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        scaleOffset = avatarSize.toFloat()
    }

    /**
     * 头像图片集合
     */
    fun setImagesData(images: List<String>?) {
        if (!images.isNullOrEmpty()) {
            this.images.addAll(images)
            // 初始显示左右两个头像
            addAvatar(RelativeLayout.ALIGN_PARENT_LEFT)
            addAvatar(RelativeLayout.ALIGN_PARENT_RIGHT)
        }
    }

    /**
     * 动画结束后移除头像并放回缓存
     */
    private class ChildAnimatorListener(
        private val child: View,
        private val avatar: LoopScrollAvatar
    ) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // The listener stays on the view's ViewPropertyAnimator, so it is cleared before the
            // view is pooled. Otherwise a later animation of the reused view would remove it
            // again.
            child.animate().setListener(null)
            avatar.removeView(child)
            avatar.avatarViews.add(child as ImageView)
        }
    }

    class AvatarHandler(avatar: LoopScrollAvatar) : Handler() {

        // 防止内存泄漏
        private val avatarRef = WeakReference(avatar)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            avatarRef.get()?.run {
                // 容错
                val activity = context as? Activity
                // When the host is not an Activity or has been destroyed, the step returns without
                // scheduling another, so the loop ends here.
                if (activity == null || activity.isDestroyed) {
                    return
                }
                animateViews()
                scheduleNext()
            }
        }
    }

}
